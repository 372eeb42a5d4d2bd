/*
 * Tests naval freight end to end by running the /paxnaval fret command as server players and
 * ticking the shared host one second at a time between checks. Each test takes its own sea patch,
 * places a player on the quay and one or more ships, and starts a run. It then follows the newest
 * run's phase through passes and counts the run's tagged cargo in ship holds and the wheat in port
 * inventories. The static nation data is shared by every test, so fresh clears runs, orders and
 * the two countries' machines, and discard despawns what was spawned and sets the changed config
 * values and access mode back to fixed values.
 */
package fr.beltavan.paxnaval;

import static org.junit.jupiter.api.Assertions.*;

import fr.beltavan.paxnaval.entity.NavalVehicleEntity;
import fr.beltavan.paxnaval.entity.ShipHooks;
import fr.beltavan.paxnaval.init.ModEntities;
import fr.beltavan.paxnaval.network.LandingCraftActionPayload;
import fr.beltavan.territoires.Config;
import fr.beltavan.territoires.fret.FreightAccess;
import fr.beltavan.territoires.fret.FreightCargo;
import fr.beltavan.territoires.fret.FreightOrder;
import fr.beltavan.territoires.fret.FreightRun;
import fr.beltavan.territoires.fret.FreightRun.Phase;
import fr.beltavan.territoires.nation.Machine;
import fr.beltavan.territoires.nation.NationData;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 6, 29, 30: naval freight with Territoires (/paxnaval fret, binding, autopilot, archive, loss). */
class FreightTest {
    /**
     * Fetched once and shared by every test and helper, so anything left in it carries into the
     * next test unless fresh clears it.
     */
    static final NationData DATA = NationData.get(Sea.HOST.server);
    /**
     * Everything a test spawns, players included, so that discard can remove it even when an
     * assertion fails partway through.
     */
    final List<Entity> spawned = new ArrayList<>();
    /**
     * Return value of the last command dispatch, set by fret and read by tests right after the
     * call.
     */
    int result;

    @BeforeEach
    void fresh() {
        // Each test starts without runs, orders or ports; a freight pass releases ships of earlier runs.
        DATA.runs().clear();
        DATA.orders().clear();
        // Only these two countries are touched, and only if they exist. Clearing their machines
        // drops ports made by earlier tests, so port() returns a machine made in the current test.
        for (String c : List.of("france", "belgique")) if (DATA.byCountry(c) != null) DATA.byCountry(c).machines.clear();
        Sea.tick(20);
    }

    @AfterEach
    void discard() {
        spawned.forEach(Entity::discard);
        // Some tests change these three values, and resetting them here keeps those settings from
        // leaking into the next test.
        Config.VALUES.put(Config.WAGON_SLOTS, 27);
        Config.VALUES.put(Config.BOAT_SPEED, 600);
        FreightAccess.MODE = FreightAccess.Mode.NATION;
    }

    /** The command as this player types it (permission 2 unless said). */
    String fret(ServerPlayer p, String args, int permission) {
        List<Component> out = new ArrayList<>();
        // The source sits at the player's position with the player as its entity, so the command
        // works from where the player stands, and every feedback message is collected into out.
        result = Sea.HOST.server.getCommands().performPrefixedCommand(new CommandSourceStack(Sea.HOST.server,
                Sea.level(), p.position(), p, permission, out::add), "/paxnaval fret " + args);
        // Feedback lines are joined with newlines, so a single-message reply can be compared
        // exactly, as with the "aucun navire" line.
        return String.join("\n", out.stream().map(Component::getString).toList());
    }

    String fret(ServerPlayer p, String args) { return fret(p, args, 2); }

    ServerPlayer player(String name, double x, double z) {
        // At y 64 the player's position is what the launch message reports as the quay, e.g. "quai
        // x, 64, 0".
        ServerPlayer p = Sea.player(name, x, 64, z);
        spawned.add(p);
        return p;
    }

    <T extends NavalVehicleEntity> T ship(EntityType<T> type, double x, double z) {
        T s = Sea.spawn(type, x, 62, z);
        spawned.add(s);
        return s;
    }

    /**
     * The newest run is the last one in the list; with no runs, get(-1) throws
     * IndexOutOfBoundsException.
     */
    static FreightRun run() { return DATA.runs().get(DATA.runs().size() - 1); }

    /** Freight passes (one a second) until the condition holds; fails after n. */
    static void passes(int n, BooleanSupplier until) {
        // The condition is checked before each pass, so no pass is spent if it already holds; each
        // pass is 20 ticks.
        for (int i = 0; i < n && !until.getAsBoolean(); i++) Sea.tick(20);
        // Checked again after the loop so that the final pass counts: with n = 3, a condition that
        // turns true on the third pass still succeeds.
        assertTrue(until.getAsBoolean(), "not reached after " + n + " passes");
    }

    /**
     * Counts only stacks tagged with this run's id, which leaves out the crew's own items and
     * other runs' cargo. Calling equals on r.id gives false rather than throwing when a stack has
     * no tag.
     */
    static int cargo(Container c, FreightRun r) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++)
            if (r.id.equals(FreightCargo.runOf(c.getItem(i)))) n += c.getItem(i).getCount();
        return n;
    }

    static int wheat(Container c) {
        int n = 0;
        // Counts every wheat stack whatever its tag, which is how unloaded goods are measured in
        // port inventories.
        for (int i = 0; i < c.getContainerSize(); i++) if (c.getItem(i).is(Items.WHEAT)) n += c.getItem(i).getCount();
        return n;
    }

    /**
     * Takes the first machine of the country, relying on it being the only port after fresh
     * cleared the old ones.
     */
    static Machine port(String country) { return DATA.byCountry(country).machines.values().iterator().next(); }

    /**
     * Horizontal distance only, so the ship's lower height does not add to its distance from the
     * berth.
     */
    static double flat(Entity e, BlockPos p) { return Math.hypot(e.getX() - p.getX(), e.getZ() - p.getZ()); }

    @Test
    void startHandsTheShipCarrierToTerritoiresWithHooksListenersAndCommand() {
        assertNotNull(ShipHooks.SINK);
        assertNotNull(ShipHooks.OPENED);
        assertNotNull(ShipHooks.DENY_OPEN);
        int x = Sea.patch();
        ServerPlayer p = player("Quai vide", x, 0);
        // Territoires asks the ship carrier for the ships at this quay: none.
        assertEquals("Territoires : aucun navire disponible à quai", fret(p, "test " + (x + 100) + " 0"));
        assertEquals(0, result);
        // Run with permission 1, etat gives result 0, unlike the permission-2 calls.
        fret(p, "etat", 1);
        assertEquals(0, result, "op 2 only");
    }

    @Test
    void testRunIsBoundLoadedAndCarriedToTheBerthByAutopilot() {
        int x = Sea.patch();
        ServerPlayer p = player("Armateur", x, 0);
        NavalVehicleEntity ship = ship(ModEntities.CARGO_SHIP.get(), x + 20, 0);
        Sea.tick(5);
        // The destination is reported at y 63 while the quay keeps the player's y of 64.
        assertEquals("Tournée lancée (auto) : quai " + x + ", 64, 0 -> " + (x + 150) + ", 63, 0",
                fret(p, "test " + (x + 150) + " 0"));
        FreightRun r = run();
        // Within three passes the run must bind the ship, load it and set out.
        passes(3, () -> r.phase == Phase.ROUTE);
        assertEquals(320, cargo(ship, r), "loaded into the bound ship");
        // 64 wheat stay behind in the home port after 320 were loaded.
        assertEquals(64, wheat(port("france").inventory));
        assertTrue(fret(p, "etat").startsWith("navires= [paxnaval:cargo_ship visible ROUTE"));
        passes(40, () -> r.phase == Phase.QUAI);
        Machine dest = port("belgique");
        // The berth counts as reached within 34 blocks horizontally of the destination machine.
        assertTrue(flat(ship, BlockPos.of(dest.pos)) < 34, "at the berth: " + ship);
        assertEquals(320, wheat(dest.inventory));
        assertEquals(0, cargo(ship, r));
        // The summary ends with the run at the quay with 0 items aboard, and its single order
        // delivered 320 of 320.
        assertTrue(fret(p, "etat").endsWith("tournées= QUAI/navire objets=0 commandes=1 LIVREE 320/320"));
    }

    @Test
    void manualRunWaitsForTheShipToSailOffTheQuay() {
        int x = Sea.patch();
        ServerPlayer p = player("Capitaine", x, 0);
        NavalVehicleEntity ship = ship(ModEntities.CARGO_SHIP.get(), x + 20, 0);
        assertTrue(fret(p, "test " + (x + 110) + " 0 manuel").startsWith("Tournée lancée (manuelle)"));
        FreightRun r = run();
        passes(40, () -> r.phase == Phase.QUAI);
        // Three more passes with the ship still lying at the berth.
        Sea.tick(60);
        assertEquals(Phase.QUAI, r.phase, "stays until sailed off");
        // Moving the ship 60 blocks back along x counts as sailing off; within two passes the run
        // turns to RETOUR.
        ship.setPos(ship.getX() - 60, ship.getY(), ship.getZ());
        passes(2, () -> r.phase == Phase.RETOUR);
    }

    @Test
    void quayOffersStoppedFreeShipsMostHoldsFirstAndHoldsAreSlicesByWagonIndex() {
        Config.VALUES.put(Config.WAGON_SLOTS, 3); // 320 wheat = 5 slots: wagon 0 takes 3, wagon 1 takes 2
        int x = Sea.patch();
        ServerPlayer p = player("Affreteur", x, 0);
        NavalVehicleEntity peniche = ship(ModEntities.PENICHE.get(), x - 20, 0);
        // A péniche with any velocity is under way, so it is not offered and the launch is
        // refused.
        peniche.setDeltaMovement(0.3, 0, 0);
        assertEquals("Territoires : aucun navire disponible à quai", fret(p, "test " + (x + 150) + " 0"), "under way");
        // Drops any order the refused launch left, so the run below starts from an empty order
        // list.
        DATA.orders().clear();
        peniche.setDeltaMovement(0, 0, 0);
        NavalVehicleEntity cargo = ship(ModEntities.CARGO_SHIP.get(), x + 20, 0);
        cargo.setItem(0, new ItemStack(Items.COAL)); // the crew's own coal in the first slot
        FreightRun first = underWay(p, x + 150);
        assertTrue(fret(p, "etat").contains("[paxnaval:cargo_ship visible ROUTE"), "3 holds before 2");
        // Wagon i is slots 3i..3i+2: wagon 0 keeps the coal and takes 128, wagon 1 takes 128 in slots 3 and 4.
        assertEquals(List.of(1, 64, 64, 64, 64, 0), List.of(cargo.getItem(0).getCount(), cargo.getItem(1).getCount(),
                cargo.getItem(2).getCount(), cargo.getItem(3).getCount(), cargo.getItem(4).getCount(),
                cargo.getItem(5).getCount()));
        // 256 rather than 320: the coal's slot cuts wagon 0 to two wheat stacks, so 64 wheat stay
        // off this ship.
        assertEquals(256, first.count());
        // The cargo is busy with an active run: the next run takes the péniche, to the port just made.
        FreightRun second = underWay(p, x + 250);
        assertTrue(cargo(peniche, second) > 0, fret(p, "etat"));
        // Stops are stored as packed BlockPos longs, and the destination sits at y 63.
        assertTrue(second.stops.contains(new BlockPos(x + 250, 63, 0).asLong()), second.stops.toString());
    }

    @Test
    void shipFarFromPlayersIsArchivedHoldEditedThroughSavedHoldAndComesBackNearOne() {
        int x = Sea.patch();
        ServerPlayer p = player("Veilleur", x, 0);
        NavalVehicleEntity ship = ship(ModEntities.CARGO_SHIP.get(), x + 20, 0);
        FreightRun r = underWay(p, x + 400);
        p.setPos(x - 300, 64, 0); // nobody within 176 blocks any more
        passes(13, ship::isRemoved);
        assertNull(Sea.level().getEntity(ship.getUUID()));
        // A lostAt of 0 means the run is not lost; below, a lost run has lostAt above 0.
        assertEquals(0, r.lostAt, "archived, not lost");
        assertTrue(fret(p, "etat").contains("simulé ROUTE"));
        assertTrue(fret(p, "etat").contains("cale=320"), "hold read from the saved NBT");
        // The archived ship sails on at the freight speed and unloads at the berth from its saved hold.
        Config.VALUES.put(Config.BOAT_SPEED, 12_000_000);
        passes(20, () -> r.phase == Phase.QUAI);
        Machine dest = port("belgique");
        assertEquals(320, wheat(dest.inventory));
        assertTrue(fret(p, "etat").contains("simulé QUAI"));
        assertNull(Sea.level().getEntity(ship.getUUID()), "no player near the berth yet");
        // A player within entity-ticking range but over 96 blocks: the ship is recreated near him.
        p.setPos(x + 400 - 130, 64, 0);
        passes(2, () -> Sea.level().getEntity(ship.getUUID()) != null);
        NavalVehicleEntity back = (NavalVehicleEntity) Sea.level().getEntity(ship.getUUID());
        // The recreated entity is added to spawned so that discard removes it too.
        spawned.add(back);
        assertTrue(flat(back, BlockPos.of(dest.pos)) < 40, back.toString());
        assertEquals(0, cargo(back, r), "the unloading reached the saved hold");
        assertTrue(fret(p, "etat").contains("visible QUAI"));
    }

    /** Orders a test run from the player's quay to x and waits until the ship is bound and under way. */
    FreightRun underWay(ServerPlayer p, int destX) {
        // The command output is ignored; the run it started is taken as the last one in the list.
        fret(p, "test " + destX + " 0");
        FreightRun r = run();
        passes(3, () -> r.phase == Phase.ROUTE);
        return r;
    }

    @Test
    void pillerAlertsTheNationAndCoulerOrRemovalLosesTheRun() {
        int x = Sea.patch();
        ServerPlayer p = player("Armatrice", x, 0);
        NavalVehicleEntity ship = ship(ModEntities.CARGO_SHIP.get(), x + 20, 0);
        FreightRun r = underWay(p, x + 300);
        // Makes the owner a member of france, the nation whose alerts are then read from this
        // player's chat.
        DATA.byCountry("france").members.put(p.getUUID(), "membre");
        Sea.tick(20); // a pass sees the loaded hold
        // One stack of 64 is taken, leaving 256 of the 320 aboard, as the alert below states.
        assertEquals("64 objets pillés", fret(p, "piller"));
        Sea.tick(20);
        // The coordinates may be negative, and the parentheses are escaped for the regex.
        assertTrue(Sea.chat(p).matches("⚠ Pillage du cargo de fret en \\(-?\\d+, -?\\d+\\) : 64 objets emportés "
                + "\\(256 encore à bord\\)\\."), Sea.chat(p));
        assertEquals("1 navire(s) coulé(s)", fret(p, "couler"));
        assertTrue(ship.isSinking());
        assertTrue(r.lostAt > 0);
        assertTrue(r.lostReason.startsWith("fret coulé en ("), r.lostReason);
        assertEquals("Tournée de fret perdue : " + r.lostReason, Sea.chat(p));
        assertEquals(0, cargo(ship, r), "the run's cargo goes down with the ship");
        assertTrue(fret(p, "etat").contains("⚠ fret coulé en"));
        // A second couler finds no ship in the fleet, which shows the sunk ship was released.
        assertEquals("0 navire(s) coulé(s)", fret(p, "couler"), "released from the fleet");
        // A bound ship removed for good (not archived) is a loss too.
        NavalVehicleEntity other = ship(ModEntities.CARGO_SHIP.get(), x - 20, 0);
        FreightRun r2 = underWay(p, x + 300);
        // Killing removes the ship for good, unlike archiving, so the run is lost.
        other.kill();
        assertTrue(r2.lostReason.startsWith("fret détruit en ("), r2.lostReason);
        assertEquals(FreightOrder.Status.OUVERTE, DATA.orders().get(0).status, "undelivered goods back to the order");
    }

    @Test
    void sealedHoldRefusesOtherNationsAndOpenHoldWarnsOfBoarding() {
        int x = Sea.patch();
        ServerPlayer owner = player("Marinier", x, 0);
        NavalVehicleEntity peniche = ship(ModEntities.PENICHE.get(), x + 20, 0);
        FreightRun r = underWay(owner, x + 300);
        DATA.byCountry("france").members.put(owner.getUUID(), "membre");
        // The pirate is not made a member of any nation.
        ServerPlayer pirate = Sea.aboard(peniche, "Pirate");
        spawned.add(pirate);
        // In NATION mode, opening the ramp of a sealed hold is refused with an action-bar message
        // and no menu opens.
        Sea.act(pirate, LandingCraftActionPayload.TOGGLE_RAMP);
        assertEquals("Cale scellée : fret d'une autre nation en cours de livraison.", Sea.bar(pirate));
        assertNull(pirate.containerMenu);
        // PERSONNE refuses everyone, with a message that names no nation.
        FreightAccess.MODE = FreightAccess.Mode.PERSONNE;
        Sea.act(pirate, LandingCraftActionPayload.TOGGLE_RAMP);
        assertEquals("Cale scellée : fret en cours de livraison.", Sea.bar(pirate));
        // LIBRE opens the hold to anyone, and the owner is warned in chat with the ship's block
        // coordinates.
        FreightAccess.MODE = FreightAccess.Mode.LIBRE;
        Sea.act(pirate, LandingCraftActionPayload.TOGGLE_RAMP);
        assertNotNull(pirate.containerMenu);
        assertEquals("⚠ La péniche de fret est abordée en (" + peniche.getBlockX() + ", " + peniche.getBlockZ()
                + ") : des pirates ouvrent la cale !", Sea.chat(owner));
    }
}
