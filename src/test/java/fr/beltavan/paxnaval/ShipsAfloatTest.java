/*
 * Integration tests that spawn naval vehicles on the test sea, seat server players with
 * Sea.aboard, and drive the ships either by setting input flags or by sending the action codes a
 * rider would send through Sea.act. Each test advances the level with Sea.tick and then checks
 * position, power, anchoring, cruise, sinking, deck cargo or hold opening. Every test places its
 * ships relative to a column taken from Sea.patch(). Tests that change NavalConfig values or
 * ShipHooks handlers restore them in finally blocks, so later tests see the values they started
 * with.
 */
package fr.beltavan.paxnaval;

import static org.junit.jupiter.api.Assertions.*;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import fr.beltavan.paxnaval.config.NavalConfig;
import fr.beltavan.paxnaval.entity.NavalVehicleEntity;
import fr.beltavan.paxnaval.entity.ShipHooks;
import fr.beltavan.paxnaval.init.ModEntities;
import fr.beltavan.paxnaval.network.LandingCraftActionPayload;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 7 to 12: ships afloat, driven through the key payloads as a riding player sends them. */
class ShipsAfloatTest {
    /**
     * Action codes taken from LandingCraftActionPayload, so the tests send the same values the key
     * payloads carry; ANCHOR and CRUISE drive the patrol boat, and TOGGLE_RAMP opens the cargo
     * ship's hold.
     */
    static final int TOGGLE_RAMP = LandingCraftActionPayload.TOGGLE_RAMP, ANCHOR = LandingCraftActionPayload.ANCHOR, CRUISE = LandingCraftActionPayload.CRUISE;

    /** A ship on the water line over the block column (x, 0), heading +Z. */
    static <T extends Entity> T afloat(EntityType<T> type, int x) { return Sea.spawn(type, x + 0.5, 62.5, 0.5); }

    /** What a test discarded leaves the level at the next tick. */
    @AfterEach
    void sweep() { Sea.tick(1); }

    /** Recorded level events since index from, of this kind, near x. */
    static List<String> events(int from, String prefix, int x) {
        List<String> out = new ArrayList<>();
        List<String> all = Sea.level().events;
        // The scan starts at from, so callers record Sea.level().events.size() before acting and
        // see only what came after.
        for (String e : all.subList(from, all.size()))
            if (e.startsWith(prefix) && Math.abs(Double.parseDouble(e.split(" ")[2]) - x) < 50) out.add(e);
        return out;
    }

    @Test
    void sailForwardAlongHeadingKeepsBlocks() {
        int x = Sea.patch();
        NavalVehicleEntity ship = afloat(ModEntities.PATROL_BOAT.get(), x);
        ServerPlayer p = Sea.aboard(ship, "sailor");
        // The rock is set on the heading at z 14 and one block above the spawn y, so the hull
        // meets it while sailing; with block breaking prevented, it must survive.
        BlockPos rock = new BlockPos(x, 63, 14);
        Sea.level().setBlockAndUpdate(rock, Blocks.STONE.defaultBlockState());
        ship.forwardInput = true;
        // Ticks until the ship passes z 6, with a cap of 200 ticks so a stalled ship cannot hang
        // the test; the assertions below then report the failure.
        for (int i = 0; i < 200 && ship.getZ() < 6; i++) Sea.tick(1);
        assertTrue(ship.getPower() > 0.3f, "power " + ship.getPower());
        assertTrue(ship.getZ() >= 6, "moved along heading +Z: " + ship);
        // Sailing straight along +Z must not drift sideways: x stays at the column centre within
        // 0.01.
        assertEquals(x + 0.5, ship.getX(), 0.01);
        assertTrue(ship.isInWater());
        assertEquals(Blocks.STONE, Sea.level().getBlockState(rock).getBlock(), "preventBlockBreaking keeps the rock");
        // Sans la protection, la coque casse ce qu'elle percute.
        Sea.level().removeBlock(rock, false);
        // The second block is placed 14 ahead of the ship's current z and one higher, at y 64, so
        // it lies in the path from where the ship is now.
        BlockPos next = new BlockPos(x, 64, (int) ship.getZ() + 14);
        Sea.level().setBlockAndUpdate(next, Blocks.STONE.defaultBlockState());
        // The protection is off only for these 20 ticks, and the finally block turns it back on
        // even if a tick throws.
        NavalConfig.PREVENT_BLOCK_BREAKING.set(false);
        try { Sea.tick(20); } finally { NavalConfig.PREVENT_BLOCK_BREAKING.set(true); }
        assertTrue(Sea.level().getBlockState(next).isAir(), "hull broke the block");
        p.stopRiding();
        ship.discard();
    }

    @Test
    void anchorHoldsShipAndIsSaved() {
        int x = Sea.patch();
        NavalVehicleEntity ship = afloat(ModEntities.PATROL_BOAT.get(), x);
        ServerPlayer p = Sea.aboard(ship, "anchor");
        ServerPlayer mate = Sea.aboard(ship, "mate");
        // The second rider cannot anchor: the action is ignored and leaves no action-bar text,
        // while p, who boarded first, can.
        Sea.act(mate, ANCHOR);
        assertFalse(ship.isAnchored(), "passenger ignored");
        assertEquals("", Sea.bar(mate));
        Sea.act(p, ANCHOR);
        assertEquals("Ancre mouillee : le navire reste sur place.", Sea.bar(p));
        assertTrue(ship.isAnchored());
        // Forward input plus a push of 0.6 per tick on both x and z would carry a free ship far in
        // 100 ticks, but the anchor must keep it within 2 blocks of its spawn point (x + 0.5,
        // 0.5).
        ship.forwardInput = true;
        ship.setDeltaMovement(0.6, 0, 0.6);
        Sea.tick(100);
        assertTrue(Math.hypot(ship.getX() - x - 0.5, ship.getZ() - 0.5) < 2, "held near anchor point: " + ship);

        // The saved tag must carry both the anchored flag and the anchor point: the copy loaded
        // from it starts 6 blocks east and after 60 ticks must be back within 4.5 blocks along x.
        CompoundTag tag = ship.saveWithoutId(new CompoundTag());
        p.stopRiding(); mate.stopRiding(); ship.discard();
        NavalVehicleEntity copy = ModEntities.PATROL_BOAT.get().create(Sea.level());
        copy.load(tag);
        assertTrue(copy.isAnchored());
        copy.setPos(x + 6.5, 62.5, 0.5);
        Sea.level().addFreshEntity(copy);
        Sea.tick(60);
        assertTrue(copy.getX() - x - 0.5 < 4.5, "pulled back to the saved anchor point: " + copy);
        // The copy has no rider, so p boards it again before the next ANCHOR raises the anchor.
        assertTrue(p.startRiding(copy));
        Sea.act(p, ANCHOR);
        assertEquals("Ancre levee.", Sea.bar(p));
        assertFalse(copy.isAnchored());
        p.stopRiding();
        copy.discard();
    }

    @Test
    void anchorRefusedOffWaterAndOverDeepWater() {
        int x = Sea.patch();
        // Spawned at y 90, well above the water line at 62.5 that afloat uses, so the hull is off
        // water.
        NavalVehicleEntity aloft = Sea.spawn(ModEntities.PATROL_BOAT.get(), x + 0.5, 90, 0.5);
        ServerPlayer p = Sea.aboard(aloft, "aloft");
        Sea.act(p, ANCHOR);
        assertEquals("Impossible de mouiller hors de l'eau.", Sea.bar(p));
        assertFalse(aloft.isAnchored());
        p.stopRiding(); aloft.discard();

        // 42 blocs d'eau sous la quille (62 → 20) ; on creuse jusqu'à 48, puis 49.
        NavalVehicleEntity ship = afloat(ModEntities.PATROL_BOAT.get(), x + 20);
        // Seven more water blocks, y 19 down to 13, give the depth the note above calls 49, one
        // past the limit; stone at y 13 then brings it back to 48, which still allows anchoring.
        for (int y = 19; y >= 13; y--) Sea.level().setBlockAndUpdate(new BlockPos(x + 20, y, 0), Blocks.WATER.defaultBlockState());
        ServerPlayer q = Sea.aboard(ship, "deep");
        Sea.act(q, ANCHOR);
        assertEquals("Fond trop profond pour mouiller (> 48 blocs).", Sea.bar(q));
        assertFalse(ship.isAnchored());
        Sea.level().setBlockAndUpdate(new BlockPos(x + 20, 13, 0), Blocks.STONE.defaultBlockState());
        Sea.act(q, ANCHOR);
        assertTrue(ship.isAnchored(), "48 blocks of water still hold");
        q.stopRiding(); ship.discard();
    }

    @Test
    void cruiseHoldsPowerReportsAndCancels() {
        int x = Sea.patch();
        NavalVehicleEntity ship = afloat(ModEntities.PATROL_BOAT.get(), x);
        ServerPlayer p = Sea.aboard(ship, "cruise");
        ServerPlayer mate = Sea.aboard(ship, "cruisemate");
        Sea.act(mate, CRUISE);
        assertFalse(ship.isCruising(), "passenger ignored");
        Sea.act(p, CRUISE);
        assertEquals("Mode croisiere : ON (Z/S pour ajuster, S pour couper)", Sea.bar(p));
        Sea.tick(40);
        // After 40 ticks with no input, power must equal the 35 % setpoint times 0.98, about
        // 0.343, within 1e-3.
        assertEquals(0.35f * 0.98f, ship.getPower(), 1e-3, "power held without input");
        // The report gives a positive whole speed and echoes the 35 % setpoint; it is matched as a
        // pattern because the speed comes from the simulation.
        assertTrue(Sea.bar(p).matches("Croisiere : [1-9]\\d* km/h  \\(consigne 35 %\\)"), Sea.bar(p));
        // Counting actionBar entries before and after 20 more ticks checks that exactly one report
        // line is added per 20 ticks.
        int lines = p.actionBar.size();
        Sea.tick(20);
        assertEquals(lines + 1, p.actionBar.size(), "one line every 20 ticks");
        Sea.act(p, CRUISE);
        assertEquals("Mode croisiere : OFF", Sea.bar(p));
        Sea.tick(40);
        // With cruise off and no input for 40 ticks, power must have fallen below 0.2.
        assertTrue(ship.getPower() < 0.2f, "power no longer held");

        Sea.act(p, CRUISE);
        assertTrue(ship.isCruising());
        Sea.tick(10);
        // Back input while cruising first only lowers the setpoint, so cruise survives 5 ticks; 15
        // ticks later the power is low and the same input ends the cruise.
        ship.backInput = true;
        Sea.tick(5);
        assertTrue(ship.isCruising(), "S above low power only lowers the setpoint");
        Sea.tick(15);
        assertFalse(ship.isCruising(), "S at low power cuts the cruise");
        p.stopRiding(); mate.stopRiding(); ship.discard();
    }

    @Test
    void fatalDamageOnWaterSinksTheShip() {
        int x = Sea.patch();
        NavalVehicleEntity ship = afloat(ModEntities.CARGO_SHIP.get(), x);
        ServerPlayer p = Sea.aboard(ship, "captain");
        ServerPlayer mate = Sea.aboard(ship, "deckhand");
        Sea.tick(5);
        // The event count is taken after boarding and 5 settling ticks, so only events caused by
        // the fatal hit are checked.
        int ev = Sea.level().events.size();
        double y0 = ship.getY();
        // 5000 damage is fatal here: on water the ship starts sinking instead of being removed,
        // throws both riders off and emits an explosion particle near its column.
        assertTrue(ship.hurt(ship.damageSources().generic(), 5000));
        assertTrue(ship.isSinking());
        assertFalse(ship.isRemoved());
        assertNull(p.getVehicle());
        assertNull(mate.getVehicle());
        assertFalse(events(ev, "particle minecraft:explosion", x).isEmpty());
        // Once the ship is sinking, further hits are refused and health stays at 90 % of its
        // maximum.
        assertFalse(ship.hurt(ship.damageSources().generic(), 5000), "no more damage");
        assertEquals(ship.getMaxHealth() * 0.9f, ship.getHealth());
        Sea.tick(400);
        assertTrue(ship.getY() < y0 - 2, "hull goes down: " + ship);
        assertTrue(Math.abs(ship.getRoll()) > 1, "lists to one side");
        ship.discard();
    }

    @Test
    void sinkingRulesOnceOffWaterDamagedAndPurge() {
        int x = Sea.patch();
        NavalVehicleEntity ship = afloat(ModEntities.PATROL_BOAT.get(), x);
        Sea.tick(2);
        // A hit of 1000 on water starts sinking; 10 ticks later the sink counter must be at least
        // 10.
        ship.hurt(ship.damageSources().generic(), 1000);
        Sea.tick(10);
        int t = ship.getSinkTicks();
        assertTrue(t >= 10);
        // destroy() on a ship that is already sinking must not restart the counter.
        ship.destroy();
        assertEquals(t, ship.getSinkTicks(), "sinking starts only once");
        // Épave purgée après WRECK_LIFETIME ticks, compteur repris du NBT.
        CompoundTag tag = ship.saveWithoutId(new CompoundTag());
        // The saved counter is set one short of WRECK_LIFETIME and loaded back, so the next ticks
        // pass the lifetime and the wreck must be removed within 2 ticks.
        tag.putInt("PaxSinkTicks", NavalVehicleEntity.WRECK_LIFETIME - 1);
        ship.load(tag);
        Sea.tick(2);
        assertTrue(ship.isRemoved(), "wreck purged");

        // At y 120, high above the water, the same hit removes the ship with reason KILLED instead
        // of sinking it.
        NavalVehicleEntity aloft = Sea.spawn(ModEntities.PATROL_BOAT.get(), x + 0.5, 120, 30.5);
        aloft.hurt(aloft.damageSources().generic(), 1000);
        assertFalse(aloft.isSinking());
        assertTrue(aloft.isRemoved(), "off water: destroyed");
        assertEquals(Entity.RemovalReason.KILLED, aloft.getRemovalReason());

        NavalVehicleEntity whole = afloat(ModEntities.PATROL_BOAT.get(), x + 40);
        NavalVehicleEntity hit = afloat(ModEntities.PATROL_BOAT.get(), x + 80);
        // Damage of 75 % of maximum health counts as heavily damaged; with the same 0.4 push along
        // +Z as the intact boat, it must fall at least 0.2 behind in 12 ticks and give off smoke.
        hit.hurt(hit.damageSources().generic(), hit.getMaxHealth() * 0.75f);
        assertTrue(hit.isHeavilyDamaged());
        whole.setDeltaMovement(0, 0, 0.4);
        hit.setDeltaMovement(0, 0, 0.4);
        int ev = Sea.level().events.size();
        Sea.tick(12);
        assertTrue(hit.getZ() < whole.getZ() - 0.2, "damaged hull slows: " + hit + " vs " + whole);
        assertFalse(events(ev, "particle minecraft:campfire_cosy_smoke", x + 80).isEmpty());
        whole.discard(); hit.discard();
    }

    @Test
    void deckCargoTurnsWithTheHull() {
        int x = Sea.patch();
        NavalVehicleEntity ship = afloat(ModEntities.CARGO_SHIP.get(), x);
        ServerPlayer p = Sea.aboard(ship, "helm");
        Sea.tick(2);
        // The item is dropped 4 blocks above the ship and 10 blocks ahead of the hull centre at z
        // 0.5, so it starts on deck at bearing 0, straight ahead along +Z.
        ItemEntity crate = new ItemEntity(Sea.level(), x + 0.5, ship.getY() + 4, 10.5, new ItemStack(Items.WHEAT));
        Sea.level().addFreshEntity(crate);
        ship.leftInput = true;
        float yaw0 = ship.getYRot();
        Sea.tick(20);
        float turned = ship.getYRot() - yaw0;
        assertTrue(Math.abs(turned) > 3, "hull turned " + turned);
        // atan2 of dx over dz gives 0 for a point straight ahead on +Z; after the hull yaws by
        // turned degrees, the crate must sit at -turned within 1 degree, so a +5 degree turn
        // leaves it near -5.
        double a = Math.toDegrees(Math.atan2(crate.getX() - ship.getX(), crate.getZ() - ship.getZ()));
        assertEquals(-turned, a, 1.0, "crate bearing follows the hull");
        // The crate must also still be 10 blocks from the centre within 0.3, so it has moved with
        // the deck rather than being left behind.
        assertEquals(10, Math.hypot(crate.getX() - ship.getX(), crate.getZ() - ship.getZ()), 0.3);
        p.stopRiding(); crate.discard(); ship.discard();
    }

    @Test
    void holdsOpenTheShipContainerUnlessRefused() {
        int x = Sea.patch();
        NavalVehicleEntity cargo = afloat(ModEntities.CARGO_SHIP.get(), x);
        NavalVehicleEntity ferry = afloat(ModEntities.FERRY.get(), x + 80);
        // The cargo ship's size is fixed at 81, while the ferry's is read from the ferry itself,
        // so for the ferry the check only confirms that the menu matches.
        int[] sizes = {81, ferry.getContainerSize()};
        NavalVehicleEntity[] ships = {cargo, ferry};
        for (int i = 0; i < 2; i++) {
            ServerPlayer p = Sea.aboard(ships[i], "hold" + i);
            // The cargo hold opens with TOGGLE_RAMP and the ferry's with LAUNCH_HELI; either way
            // the menu must be bound to that ship and hold its slots plus the 36 player inventory
            // slots.
            Sea.act(p, i == 1 ? LandingCraftActionPayload.LAUNCH_HELI : TOGGLE_RAMP);
            VehicleEntity.Menu m = assertInstanceOf(VehicleEntity.Menu.class, p.containerMenu, ships[i].toString());
            assertSame(ships[i], m.vehicle);
            assertEquals(sizes[i], ships[i].getContainerSize());
            assertEquals(sizes[i] + 36, m.slots.size());
            p.closeContainer();
            p.stopRiding();
        }
        // The current hooks are kept so the finally block can put them back whatever the
        // assertions do.
        BiFunction<Object, Object, String> deny = ShipHooks.DENY_OPEN;
        BiConsumer<Object, Object> opened = ShipHooks.OPENED;
        List<Object> told = new ArrayList<>();
        ServerPlayer p = Sea.aboard(cargo, "denied");
        try {
            // A non-null refusal text keeps the menu closed and is shown in the action bar.
            ShipHooks.DENY_OPEN = (s, pl) -> "Cale fermee.";
            Sea.act(p, TOGGLE_RAMP);
            assertEquals("Cale fermee.", Sea.bar(p));
            assertNull(p.containerMenu);
            // A null refusal lets the hold open, and OPENED is then called once with the ship.
            ShipHooks.DENY_OPEN = (s, pl) -> null;
            ShipHooks.OPENED = (s, pl) -> told.add(s);
            Sea.act(p, TOGGLE_RAMP);
            assertNotNull(p.containerMenu);
            assertEquals(List.of(cargo), told);
        } finally {
            ShipHooks.DENY_OPEN = deny;
            ShipHooks.OPENED = opened;
        }
        p.stopRiding();
        for (Entity e : ships) e.discard();
    }
}
