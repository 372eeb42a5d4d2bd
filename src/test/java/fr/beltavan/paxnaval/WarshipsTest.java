/*
 * Exercises the frigate and the submarine through the Sea harness. Each test takes a fresh patch
 * from Sea.patch(), spawns hulls at that x offset and seats named players aboard. It then drives
 * them with Sea.act and Sea.fire, advances the world with Sea.tick, and checks action-bar and chat
 * text, entity state, NBT round trips and logged level events. The helpers build fire-mission
 * payloads aimed at y 63, poll a condition tick by tick, and filter the level's event strings by
 * kind and horizontal distance. Every test ends by discarding its hulls and ticking once.
 */
package fr.beltavan.paxnaval;

import static org.junit.jupiter.api.Assertions.*;

import com.atsuishio.superbwarfare.entity.projectile.VehicleShellEntity;
import fr.beltavan.paxnaval.entity.FrigateEntity;
import fr.beltavan.paxnaval.entity.SubmarineEntity;
import fr.beltavan.paxnaval.entity.TorpedoEntity;
import fr.beltavan.paxnaval.init.ModEntities;
import fr.beltavan.paxnaval.network.FireMissionPayload;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Jobs 13 to 18: frigate ladder and fire missions, submarine depth, sonar, torpedoes and missile strikes. */
class WarshipsTest {
    /**
     * Spawning at this height starts each submarine at surface trim, which is why test 15 first
     * reads "immersion 4 m". Test 18 moves the hull back to this height so that silo orders are
     * accepted again.
     */
    static final double SUB_Y = 63 - SubmarineEntity.SURFACE; // hull held at surface trim (depth 3.6)

    /**
     * The frigate is centred on block x, z 0 with y 61, so targets given as whole blocks sit 0.5
     * off its centre.
     */
    static FrigateEntity frigate(int x) { return Sea.spawn(ModEntities.FRIGATE.get(), x + 0.5, 61, 0.5); }

    static SubmarineEntity sub(int x) { return Sea.spawn(ModEntities.SUBMARINE.get(), x + 0.5, SUB_Y, 0.5); }

    static FireMissionPayload order(int weapon, int x, int z, int rounds, int radius) {
        return new FireMissionPayload(false, weapon, x, 63, z, rounds, radius);
    }

    static List<String> texts(List<Component> l) { return l.stream().map(Component::getString).toList(); }

    /**
     * The condition is checked before each tick, so a condition that already holds costs no ticks.
     * After max ticks the final check fails the test.
     */
    static void until(BooleanSupplier c, int max) {
        for (int i = 0; i < max && !c.getAsBoolean(); i++) Sea.tick(1);
        assertTrue(c.getAsBoolean(), "not reached in " + max + " ticks");
    }

    /** Level events (sounds, explosions) of one kind within r blocks (horizontally) of x,z. */
    static List<double[]> events(String kind, double x, double z, double r) {
        List<double[]> out = new ArrayList<>();
        // The events list is copied before it is scanned. An entry reads as the kind, then a
        // space, then anything, with x y z as its last three words; an example is "explosion 4.0
        // none 10.5 63.0 200.5".
        for (String e : new ArrayList<>(Sea.level().events)) {
            // The trailing space makes the kind match whole words only, so "explosion 4.0" does
            // not match "explosion 4.05 …".
            if (!e.startsWith(kind + " ")) continue;
            String[] w = e.split(" ");
            double ex = Double.parseDouble(w[w.length - 3]), ey = Double.parseDouble(w[w.length - 2]), ez = Double.parseDouble(w[w.length - 1]);
            // Only the horizontal distance counts; the event's y is kept in the result but never
            // filtered.
            if (Math.hypot(ex - x, ez - z) <= r) out.add(new double[]{ex, ey, ez});
        }
        return out;
    }

    /**
     * Passengers are ejected before each discard, and one tick then follows so that later tests
     * start without these hulls.
     */
    static void discard(Entity... es) { for (Entity e : es) { e.ejectPassengers(); e.discard(); } Sea.tick(1); }

    // ------------------------------------------------------------------ job 13
    @Test
    void ladderIsTheCommandersOrderKeptInNbtAndTrimsTheHullBoxes() {
        int x = Sea.patch();
        FrigateEntity f = frigate(x);
        ServerPlayer cmd = Sea.aboard(f, "h5-cmd13"), crew = Sea.aboard(f, "h5-crew13");
        // The ladder starts lowered, so the hull carries its two base boxes plus every ladder box.
        assertEquals(2 + FrigateEntity.LADDER_OBBS, f.getOBBs().size());

        // Action 0 from a crew member is refused and leaves the ladder down; only the commander's
        // order toggles it.
        Sea.act(crew, 0);
        assertEquals("Echelles de coupee : ordre reserve au commandant (passerelle).", Sea.bar(crew));
        assertTrue(f.isLadderDown());

        Sea.act(cmd, 0);
        assertEquals("Echelles de coupee hissees.", Sea.bar(cmd));
        assertFalse(f.isLadderDown());
        // Forty ticks pass before the box count is checked again, so the trim is expected to
        // follow on a later tick rather than at the moment of the order.
        Sea.tick(40);
        assertEquals(2, f.getOBBs().size(), "ladder boxes trimmed while hoisted");

        // A fresh frigate loaded from the saved tag must keep the hoisted state and the trimmed
        // boxes without any ticks.
        FrigateEntity reloaded = ModEntities.FRIGATE.get().create(Sea.level());
        reloaded.load(f.saveWithoutId(new CompoundTag()));
        assertFalse(reloaded.isLadderDown());
        assertEquals(2, reloaded.getOBBs().size());

        Sea.act(cmd, 0);
        assertEquals("Echelles de coupee descendues : on peut monter a bord depuis l'eau.", Sea.bar(cmd));
        Sea.tick(40);
        // A count of 16 matches the 2 + LADDER_OBBS checked at the start, so LADDER_OBBS is
        // expected to be 14.
        assertEquals(16, f.getOBBs().size());
        discard(f);
    }

    // ------------------------------------------------------------------ job 14
    @Test
    void frigateGunSalvoIsClampedFiredRoundByRoundAndCeaseFireStopsIt() {
        int x = Sea.patch();
        FrigateEntity f = frigate(x);
        ServerPlayer cmd = Sea.aboard(f, "h5-cmd14");
        // The order asks for 50 rounds, but the confirmation announces 20, so the gun salvo is
        // clamped to 20.
        Sea.fire(cmd, order(FrigateEntity.WEAPON_GUN, x + 100, 0, 50, 0));
        assertEquals("Mission de feu canon : 20 obus sur [" + (x + 100) + " 63 0] a 100 m.", Sea.bar(cmd));
        until(() -> !f.hasFireMission(), 800);
        List<String> bars = texts(cmd.actionBar);
        // Each round reports k/20 as it leaves, and the last message of the salvo is the
        // completion summary.
        for (int k = 1; k <= 20; k++) assertTrue(bars.contains("Coup parti (" + k + "/20)"), "round " + k);
        assertEquals("Salve terminee : 20 obus tires.", bars.get(bars.size() - 1));

        Sea.fire(cmd, order(FrigateEntity.WEAPON_GUN, x + 100, 0, 5, 0));
        // The test waits for the first of five rounds, then sends the cease-fire payload, which
        // must end the mission at once.
        until(() -> Sea.bar(cmd).startsWith("Coup parti (1/5)"), 200);
        Sea.fire(cmd, new FireMissionPayload(true, 0, 0, 0, 0, 0, 0));
        assertEquals("Cessez-le-feu.", Sea.bar(cmd));
        assertFalse(f.hasFireMission());
        // Thirty ticks later the bar still shows the cease-fire text, so no further round was
        // reported.
        Sea.tick(30);
        assertEquals("Cessez-le-feu.", Sea.bar(cmd));
        discard(f);
    }

    @Test
    void frigateMissileStrikeLandsEachMissileInsideTheClampedDispersion() {
        int x = Sea.patch();
        FrigateEntity f = frigate(x);
        ServerPlayer cmd = Sea.aboard(f, "h5-cmd14m");
        // The order asks for 50 missiles with radius 100; the confirmation gives 8 missiles, and
        // the dispersion is checked below.
        Sea.fire(cmd, order(FrigateEntity.WEAPON_CRUISE, x, 200, 50, 100));
        assertEquals("Frappe de missiles : 8 missile(s) sur [" + x + " 63 200] a 200 m.", Sea.bar(cmd));
        until(() -> !f.hasFireMission(), 300);
        List<String> bars = texts(cmd.actionBar);
        for (int k = 1; k <= 8; k++) assertTrue(bars.contains("Missile lance (" + k + "/8)"), "missile " + k);
        assertEquals("Frappe terminee : 8 missile(s) lance(s).", bars.get(bars.size() - 1));
        // The test waits until no shell entity is left in the 600-block box around the target, so
        // every missile has landed.
        until(() -> Sea.level().getEntitiesOfClass(VehicleShellEntity.class, new AABB(x - 300, 0, -300, x + 300, 200, 500)).isEmpty(), 200);
        List<double[]> hits = events("explosion 4.0 none", x + 0.5, 200.5, 60);
        assertEquals(8, hits.size());
        // Each impact must lie within 24.6 blocks of the target centre, which allows the clamped
        // 24-block dispersion plus 0.6.
        for (double[] h : hits) assertTrue(Math.hypot(h[0] - x - 0.5, h[2] - 200.5) <= 24.6, "dispersion clamped to 24");
        discard(f);
    }

    @Test
    void frigateOrdersOutOfRangeOrNotFromTheCommanderAreRefused() {
        int x = Sea.patch();
        FrigateEntity f = frigate(x);
        ServerPlayer cmd = Sea.aboard(f, "h5-cmd14r"), gunner = Sea.aboard(f, "h5-gun14r");
        // The gunner's missile order is at 500 m, inside the 64 to 4000 m window, so it is refused
        // only because he is not the commander.
        Sea.fire(gunner, order(FrigateEntity.WEAPON_CRUISE, x, 500, 2, 0));
        assertEquals("Seul le commandant (passerelle) peut ordonner une frappe.", Sea.bar(gunner));
        Sea.fire(cmd, order(FrigateEntity.WEAPON_GUN, x, 20, 2, 0));
        assertEquals("Canon 76 mm : cible hors de portee (24 a 640 m), distance 20 m.", Sea.bar(cmd));
        Sea.fire(cmd, order(FrigateEntity.WEAPON_GUN, x, 700, 2, 0));
        assertEquals("Canon 76 mm : cible hors de portee (24 a 640 m), distance 700 m.", Sea.bar(cmd));
        // A 300 m gun target is in range, yet it is refused because a player is seated at the gun.
        Sea.fire(cmd, order(FrigateEntity.WEAPON_GUN, x, 300, 2, 0));
        assertEquals("Le canonnier est a son poste : il tire lui-meme (liberez le siege du canon pour le tir automatique).", Sea.bar(cmd));
        Sea.fire(cmd, order(FrigateEntity.WEAPON_CRUISE, x, 40, 2, 0));
        assertEquals("Missiles de croisiere : cible hors de portee (64 a 4000 m), distance 40 m.", Sea.bar(cmd));
        Sea.fire(cmd, order(FrigateEntity.WEAPON_CRUISE, x, 4100, 2, 0));
        assertEquals("Missiles de croisiere : cible hors de portee (64 a 4000 m), distance 4100 m.", Sea.bar(cmd));
        // None of the refused orders started a mission.
        assertFalse(f.hasFireMission());
        discard(f);
    }

    // ------------------------------------------------------------------ job 15
    @Test
    void submarineDivesToTheBottomHoldsDepthWarnsAndKeepsItInNbt() {
        int x = Sea.patch();
        // The stone block at y 48 gives a sea bottom under the hull, which the status line reports
        // as "fond -10 m".
        Sea.level().setBlock(new BlockPos(x, 48, 0), Blocks.STONE.defaultBlockState(), 3); // sea bottom under the hull
        SubmarineEntity s = sub(x);
        ServerPlayer cmd = Sea.aboard(s, "h5-cmd15");
        Sea.tick(10);
        assertTrue(Sea.bar(cmd).startsWith("SURFACE  |  immersion 4 m (consigne 4)  |  fond -10 m  |  torpilles 12"), Sea.bar(cmd));
        // At surface the masts are fully raised, so the progress is 1.
        assertEquals(1f, s.getMastProgress(1));

        // The test holds dive input until the floor warning appears; the target depth then settles
        // about 12.1 m.
        s.downInput = true;
        until(() -> Sea.bar(cmd).equals("Fond tout proche : immersion maximale atteinte."), 300);
        float floor = s.getTargetDepth();
        assertEquals(12.1f, floor, 0.3f);
        s.downInput = false;
        // Sixty ticks without input let the actual depth follow the target to within 0.25 m. Below
        // periscope depth the masts are down and the crew get water breathing.
        Sea.tick(60);
        assertEquals(floor, s.depth(), 0.25f, "depth held by travel");
        assertTrue(Sea.bar(cmd).startsWith("PLONGEE  |  immersion 12 m"), Sea.bar(cmd));
        assertEquals(0f, s.getMastProgress(1), "masts down below periscope depth");
        assertTrue(cmd.hasEffect(MobEffects.WATER_BREATHING));

        // The block sits 0.6 above the hull top and 4 blocks along z, so it lies over the hull.
        BlockPos over = BlockPos.containing(s.getX(), s.getY() + SubmarineEntity.HULL_TOP + 0.6, s.getZ() + 4);
        Sea.level().setBlock(over, Blocks.STONE.defaultBlockState(), 3);
        s.upInput = true;
        until(() -> Sea.bar(cmd).equals("Obstacle au-dessus : remontee impossible !"), 40);
        s.upInput = false;
        // Rising under the obstacle leaves the target depth unchanged.
        assertEquals(floor, s.getTargetDepth(), 0.1f, "no rising under the obstacle");

        SubmarineEntity reloaded = ModEntities.SUBMARINE.get().create(Sea.level());
        reloaded.load(s.saveWithoutId(new CompoundTag()));
        assertEquals(s.getTargetDepth(), reloaded.getTargetDepth());
        discard(s);
    }

    // ------------------------------------------------------------------ job 16
    @Test
    void sonarListsTheEightNearestContactsWithDistanceAndBearingThenCoolsDown() {
        int x = Sea.patch();
        SubmarineEntity s = sub(x);
        ServerPlayer cmd = Sea.aboard(s, "h5-cmd16");
        // Ten corvettes are placed at offsets (dx, dz) giving distances 30, 50, 70, 90, 110, 130,
        // 150, 170, 190 and 250. The one at 250 lies beyond the 192-block sweep, so the header
        // counts 9.
        int[][] at = {{0, 30}, {50, 0}, {0, -70}, {-90, 0}, {0, 110}, {0, 130}, {0, 150}, {0, 170}, {0, 190}, {0, 250}};
        List<Entity> contacts = new ArrayList<>();
        for (int[] p : at) contacts.add(Sea.spawn(ModEntities.CORVETTE.get(), x + 0.5 + p[0], 61.5, 0.5 + p[1]));
        Sea.tick(1);
        int before = cmd.chat.size();
        Sea.act(cmd, 0);
        List<String> chat = texts(cmd.chat.subList(before, cmd.chat.size()));
        assertEquals("== SONAR ACTIF : 9 contact(s) a moins de 192 blocs ==", chat.get(0));
        // Chat receives the header plus 8 lines, so only the nearest eight of the nine contacts
        // are listed and the one at 190 is left out.
        assertEquals(9, chat.size(), "8 contacts listed");
        // Contacts are listed nearest first. Reading the bearings, +z is dead ahead, +x is port
        // 90, -z is astern and -x is starboard 90.
        String[] tails = {" : 30 m, droit devant (surface)", " : 50 m, babord 90 deg (surface)", " : 70 m, droit derriere (surface)",
                " : 90 m, tribord 90 deg (surface)", " : 110 m, droit devant (surface)"};
        for (int i = 0; i < tails.length; i++) assertTrue(chat.get(i + 1).endsWith(tails[i]), chat.get(i + 1));
        assertTrue(chat.get(8).endsWith(" : 170 m, droit devant (surface)"));
        // Exactly one ping sound is logged within a block of the submarine.
        assertEquals(1, events("sound paxnaval:sonar_ping", s.getX(), s.getZ(), 1).size());

        // An immediate second sweep only shows the busy message and adds no chat lines. After 60
        // ticks a sweep lists nine lines again.
        Sea.act(cmd, 0);
        assertEquals("Sonar : emission en cours...", Sea.bar(cmd));
        assertEquals(before + 9, cmd.chat.size());
        Sea.tick(60);
        Sea.act(cmd, 0);
        assertEquals(before + 18, cmd.chat.size());
        contacts.add(s);
        discard(contacts.toArray(Entity[]::new));
    }

    // ------------------------------------------------------------------ job 17
    @Test
    void torpedoRunsOutOrHomesOnAVehicleNeverItsLauncherAndReloads() {
        int x = Sea.patch();
        SubmarineEntity s = sub(x);
        ServerPlayer cmd = Sea.aboard(s, "h5-cmd17");
        AABB around = new AABB(x - 300, 0, -300, x + 300, 100, 300);
        // Action 7 fires a torpedo and decrements the count from 12 to 11.
        Sea.act(cmd, 7);
        assertEquals("Torpille lancee ! (11 / 12)", Sea.bar(cmd));
        assertEquals(1, Sea.level().getEntitiesOfClass(TorpedoEntity.class, around).size());
        int bars = cmd.actionBar.size();
        // A second launch on the same tick is blocked by the tube cooldown without any bar
        // message.
        Sea.act(cmd, 7);
        assertEquals(11, s.getTorpedoes(), "tube cooldown");
        assertEquals(bars, cmd.actionBar.size());

        // After 245 ticks the unguided torpedo has gone, leaving one power-5 explosion near z 250,
        // which is the end of its run.
        Sea.tick(245);
        assertTrue(Sea.level().getEntitiesOfClass(TorpedoEntity.class, around).isEmpty());
        assertEquals(1, events("explosion 5.0 none", x + 0.5, 250, 30).size(), "end of run");
        Sea.tick(154);
        assertEquals(11, s.getTorpedoes());
        // The reload lands 245 + 154 + 1 = 400 ticks after the launch, which matches the 20 s
        // reload message for one torpedo.
        Sea.tick(1);
        assertEquals(12, s.getTorpedoes(), "one reloaded every 400 ticks");

        // The frigate sits 10 blocks off the track at z 120, so the hit depends on homing.
        FrigateEntity target = Sea.spawn(ModEntities.FRIGATE.get(), x + 10.5, 61, 120.5);
        Sea.act(cmd, 7);
        assertEquals("Torpille lancee ! (11 / 12)", Sea.bar(cmd));
        until(() -> Sea.level().getEntitiesOfClass(TorpedoEntity.class, around).isEmpty(), 200);
        // A torpedo hit removes exactly 900 health.
        assertEquals(target.getMaxHealth() - 900, target.getHealth(), 0.01);
        assertEquals(s.getMaxHealth(), s.getHealth(), "never hits its launcher");

        // At y 62.2 the tubes are above water, so a launch is refused.
        s.setPos(s.getX(), 62.2, s.getZ());
        Sea.act(cmd, 7);
        assertEquals("Lancement impossible : les tubes ne sont pas immerges.", Sea.bar(cmd));
        // Setting PaxTorpedoes to 0 in the saved tag and reloading it empties the tubes without
        // firing twelve times.
        CompoundTag t = s.saveWithoutId(new CompoundTag());
        t.putInt("PaxTorpedoes", 0);
        s.load(t);
        Sea.act(cmd, 7);
        assertEquals("Plus de torpilles : rechargement automatique (1 toutes les 20 s).", Sea.bar(cmd));
        discard(s, target);
    }

    // ------------------------------------------------------------------ job 18
    @Test
    void submarineStrikeFiresUpToSixMissilesFromPeriscopeDepthOnly() {
        int x = Sea.patch();
        SubmarineEntity s = sub(x);
        ServerPlayer cmd = Sea.aboard(s, "h5-cmd18");
        // The submarine turns even a gun order into a missile strike, and 10 requested missiles
        // are clamped to 6.
        Sea.fire(cmd, order(FrigateEntity.WEAPON_GUN, x, 100, 10, 0));
        assertEquals("Frappe de missiles : 6 missile(s) sur [" + x + " 63 100] a 100 m.", Sea.bar(cmd));
        List<Integer> shots = new ArrayList<>();
        // Each tick whose new bar messages include a launch report is recorded, for as long as the
        // mission lasts.
        for (int tick = 1; tick <= 120 && s.hasFireMission(); tick++) {
            int n = cmd.actionBar.size();
            Sea.tick(1);
            if (texts(cmd.actionBar.subList(n, cmd.actionBar.size())).stream().anyMatch(b -> b.startsWith("Missile lance"))) shots.add(tick);
        }
        assertEquals(6, shots.size(), shots.toString());
        assertEquals(11, shots.get(0), "first missile after 10 ticks");
        // The first launch comes on tick 11, and consecutive launches are 15 ticks apart.
        for (int i = 1; i < 6; i++) assertEquals(15, shots.get(i) - shots.get(i - 1), "14 ticks between missiles: " + shots);
        assertEquals("Frappe terminee : 6 missile(s) lance(s).", Sea.bar(cmd));
        Sea.tick(40);
        // With radius 0, all six impacts fall within one block of the target centre.
        assertEquals(6, events("explosion 4.0 none", x + 0.5, 100.5, 1).size(), "missiles land on the target");

        Sea.fire(cmd, order(1, x, 50, 2, 0));
        assertEquals("Missiles de croisiere : cible hors de portee (64 a 4000 m), distance 50 m.", Sea.bar(cmd));
        Sea.fire(cmd, order(1, x, 4100, 2, 0));
        assertEquals("Missiles de croisiere : cible hors de portee (64 a 4000 m), distance 4100 m.", Sea.bar(cmd));

        // A y of 51 puts the hull 12 m below the surface, deeper than the 11 m periscope limit
        // named in the refusal.
        s.setPos(s.getX(), 63 - 12, s.getZ());
        Sea.fire(cmd, order(1, x, 300, 2, 0));
        assertEquals("Silos : remontez a l'immersion periscopique (11 m max) pour tirer.", Sea.bar(cmd));
        // canShoot refuses at this depth as well, and posts its own silo message.
        assertFalse(s.canShoot(cmd), "silos refuse below 10.6 m");
        assertEquals("Silos : remontez a l'immersion periscopique (11 m max) pour lancer un missile.", Sea.bar(cmd));

        s.setPos(s.getX(), SUB_Y, s.getZ());
        Sea.fire(cmd, order(1, x, 300, 2, 0));
        assertTrue(s.hasFireMission());
        // Diving after a strike has started aborts it within 20 ticks, with a too-deep message.
        s.setPos(s.getX(), 63 - 12, s.getZ());
        until(() -> !s.hasFireMission(), 20);
        assertEquals("Frappe interrompue : sous-marin trop profond.", Sea.bar(cmd));
        discard(s);
    }
}
