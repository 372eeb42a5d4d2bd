/*
 * Tests for the tanker, carrier, landing craft, trawler and interceptor, each spawned in the
 * shared level, boarded by server players and driven with Sea.act action codes, with results read
 * from action-bar text or translation keys. Tests that change NavalConfig values restore them in
 * finally blocks. Two scenarios run in separate JVMs: selfTest writes a marker file into a fresh
 * directory, starts SelfTests.main there on the test classpath, and searches the child's log for
 * expected lines. The interceptor test loads a saved ship into a new Level(true) and counts the
 * sirens its ticks play.
 */
package fr.beltavan.paxnaval;

import static org.junit.jupiter.api.Assertions.*;

import com.atsuishio.superbwarfare.data.vehicle.subdata.VehicleType;
import com.atsuishio.superbwarfare.entity.vehicle.SbwVehicleEntity;
import fr.beltavan.paxnaval.config.NavalConfig;
import fr.beltavan.paxnaval.entity.CarrierEntity;
import fr.beltavan.paxnaval.entity.InterceptorEntity;
import fr.beltavan.paxnaval.entity.LandingCraftEntity;
import fr.beltavan.paxnaval.entity.TankerEntity;
import fr.beltavan.paxnaval.entity.TrawlerEntity;
import fr.beltavan.paxnaval.fishing.FishingStocks;
import fr.beltavan.paxnaval.init.ModEntities;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import minecrafttransportsimulator.mcinterface.BuilderEntityExisting;
import minecrafttransportsimulator.mcinterface.BuilderEntityLinkedSeat;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Jobs 19 to 23: tanker, carrier, landing craft, trawler and interceptor, from their key payloads. */
class UtilityShipsTest {
    static final ServerLevel LEVEL = Sea.level();

    /**
     * Returns the translation key of the last action-bar message; the cast means it only suits
     * translatable messages, and a player with no message yet makes get throw.
     */
    static String key(Player p) { return ((MutableComponent) p.actionBar.get(p.actionBar.size() - 1)).getKey(); }

    static <T extends Entity> List<T> near(Class<T> c, Vec3 at, double r) {
        // Finds entities of class c whose boxes meet a cube of half-side r around at.
        return LEVEL.getEntitiesOfClass(c, new AABB(at, at).inflate(r), e -> true);
    }

    @Test
    void tankerLoadsItsHoldRefuelsAlongsideAndOnDeckAndWorksItsLadder() {
        int x = Sea.patch();
        TankerEntity t = ModEntities.TANKER.get().create(LEVEL);
        CompoundTag empty = new CompoundTag();
        empty.putInt("PaxFuel", 0);
        // Loading a tag with PaxFuel 0 starts the tanker empty, so the fuel checks below count
        // only what the hold supplies.
        t.load(empty);
        t.setPos(x, 60, 0);
        LEVEL.addFreshEntity(t);
        ServerPlayer cdt = Sea.aboard(t, "TankCdt"), mate = Sea.aboard(t, "TankMate");
        // With the tank empty, action 4 from the crew member answers "Citerne vide" and refuelling
        // stays off.
        Sea.act(mate, 4);
        assertTrue(Sea.bar(mate).startsWith("Citerne vide"), Sea.bar(mate));
        assertFalse(t.isRefuelling());

        t.setItem(0, new ItemStack(Items.LAVA_BUCKET));
        t.setItem(1, new ItemStack(Items.COAL));
        // 8 ticks use both slots: the lava bucket leaves an empty bucket, the coal is consumed,
        // and the tank then reads 1,040,000.
        Sea.tick(8); // one unit every 4 ticks
        assertEquals(Items.BUCKET, t.getItem(0).getItem());
        assertTrue(t.getItem(1).isEmpty());
        assertEquals(1_040_000, t.getFuel());

        InterceptorEntity alongside = Sea.spawn(ModEntities.INTERCEPTOR.get(), x + 14, 62.6, 14);
        // One interceptor is on the water at x + 14, z 14 beside the tanker, the other 8 blocks
        // above the tanker's y on its deck; both start with no energy.
        InterceptorEntity onDeck = Sea.spawn(ModEntities.INTERCEPTOR.get(), x, t.getY() + 8, -4);
        alongside.setEnergy(0);
        onDeck.setEnergy(0);
        // With fuel aboard, the same action 4 from the crew member now arms the refuelling
        // stations.
        Sea.act(mate, 4);
        assertTrue(Sea.bar(mate).startsWith("Ravitaillement a la mer : postes armes"), Sea.bar(mate));
        Sea.tick(20);
        assertTrue(t.carries(onDeck));
        // Fuel moves in whole RATE steps: the boat alongside holds a non-zero multiple of RATE and
        // is target 0, while the deck boat has at least 2.5 RATE.
        assertTrue(alongside.getEnergy() > 0 && alongside.getEnergy() % TankerEntity.RATE == 0, "" + alongside.getEnergy());
        assertEquals(alongside.getId(), t.target(0));
        assertTrue(onDeck.getEnergy() >= TankerEntity.RATE * 25 / 10, "" + onDeck.getEnergy());
        // The tank and both boats must still add up to 1,040,000, so refuelling neither loses nor
        // creates fuel.
        assertEquals(1_040_000, t.getFuel() + alongside.getEnergy() + onDeck.getEnergy());

        // K : echelles de coupee, ordre du commandant seul ; gardees en NBT
        Sea.act(mate, 0);
        assertEquals("Echelles de coupee : ordre reserve au commandant (passerelle).", Sea.bar(mate));
        assertTrue(t.isLadderDown());
        Sea.act(cdt, 0);
        assertEquals("Echelles de coupee hissees.", Sea.bar(cdt));
        // After 40 ticks, raising the ladders has removed LADDER_OBBS boxes from the ship's
        // collision list.
        int hull = t.getOBBs().size();
        Sea.tick(40);
        assertEquals(hull - TankerEntity.LADDER_OBBS, t.getOBBs().size());
        TankerEntity copy = ModEntities.TANKER.get().create(LEVEL);
        // The raised ladders and the fuel level both survive a save and load.
        copy.load(t.saveWithoutId(new CompoundTag()));
        assertFalse(copy.isLadderDown());
        assertEquals(t.getFuel(), copy.getFuel());
        List.of(t, alongside, onDeck).forEach(Entity::discard);
    }

    @Test
    void carrierStowsAnEmptyHelicopterLaunchesItAndReleasesItWhenSinking() {
        int x = Sea.patch();
        CarrierEntity lhd = Sea.spawn(ModEntities.CARRIER.get(), x, 60, 0);
        ServerPlayer cdt = Sea.aboard(lhd, "LhdCdt"), mate = Sea.aboard(lhd, "LhdMate");
        EntityType<SbwVehicleEntity> heliType = SbwVehicleEntity.type("helicopter", VehicleType.HELICOPTER, 3.5f, 3f);
        Vec3 spot = lhd.spotWorld(0);
        SbwVehicleEntity heli = Sea.spawn(heliType, spot.x, spot.y, spot.z);
        // A helicopter placed on spot 0 is stowed within 10 ticks: its entity is removed and the
        // commander is told it landed on spot 1 of 6.
        Sea.tick(10);
        assertTrue(heli.isRemoved());
        assertEquals("Helicoptere apponte sur le spot 1 (1/6).", Sea.bar(cdt));

        Sea.act(mate, 4); // seul le commandant lance
        assertTrue(near(SbwVehicleEntity.class, spot, 6).isEmpty());
        // The commander's first action 4 puts the stowed helicopter back on the spot, and a second
        // finds no helicopter aboard.
        Sea.act(cdt, 4);
        assertEquals("Helicoptere pret au decollage sur le spot 1.", Sea.bar(cdt));
        assertEquals(1, near(SbwVehicleEntity.class, spot, 6).size());
        Sea.act(cdt, 4);
        assertEquals("Aucun helicoptere a bord.", Sea.bar(cdt));

        Sea.tick(40); // lance, il attend son pilote sur le spot
        List<SbwVehicleEntity> out = near(SbwVehicleEntity.class, spot, 6);
        assertEquals(1, out.size());
        out.get(0).setPos(spot.x, spot.y + 30, spot.z); // decolle...
        Sea.tick(10);
        out.get(0).setPos(spot.x, spot.y, spot.z); // ...et se repose : range a nouveau
        Sea.tick(10);
        assertTrue(near(SbwVehicleEntity.class, spot, 6).isEmpty());
        // A fatal hit puts the carrier into sinking, and the helicopter stowed again just before
        // is placed back near the spot.
        lhd.hurt(lhd.damageSources().generic(), 100_000);
        assertTrue(lhd.isSinking());
        assertEquals(1, near(SbwVehicleEntity.class, spot, 6).size());
        near(SbwVehicleEntity.class, spot, 6).forEach(Entity::discard);
        lhd.discard();
    }

    /** A driven vehicle set just off the open ramp, backing towards the craft, for up to 8 ticks. */
    static void backOnto(LandingCraftEntity craft, Entity v) {
        // The vehicle starts 6 blocks out along rampDir from the bow point at y 63 and is pushed
        // back by 0.1 each tick; the loop stops early once the craft takes it, which removes the
        // entity.
        Vec3 fwd = craft.rampDir(), at = craft.bowPoint().add(fwd.scale(6));
        v.setPos(at.x, 63, at.z);
        for (int i = 0; i < 8 && !v.isRemoved(); i++) {
            v.setDeltaMovement(fwd.scale(-0.1));
            Sea.tick(1);
        }
    }

    static Entity driven(EntityType<? extends Entity> type, String driver) {
        // Spawned at 0, 70, 0 with a driver seated; backOnto then moves it next to the craft.
        Entity v = Sea.spawn(type, 0, 70, 0);
        Sea.aboard(v, driver);
        return v;
    }

    @Test
    void landingCraftRampEmbarkRefusalsUnloadOrderAndRelease() {
        int x = Sea.patch();
        for (EntityType<? extends LandingCraftEntity> type : List.of(ModEntities.FERRY.get(), ModEntities.CARRIER.get())) {
            LandingCraftEntity c = Sea.spawn(type, x + 200, 60, 0);
            // Action 0 from the first player aboard opens the ramp on both the ferry and the
            // carrier.
            Sea.act(Sea.aboard(c, "Ramp" + type.getDescriptionId()), 0);
            assertTrue(c.isRampOpen(), type.getDescriptionId());
            c.discard();
        }
        // The LHD takes boats up to 9.05 wide, unless the blacklist names them.
        LandingCraftEntity lhd = Sea.spawn(ModEntities.CARRIER.get(), x + 200, 60, 0);
        Sea.act(Sea.aboard(lhd, "LhdPilot"), 0);
        Sea.tick(40);
        Entity boat = driven(ModEntities.PATROL_BOAT.get(), "BoatPilot");
        Player boatPilot = (Player) boat.getFirstPassenger();
        var blacklist = NavalConfig.EMBARK_BLACKLIST.get();
        // The blacklist is swapped in for a single attempt and restored in finally: the boat stays
        // out and its pilot gets not_allowed, then the same approach under the restored list
        // embarks it.
        NavalConfig.EMBARK_BLACKLIST.set(List.of("paxnaval:patrol_boat"));
        try { backOnto(lhd, boat); } finally { NavalConfig.EMBARK_BLACKLIST.set(blacklist); }
        assertFalse(boat.isRemoved());
        assertEquals("message.paxnaval.not_allowed", key(boatPilot));
        backOnto(lhd, boat);
        assertTrue(boat.isRemoved());
        assertEquals("message.paxnaval.embarked", key(boatPilot));
        lhd.discard();
        LandingCraftEntity lcu = Sea.spawn(ModEntities.LCU.get(), x + 0.5, 62.4, 0.5);
        ServerPlayer pilot = Sea.aboard(lcu, "LcuPilot"), crew = Sea.aboard(lcu, "LcuCrew");
        // The ramp obeys only the driver; unloading with the ramp shut asks for the ramp, and
        // after 40 ticks the open ramp is fully down.
        Sea.act(crew, 0);
        assertFalse(lcu.isRampOpen(), "driver only");
        Sea.act(pilot, 1);
        assertEquals("message.paxnaval.ramp_needed", key(pilot));
        Sea.act(pilot, 0);
        assertEquals("message.paxnaval.ramp_open", key(pilot));
        Sea.tick(40);
        assertTrue(lcu.isRampFullyOpen());

        EntityType<SbwVehicleEntity> truck = SbwVehicleEntity.type("truck", VehicleType.LAND, 2.5f, 2f),
                jeep = SbwVehicleEntity.type("jeep", VehicleType.LAND, 2f, 2f),
                crane = SbwVehicleEntity.type("crane", VehicleType.LAND, 8f, 3f),
                heli = SbwVehicleEntity.type("helicopter", VehicleType.HELICOPTER, 3.5f, 3f);
        // The helicopter is refused by type and the crane as too big; each refused vehicle and its
        // driver are removed afterwards.
        Object[][] refused = {{heli, "message.paxnaval.not_allowed"}, {crane, "message.paxnaval.too_big"}};
        for (Object[] r : refused) {
            Entity v = driven((EntityType<?>) r[0], "Refused" + r[1]);
            backOnto(lcu, v);
            assertFalse(v.isRemoved());
            assertEquals(r[1], key((Player) v.getFirstPassenger()));
            v.getFirstPassenger().discard();
            v.discard();
        }
        // Two trucks and a jeep embark, each driver's name carrying the current used-slot count,
        // and every driver ends up riding the craft.
        for (EntityType<SbwVehicleEntity> t : List.of(truck, truck, jeep)) {
            Entity v = driven(t, "Driver" + lcu.getUsedSlots());
            Player d = (Player) v.getFirstPassenger();
            backOnto(lcu, v);
            assertTrue(v.isRemoved());
            assertEquals("message.paxnaval.embarked", key(d));
            assertSame(lcu, d.getVehicle());
        }
        // un vehicule Immersive Vehicles : trouve par nom de classe, pilote par son siege
        BuilderEntityExisting iv = Sea.spawn(BuilderEntityExisting.type(), x, 63, 20);
        BuilderEntityLinkedSeat seat = Sea.spawn(BuilderEntityLinkedSeat.type(), x, 63, 20);
        // The seat is linked to the vehicle and the driver rides the seat, so backOnto moves the
        // vehicle entity iv while the message goes to the seat's rider.
        seat.link(iv.vehicle());
        ServerPlayer ivDriver = Sea.player("IvDriver", x, 64, 20);
        assertTrue(ivDriver.startRiding(seat));
        backOnto(lcu, iv);
        assertTrue(iv.isRemoved());
        assertEquals("message.paxnaval.embarked", key(ivDriver));
        // Four vehicles fill 4 slots, and a fifth truck is then refused with full.
        assertEquals(4, lcu.getUsedSlots());
        seat.discard();
        Entity last = driven(truck, "DriverFull");
        backOnto(lcu, last);
        assertEquals("message.paxnaval.full", key((Player) last.getFirstPassenger()));
        last.getFirstPassenger().discard();
        last.discard();

        // debarquement : en mer un vehicule terrestre est refuse, puis sur une plage, rangee la plus haute d'abord
        Sea.act(pilot, 1);
        assertEquals("message.paxnaval.too_deep", key(pilot));
        // The landing point is 8 blocks past the bow along the ramp, and a 9 by 9 stone floor at y
        // 62 around it forms the beach.
        Vec3 target = lcu.bowPoint().add(lcu.rampDir().scale(3.0 + 5.0));
        BlockPos t0 = BlockPos.containing(target.x, 62, target.z);
        for (int i = -4; i <= 4; i++)
            for (int j = -4; j <= 4; j++) LEVEL.setBlock(t0.offset(i, 0, j), Blocks.STONE.defaultBlockState(), 3);
        // One stone block up and one east of the centre blocks unloading; once it is removed,
        // unloading goes ahead.
        LEVEL.setBlock(t0.above().east(), Blocks.STONE.defaultBlockState(), 3);
        Sea.act(pilot, 1);
        assertEquals("message.paxnaval.blocked", key(pilot));
        LEVEL.setBlock(t0.above().east(), Blocks.AIR.defaultBlockState(), 3);
        List<String> order = new java.util.ArrayList<>();
        // Each unload adds newly seen non-player entities near the target to order, so the jeep
        // must come off first and then the Immersive Vehicles entity, leaving the two trucks in 2
        // slots.
        for (int i = 0; i < 2; i++) {
            Sea.act(pilot, 1);
            assertEquals("message.paxnaval.unloaded", key(pilot));
            near(Entity.class, target, 3).stream().filter(e -> !(e instanceof Player) && !order.contains(id(e)))
                    .forEach(e -> order.add(id(e)));
        }
        assertEquals(List.of("superbwarfare:jeep", "mts:builder_existing"), order);
        assertEquals(2, lcu.getUsedSlots());

        // A fatal hit empties the hold: used slots drop to 0 and both trucks are put back in the
        // world within 20 blocks.
        lcu.hurt(lcu.damageSources().generic(), 100_000);
        assertEquals(0, lcu.getUsedSlots());
        assertEquals(2, near(SbwVehicleEntity.class, lcu.position(), 20).stream().filter(e -> e.getType() == truck).count());
        near(Entity.class, lcu.position(), 30).stream().filter(e -> !(e instanceof Player)).forEach(Entity::discard);
    }

    static String id(Entity e) { return EntityType.getKey(e.getType()).toString(); }

    /** The two marker-file self-tests, each run in its own game in a directory holding its marker file. */
    @Test
    void markerFileSelfTestsLogTheirSteps() throws Exception {
        selfTest("paxnaval_ivtest", "[ivtest] 1 vehicule(s) IV a proximite", "[ivtest] rangement de entity.mts.builder_existing largeur=2.5",
                "[ivtest] soute : 1 vehicule(s), 1 place(s) prise(s)", "[ivtest] recreation : true", "(vehicule restaure = true)", "[ivtest] FIN");
        selfTest("paxnaval_boattest", "[boattest] paxnaval:interceptor largeur=3.4 longueur=10.0 unites=4",
                "[boattest] radier : 1 embarcation(s), 4/12 places : paxnaval:interceptor rangee 0+2 file 0",
                "[boattest] remise a l'eau : ", "[boattest] apres : paxnaval:interceptor", "[boattest] FIN");
    }

    static void selfTest(String marker, String... steps) throws Exception {
        // A fresh temp directory holds an empty file named after the marker and serves as the
        // child's working directory.
        Path dir = Files.createTempDirectory("paxnaval-selftest");
        Files.writeString(dir.resolve(marker), "");
        // The classpath is java.class.path plus every URL from each URLClassLoader up the test
        // class loader's chain, so the child can load the same classes as the test.
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        for (ClassLoader l = UtilityShipsTest.class.getClassLoader(); l != null; l = l.getParent())
            if (l instanceof URLClassLoader u) for (URL url : u.getURLs()) cp.append(File.pathSeparator).append(Path.of(url.toURI()));
        // The child uses the java binary of the running JVM with SelfTests as its main class and
        // the marker as its argument; its stdout and stderr both go to one log file.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp.toString(),
                SelfTests.class.getName(), marker).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("log").toFile()).start();
        // A child that takes more than 120 seconds fails waitFor, a non-zero exit fails with the
        // log shown, and each expected step only has to appear somewhere in the log.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        String log = Files.readString(dir.resolve("log"), StandardCharsets.UTF_8);
        assertEquals(0, p.exitValue(), log);
        for (String step : steps) assertTrue(log.contains(step), step + "\n" + log);
    }

    /** A landing craft with an Immersive Vehicles vehicle near it, or a carrier with a boat near it; 425 ticks. */
    public static final class SelfTests {
        public static void main(String[] args) {
            Sea.level(); // boots the host
            // Any argument other than paxnaval_ivtest gets the carrier and interceptor scene.
            if (args[0].equals("paxnaval_ivtest")) {
                Sea.spawn(ModEntities.LCU.get(), 0.5, 62.4, 0.5);
                Sea.spawn(BuilderEntityExisting.type(), 0.5, 63, 30);
            } else {
                Sea.spawn(ModEntities.CARRIER.get(), 400.5, 60, 0.5);
                Sea.spawn(ModEntities.INTERCEPTOR.get(), 420.5, 62.6, -70);
            }
            // After 425 ticks, System.exit ends the JVM even if host threads are still running, so
            // the parent's wait returns.
            Sea.tick(425);
            System.exit(0);
        }
    }

    @Test
    void trawlerNetCommanderOnlyCatchesIntoTheHoldAndDepletesTheZone() {
        int size = FishingStocks.zoneSize();
        // x is the centre of the fishing zone holding the patch column: the zone index from
        // floorDiv, times size, plus half a zone; with size 64 and column 300, x is 4 * 64 + 32 =
        // 288.
        double x = Math.floorDiv(Sea.patch(), size) * size + size / 2.0;
        TrawlerEntity t = Sea.spawn(ModEntities.TRAWLER.get(), x, 61.5, 20);
        ServerPlayer patron = Sea.aboard(t, "Patron"), matelot = Sea.aboard(t, "Matelot");
        // Only the patron, the first aboard, controls the net; the crew member's request leaves it
        // up.
        Sea.act(matelot, 0);
        assertEquals("Seul le patron (pilote) commande le chalut.", Sea.bar(matelot));
        assertFalse(t.isNetDown());
        Sea.act(patron, 0);
        assertEquals("Chalut a l'eau.", Sea.bar(patron));
        int zx = FishingStocks.zoneOf(x), zz = FishingStocks.zoneOf(20);
        FishingStocks stocks = FishingStocks.get(LEVEL);
        // An interval of 40 lets a haul arrive within the 300-tick loop, and finally sets it to
        // 500.
        NavalConfig.FISHING_INTERVAL.set(40);
        try {
            t.forwardInput = true;
            // Ticks until the patron's last chat line reports a haul, or for at most 300 ticks.
            for (int i = 0; i < 300 && !Sea.chat(patron).startsWith("Trait remonte"); i++) Sea.tick(1);
            String haul = Sea.chat(patron);
            assertTrue(haul.matches("Trait remonte : \\d+ prise\\(s\\)\\."), haul);
            assertTrue(patron.actionBar.stream().anyMatch(c -> c.getString().matches("Chalut : zone 100 % \\(.+\\) — en peche")));
            int caught = 0;
            for (int i = 0; i < t.getContainerSize(); i++) caught += t.getItem(i).getCount();
            // The digits of the haul message must equal the items in the hold, so "Trait remonte :
            // 7 prise(s)." needs 7 items across all slots.
            assertEquals(haul.replaceAll("\\D", ""), "" + caught);
            // The ship must still be in its starting zone, so the stock read below belongs to the
            // zone that was fished.
            assertEquals(zx, FishingStocks.zoneOf(t.getX()));
            assertEquals(zz, FishingStocks.zoneOf(t.getZ()));
            float left = stocks.stock(LEVEL, zx, zz);
            // One haul lowers the stock below full but leaves it above 0.9.
            assertTrue(left < 1f && left > 0.9f, "" + left);
            // After a save, the paxnaval_fishing data must hold a zone entry whose K equals
            // key(zx, zz).
            LEVEL.getDataStorage().save();
            ListTag saved = LEVEL.getDataStorage().snapshot("paxnaval_fishing").getList("Zones", Tag.TAG_COMPOUND);
            assertTrue(saved.stream().anyMatch(z -> ((CompoundTag) z).getLong("K") == FishingStocks.key(zx, zz)));

            // Depleting by a further 0.9 exhausts the zone: within 80 ticks the bar reports
            // overfishing, no new haul message arrives, and the hold count is unchanged.
            stocks.deplete(LEVEL, zx, zz, 0.9f);
            patron.chat.clear();
            Sea.tick(80);
            assertTrue(Sea.bar(patron).endsWith("zone epuisee (surpeche)"), Sea.bar(patron));
            assertTrue(patron.chat.isEmpty());
            int after = 0;
            for (int i = 0; i < t.getContainerSize(); i++) after += t.getItem(i).getCount();
            assertEquals(caught, after);
        } finally {
            NavalConfig.FISHING_INTERVAL.set(500);
            t.discard();
        }
    }

    @Test
    void interceptorLightsToggleAreSavedAndTheClientSirenReplays() {
        int x = Sea.patch();
        InterceptorEntity boat = Sea.spawn(ModEntities.INTERCEPTOR.get(), x, 62.6, 0);
        ServerPlayer pilot = Sea.aboard(boat, "Gendarme");
        Sea.act(pilot, 4);
        assertEquals("Gyrophares et deux-tons : EN SERVICE", Sea.bar(pilot));
        // The tag is taken while the lights are on; the client copy is later loaded from it.
        CompoundTag on = boat.saveWithoutId(new CompoundTag());
        Sea.act(pilot, 4);
        assertEquals("Gyrophares et deux-tons : coupes", Sea.bar(pilot));
        assertFalse(boat.lightsOn());

        // The copy loaded into new Level(true) is ticked on its own, without the server level, and
        // must come up with its lights on.
        InterceptorEntity client = ModEntities.INTERCEPTOR.get().create(new Level(true));
        client.load(on);
        assertTrue(client.lightsOn());
        var played = Minecraft.getInstance().getSoundManager().played;
        int before = played.size();
        // Over 88 ticks this copy must play the siren bound to it exactly twice; the filter on
        // entity ignores any other sound played.
        for (int i = 0; i < 88; i++) client.tick();
        List<String> sirens = played.subList(before, played.size()).stream()
                .filter(s -> s instanceof EntityBoundSoundInstance b && b.entity == client)
                .map(s -> s.getLocation().toString()).toList();
        assertEquals(List.of("paxnaval:police_siren", "paxnaval:police_siren"), sirens);
        boat.discard();
    }
}
