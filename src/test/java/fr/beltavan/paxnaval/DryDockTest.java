/*
 * Tests the dry dock desk end to end on a server level. basin carves a dry test basin north of a
 * quay cell, and place puts the desk there as a player would. The tests then drive the desk
 * through its screen, through the /paxdock console command and through direct calls. Other tests
 * check the basin scan errors, the refund rounding, the build time formula, the block entity
 * renderer and the declaration of the assembly guard. NavalConfig values changed by a test are
 * restored in finally blocks, and render fills the static buf that quads reads afterwards.
 */
package fr.beltavan.paxnaval;

import static fr.beltavan.paxnaval.drydock.DryDockBlockEntity.*;
import static org.junit.jupiter.api.Assertions.*;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.inventory.menu.VehicleAssemblingMenu;
import com.mojang.blaze3d.vertex.PoseStack;
import fr.beltavan.paxnaval.client.DryDockScreen;
import fr.beltavan.paxnaval.config.NavalConfig;
import fr.beltavan.paxnaval.drydock.*;
import fr.beltavan.paxnaval.init.ModBlocks;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.*;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Jobs 24-26 and the dock part of job 5: the dry dock desk, its basin, build, launch and drain, screen, display, guard. */
class DryDockTest {
    static final ServerLevel L = Sea.level();
    /**
     * The basin is 34 rows long and 13 columns wide (-6 to 6). The floor is at 57 and the walls
     * rise to 63, so the quay is at 64.
     */
    static final int LEN = 34, HALF = 6, FLOOR = 57, TOP = 63;

    /** A dry basin north of the quay cell (x, 64, z): rows 1..LEN, columns -HALF..HALF, floor 57, gate row LEN + 1, sea behind. */
    static BlockPos basin(int x, int z) {
        // Rows run from the quay (-1 and 0) to one row past the gate (LEN + 1). Row r lies at z -
        // r, so the basin extends toward negative z.
        for (int r = -1; r <= LEN + 1; r++)
            for (int c = -HALF - 1; c <= HALF + 1; c++)
                for (int y = FLOOR; y <= TOP; y++) {
                    // Inside means within the width and above the floor. Rows 1 to 34 become air,
                    // row 35 below 63 becomes gate blocks, and every other cell becomes stone,
                    // which makes the quay, the walls and the floor.
                    boolean in = Math.abs(c) <= HALF && y > FLOOR;
                    L.setBlockAndUpdate(new BlockPos(x + c, y, z - r), (in && r >= 1 && r <= LEN ? Blocks.AIR
                            : in && r == LEN + 1 && y < TOP ? ModBlocks.DOCK_GATE.get() : Blocks.STONE).defaultBlockState());
                }
        // The desk cell on the quay, one block above the wall tops.
        return new BlockPos(x, TOP + 1, z);
    }

    /** Placed as a player does, looking north over the basin. */
    static DryDockBlockEntity place(BlockPos desk, ServerPlayer p) {
        // Yaw 180 faces north, so the placed desk faces NORTH, toward the basin.
        p.setYRot(180);
        ItemStack item = new ItemStack(ModBlocks.DRY_DOCK_ITEM.get());
        // CONSUME shows the placement succeeded.
        assertEquals(InteractionResult.CONSUME, ((BlockItem) item.getItem())
                .place(new BlockPlaceContext(L, p, InteractionHand.MAIN_HAND, item, desk)));
        return (DryDockBlockEntity) L.getBlockEntity(desk);
    }

    static void tickUntil(Supplier<Boolean> done, int max) {
        for (int i = 0; i < max && !done.get(); i++) Sea.tick(1);
        assertTrue(done.get(), "not reached in " + max + " ticks");
    }

    static int count(Container c, Item item) {
        int n = 0;
        // Sums counts across every slot holding the item, so split stacks are counted.
        for (int i = 0; i < c.getContainerSize(); i++) if (c.getItem(i).is(item)) n += c.getItem(i).getCount();
        return n;
    }

    static int dropped(BlockPos desk, Item item) {
        // Item entities within one block of the desk. Discarding them means a later call counts
        // only new drops.
        List<ItemEntity> l = L.getEntitiesOfClass(ItemEntity.class, new AABB(desk).inflate(1), e -> e.getItem().is(item));
        l.forEach(ItemEntity::discard);
        return l.stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    /** One tick for the menu data to reach the client's copy, then the screen updates its buttons and clicks one. */
    static void press(DryDockScreen s, String label) {
        // The server tick sends the menu values to the client copy, and s.tick lets the screen
        // update which buttons it shows before the click.
        Sea.tick(1);
        s.tick();
        // Matches the exact label and fails when no widget has it.
        AbstractWidget b = s.renderables.stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
        assertTrue(s.mouseClicked(b.getX() + 1, b.getY() + 1, 0), label);
    }

    @Test
    void deskPlacedUsedThroughItsScreenBuildsLaunchesDrainsAndDropsItsStock() {
        int x = Sea.patch();
        BlockPos desk = basin(x, 0);
        ServerPlayer p = Sea.player("Docker", x + 0.5, 64, 1.5);
        DryDockBlockEntity be = place(desk, p);
        assertEquals(Direction.NORTH, L.getBlockState(desk).getValue(HorizontalDirectionalBlock.FACING));
        // The item handler has 27 slots with no side and from EAST alike; the 40 planks inserted
        // through it end up in be.items.
        assertEquals(27, Capabilities.ItemHandler.BLOCK.getCapability(be, null).getSlots());
        IItemHandler stock = Capabilities.ItemHandler.BLOCK.getCapability(be, Direction.EAST);
        assertTrue(stock.insertItem(0, new ItemStack(Items.OAK_PLANKS, 40), false).isEmpty());
        Container desk27 = be.items;
        var inv = p.getInventory();
        inv.add(new ItemStack(Items.IRON_INGOT, 16));

        Minecraft mc = Minecraft.getInstance();
        var oldPlayer = mc.player; var oldLevel = mc.level;
        // A local player for the same profile lets the client screen open, and serverPlayer routes
        // its packets to p.
        mc.player = new LocalPlayer(L, p.getGameProfile()); mc.level = L; PacketDistributor.serverPlayer = p;
        try {
            // The right-click opens the menu on the server and the screen on the client.
            L.getBlockState(desk).useWithoutItem(L, p, new BlockHitResult(Vec3.atCenterOf(desk), Direction.SOUTH, desk, false));
            assertInstanceOf(DryDockMenu.class, p.containerMenu);
            DryDockScreen screen = assertInstanceOf(DryDockScreen.class, mc.screen);
            DryDockMenu menu = screen.getMenu(); // the client's copy
            press(screen, "<"); // nothing chosen: first ship (cargo_ship)
            press(screen, "<"); // wraps to the last (submarine)
            press(screen, "<"); // peniche
            Sea.tick(1);
            // After three "<" presses, the chosen ship index reads 6.
            assertEquals(6, menu.get(1));
            GuiGraphics g = new GuiGraphics();
            screen.render(g, 0, 0, 0);
            // "40/48": 40 planks in stock against the 48 the péniche needs.
            assertTrue(g.texts.stream().map(GuiGraphics.Text::text).toList().containsAll(List.of("Peniche", "40/48")), "name, stock");

            press(screen, "Verifier");
            assertEquals("Bassin : 34 x 13 blocs, 5 blocs d'eau a l'ouverture de la porte. Le navire choisi y tient.", Sea.chat(p));
            press(screen, "Mettre sur cale");
            // The first try fails: 40 planks in the desk, none carried.
            assertEquals("Materiaux insuffisants (stock du bureau + votre inventaire).", Sea.chat(p));
            assertEquals(40, count(desk27, Items.OAK_PLANKS));
            inv.add(new ItemStack(Items.OAK_PLANKS, 10));
            press(screen, "Mettre sur cale");
            // With 10 more planks carried there are 50. The build takes the desk's 40, then 8 from
            // the inventory, leaving 2, and all 16 iron ingots from the inventory.
            assertEquals("Mise sur cale : Peniche. Duree des travaux : 240 min.", Sea.chat(p)); // dry_dock/ships.json
            // desk first, then the player
            assertEquals(List.of(0, 2, 0), List.of(count(desk27, Items.OAK_PLANKS), count(inv, Items.OAK_PLANKS), count(inv, Items.IRON_INGOT)));
            press(screen, "Annuler");
            assertEquals("Construction annulee : 50 % des materiaux sont rendus dans le bureau.", Sea.chat(p));
            // Cancelling refunds 50 % into the desk: 48 → 24 planks and 16 → 8 iron.
            assertEquals(List.of(24, 8), List.of(count(desk27, Items.OAK_PLANKS), count(desk27, Items.IRON_INGOT)));

            p.setGameMode(GameType.CREATIVE);
            press(screen, "Mettre sur cale");
            assertEquals("Mise sur cale : Peniche. Duree des travaux : 30 s.", Sea.chat(p));
            assertEquals(24, count(desk27, Items.OAK_PLANKS)); // creative: nothing taken
            Sea.tick(300);
            // 300 of the 600 creative ticks gives 500 per mille, within 10.
            assertEquals(500, menu.get(2), 10);
            tickUntil(() -> be.state() == DONE, 320);
            assertEquals("[Cale seche] Peniche est termine : mise a l'eau depuis le bureau.", Sea.chat(p));

            press(screen, "Mise a l'eau");
            assertEquals("Mise a l'eau : remplissage du bassin...", Sea.chat(p));
            tickUntil(() -> be.state() == FLOODED, 60);
            // The launched ship is found in the basin box.
            VehicleEntity ship = ships(be).get(0);
            assertEquals("paxnaval:peniche", EntityType.getKey(ship.getType()).toString());
            // The gate cell at row 35 (z -35) turns to water when the gate opens.
            assertTrue(L.getBlockState(new BlockPos(x, 60, -LEN - 1)).is(Blocks.WATER), "gate open");
            Sea.tick(60);
            // Sixty more ticks, then the ship must still exist, touch water and ride between the
            // floor and the quay.
            assertTrue(!ship.isRemoved() && ship.isInWater() && ship.getY() > 60 && ship.getY() < 64, "afloat at " + ship.getY());

            press(screen, "Vidange");
            // A vehicle still in the basin makes the drain refuse; it runs once the ship is
            // removed.
            assertEquals("Un vehicule est encore dans le bassin : sortez-le avant la vidange.", Sea.chat(p));
            ship.discard();
            press(screen, "Vidange");
            assertEquals("Porte-caisson refermee, vidange du bassin...", Sea.chat(p));
            assertTrue(L.getBlockState(new BlockPos(x, 60, -LEN - 1)).is(ModBlocks.DOCK_GATE.get()), "gate closed");
            tickUntil(() -> be.state() == IDLE, 40);
        } finally {
            // Puts the client's player, level, screen and packet target back even when an assert
            // fails.
            mc.player = oldPlayer; mc.level = oldLevel; mc.setScreen(null); PacketDistributor.serverPlayer = Sea.HOST.player;
        }

        L.destroyBlock(desk, true);
        // Breaking the desk drops the stock kept after the cancel: 24 planks and 8 iron.
        assertEquals(List.of(24, 8), List.of(dropped(desk, Items.OAK_PLANKS), dropped(desk, Items.IRON_INGOT)));
    }

    static List<VehicleEntity> ships(DryDockBlockEntity be) {
        // The basin box grown 2 blocks up and down, so a floating or grounded ship inside is still
        // found.
        return L.getEntitiesOfClass(VehicleEntity.class, be.basin().box().inflate(0, 2, 0));
    }

    /** A console line from the server console (no entity), as the server runs it; returns what it answered. */
    static String console(String line) {
        List<Component> out = new ArrayList<>();
        // A source with no entity, permission level 4 and out::add as its output, so every answer
        // line is collected.
        Sea.HOST.server.getCommands().performPrefixedCommand(new net.minecraft.commands.CommandSourceStack(Sea.HOST.server, L,
                Vec3.ZERO, null, 4, out::add), line);
        return String.join("\n", out.stream().map(Component::getString).toList());
    }

    @Test
    void paxdockDrivesTheWholeCycleFromTheConsole() {
        int x = Sea.patch();
        BlockPos desk = basin(x, 0);
        DryDockBlockEntity be = place(desk, Sea.player("Placer", x + 0.5, 64, 1.5));
        String at = "/paxdock " + x + " 64 0";
        // finish with nothing being built only reports that.
        assertEquals("Aucune construction en cours.", console(at + " finish"));
        assertEquals("[cale seche] etat=0 navire=paxnaval:interceptor avancement=0% couche=0 portes=0",
                console(at + " select paxnaval:interceptor"));
        console(at + " start"); // the fake creative player: no materials, creative duration
        assertEquals(BUILDING, be.state());
        // The creative default of 30 s is 600 ticks.
        assertEquals(600, be.remainingTicks(L.getGameTime()));
        assertTrue(console(at + " finish").startsWith("[cale seche] etat=1 navire=paxnaval:interceptor avancement=100%"));
        Sea.tick(1);
        // One tick after finish the status reads state 2, completed.
        assertTrue(console(at).startsWith("[cale seche] etat=2 "));
        console(at + " launch");
        tickUntil(() -> be.state() == FLOODED, 60);
        // The gate count is the basin width times the gate height: 13 × 5 = 65 blocks for gate
        // rows 58 to 62.
        assertTrue(console(at + " status").endsWith("portes=" + 13 * 5));
        ships(be).forEach(VehicleEntity::discard);
        console(at + " drain");
        tickUntil(() -> be.state() == IDLE, 40);
        // Once drained, the status returns to state 0 with couche at the floor height 57.
        assertEquals("[cale seche] etat=0 navire=paxnaval:interceptor avancement=0% couche=57 portes=0", console(at));
    }

    /** Sets the cells, scans the basin (dry check), restores the cells; returns the error text ("" when none). */
    static String scanWith(BlockPos desk, Object... cellsAndStates) {
        List<Runnable> undo = new ArrayList<>();
        // Takes position, block pairs; each position should appear once, because the undo steps
        // restore in the order the cells were set.
        for (int k = 0; k < cellsAndStates.length; k += 2) {
            BlockPos c = (BlockPos) cellsAndStates[k];
            BlockState old = L.getBlockState(c);
            undo.add(() -> L.setBlockAndUpdate(c, old));
            L.setBlockAndUpdate(c, ((Block) cellsAndStates[k + 1]).defaultBlockState());
        }
        // true asks for the dry check that building needs.
        Basin.Scan s = Basin.scan(L, desk, Direction.NORTH, true);
        undo.forEach(Runnable::run);
        return s.error() == null ? "" : s.error().getString();
    }

    static BlockPos at(int x, int y, int z) { return new BlockPos(x, y, z); }

    @Test
    void basinScanNamesEachFaultMeasuresARightBasinAndFitsShips() {
        int x = Sea.patch();
        BlockPos desk = basin(x, 0);
        Basin b = Basin.scan(L, desk, Direction.NORTH, true).basin();
        // Width -6 to 6, floor 57, top 63 and gate row 35 as built by basin.
        assertEquals(new Basin(desk, Direction.NORTH, LEN, -HALF, HALF, FLOOR, TOP, 62, LEN + 1, 1), b);
        Block air = Blocks.AIR, water = Blocks.WATER, stone = Blocks.STONE, gate = ModBlocks.DOCK_GATE.get();
        assertEquals("Le bassin est plein d'eau : faites la vidange (ou videz-le) avant de construire.", scanWith(desk, at(x, 63, -1), water));
        assertEquals("Placez le bureau sur le bord du quai, face au bassin (le bloc devant le bureau, au niveau du quai, doit etre vide).",
                scanWith(desk, at(x, 63, -1), stone));
        // One water block in the dry basin is reported with its coordinates.
        assertEquals("Le bassin contient de l'eau (" + x + " 60 -1) : il doit etre a sec.", scanWith(desk, at(x, 60, -1), water));
        List<Object> hole = new ArrayList<>();
        // Air from 15 up to 57 in the first row joins the basin's 58 to 63, leaving 49 empty
        // blocks, more than the 48 searched.
        for (int y = 15; y <= 57; y++) { hole.add(at(x, y, -1)); hole.add(air); }
        assertEquals("Fond du bassin introuvable (plus de 48 blocs de vide).", scanWith(desk, hole.toArray()));
        assertEquals("Bassin trop peu profond : il faut au moins 3 blocs entre le fond et le quai.", scanWith(desk, at(x, 61, -1), stone));
        assertEquals("Le bout du bassin (" + x + " 58 -35) doit etre ferme par des blocs de porte-caisson.", scanWith(desk, at(x, 58, -35), stone));
        // A gate block in row 4 reads as the basin's end.
        assertEquals("Bassin trop court.", scanWith(desk, at(x, 58, -4), gate));
        List<Object> wall = new ArrayList<>();
        // Stone in place of the gate row's back (z -36), from 58 to 62, leaves no water behind the
        // gate.
        for (int y = 58; y <= 62; y++) { wall.add(at(x, y, -36)); wall.add(stone); }
        assertEquals("Il faut de l'eau derriere la porte-caisson (" + x + " 58 -36).", scanWith(desk, wall.toArray()));
        assertEquals("La porte-caisson doit couvrir toute la largeur du bassin, du fond jusqu'au niveau de l'eau (trou en "
                + (x + 3) + " 60 -35).", scanWith(desk, at(x + 3, 60, -35), air));
        assertEquals("Le fond du bassin doit etre plein et plat (trou en " + (x + 2) + " 57 -10).", scanWith(desk, at(x + 2, 57, -10), air));
        assertEquals("Il reste de l'eau dans le bassin (" + (x - 1) + " 59 -20).", scanWith(desk, at(x - 1, 59, -20), water));
        assertEquals("Le bassin doit etre un rectangle vide (bloc genant en " + (x - 1) + " 59 -20).", scanWith(desk, at(x - 1, 59, -20), stone));
        // The same obstacle is accepted by the launch scan, which skips the dry check.
        L.setBlockAndUpdate(at(x - 1, 59, -20), Blocks.STONE.defaultBlockState()); // launch scans without the dry check
        assertNotNull(Basin.scan(L, desk, Direction.NORTH, false).basin());
        L.setBlockAndUpdate(at(x - 1, 59, -20), Blocks.AIR.defaultBlockState());
        int max = NavalConfig.DOCK_MAX_LENGTH.get();
        // With a limit of 16, the 34-row basin has no end within reach.
        NavalConfig.DOCK_MAX_LENGTH.set(16);
        try {
            assertEquals("Bout du bassin introuvable (bassin de plus de 16 blocs).", scanWith(desk));
        } finally {
            NavalConfig.DOCK_MAX_LENGTH.set(max);
        }
        // fit: two blocks of margin each way, and the ship's depth of water
        b = new Basin(BlockPos.ZERO, Direction.NORTH, 10, -3, 3, 57, 63, 62, 11, 1);
        // A basin 10 long and 7 wide (-3 to 3). The required sizes in these messages match each
        // dimension plus 2, rounded up: 8.1 → 11 > 10 and 5.2 → 8 > 7, while 7.3 → 10 and 5 → 7
        // fit.
        assertNull(b.fits(new DockShips.Dims(7.3f, 5f, 4f, -0.5f, -1f)));
        assertEquals("Bassin trop petit : 10 x 7 blocs, il faut au moins 11 x 7.", b.fits(new DockShips.Dims(8.1f, 5f, 4f, -0.5f, -1f)).getString());
        assertEquals("Bassin trop petit : 10 x 7 blocs, il faut au moins 10 x 8.", b.fits(new DockShips.Dims(8f, 5.2f, 4f, -0.5f, -1f)).getString());
        assertEquals("Pas assez de profondeur d'eau : 5 blocs au-dessus du fond, il en faut 6.",
                b.fits(new DockShips.Dims(8f, 5f, 4f, -3f, -2f)).getString());
    }

    @Test
    void refundRoundsDownWhenTheDeskBreaksMidBuild() {
        int x = Sea.patch();
        BlockPos desk = basin(x, 0);
        ServerPlayer p = Sea.player("Refunded", x + 0.5, 64, 1.5);
        DryDockBlockEntity be = place(desk, p);
        // select returns true for a known ship id.
        assertTrue(be.select("paxnaval:peniche"));
        int pct = NavalConfig.DOCK_REFUND.get();
        try {
            // 33 % rounded down: 48 × 0.33 = 15.84 → 15 and 16 × 0.33 = 5.28 → 5.
            NavalConfig.DOCK_REFUND.set(33); // 48 -> 15, 16 -> 5
            p.getInventory().add(new ItemStack(Items.OAK_PLANKS, 48));
            p.getInventory().add(new ItemStack(Items.IRON_INGOT, 16));
            // The coal is not a build material, so it stays in the stock and drops whole.
            be.items.setItem(5, new ItemStack(Items.COAL, 3));
            // Action 3 starts the build, taking the materials from the inventory.
            be.action(p, 3);
            assertEquals(BUILDING, be.state());
            L.destroyBlock(desk, true);
        } finally {
            NavalConfig.DOCK_REFUND.set(pct);
        }
        assertEquals(List.of(15, 5, 3), List.of(dropped(desk, Items.OAK_PLANKS), dropped(desk, Items.IRON_INGOT), dropped(desk, Items.COAL)));
    }

    /**
     * Fixed width and draft values, so only the length changes the formula's minutes.
     */
    static int minutes(float len) { return DockShips.minutes("paxnaval:x", new DockShips.Dims(len, 5f, 4f, -0.5f, -1f)); }

    @Test
    void buildTimeFollowsFormulaBoundsOverridesAndCreativeSeconds() {
        var overrides = NavalConfig.DOCK_OVERRIDES.get();
        int secs = NavalConfig.DOCK_CREATIVE_SECONDS.get(), percent = NavalConfig.DOCK_TIME_PERCENT.get();
        try {
            // ships.json's own minutes scaled by timePercent: the péniche's 240 min at 50 %
            NavalConfig.DOCK_TIME_PERCENT.set(50);
            // 240 min × 50 % = 120 min, at 1200 ticks a minute (20 × 60).
            assertEquals(120 * 1200, DockShips.durationTicks("paxnaval:peniche", DockShips.dims(Sea.HOST.server, "paxnaval:peniche"), false));
            // 551 min for 40 blocks, proportional, kept within 5..900
            assertEquals(List.of(276, 900, 5), List.of(minutes(20f), minutes(80f), minutes(0.2f)));
            DockShips.Dims d = new DockShips.Dims(20f, 5f, 4f, -0.5f, -1f);
            NavalConfig.DOCK_OVERRIDES.set(List.of("paxnaval:x=abc", "paxnaval:x = 2", "paxnaval:x=99", "paxnaval:y=-3", "paxnaval:z=2000000"));
            // "abc" is skipped, and the spaces around "=" still parse, so 2 wins over the later
            // 99.
            assertEquals(2, DockShips.minutes("paxnaval:x", d)); // first valid entry, not bounded
            // A negative override reads as 0.
            assertEquals(0, DockShips.minutes("paxnaval:y", d));
            assertEquals(2400, DockShips.durationTicks("paxnaval:x", d, false));
            // 2000000 min × 1200 exceeds the int range, and the result is capped at this value
            // instead.
            assertEquals(1073741823, DockShips.durationTicks("paxnaval:z", d, false));
            assertEquals(600, DockShips.durationTicks("paxnaval:x", d, true)); // 30 s by default
            NavalConfig.DOCK_CREATIVE_SECONDS.set(0);
            // Zero creative seconds still gives 20 ticks.
            assertEquals(20, DockShips.durationTicks("paxnaval:x", d, true));
            NavalConfig.DOCK_CREATIVE_SECONDS.set(-1);
            // A negative value turns the creative time off: the normal 2 minutes, 2400 ticks.
            assertEquals(2400, DockShips.durationTicks("paxnaval:x", d, true));
        } finally {
            NavalConfig.DOCK_OVERRIDES.set(overrides);
            NavalConfig.DOCK_CREATIVE_SECONDS.set(secs);
            NavalConfig.DOCK_TIME_PERCENT.set(percent);
        }
    }

    static MultiBufferSource.BufferSource buf;

    /** Renders the desk with its registered renderer (camera at the desk) into a fresh buf; returns the screen's texts. */
    static List<String> render(DryDockBlockEntity be) {
        // Fresh buffers and cleared font and block recorders, so the lists show only this render.
        buf = new MultiBufferSource.BufferSource();
        Minecraft mc = Minecraft.getInstance();
        mc.font.drawn.clear();
        mc.getBlockRenderer().rendered.clear();
        // The camera is placed at the desk for the renderer's view.
        mc.gameRenderer.getMainCamera().setPosition(Vec3.atLowerCornerOf(be.getBlockPos()));
        var r = mc.getBlockEntityRenderDispatcher().getRenderer(ModBlocks.DRY_DOCK_BE.get());
        r.render(be, 0f, new PoseStack(), buf, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        return mc.font.drawn.stream().map(Font.Drawn::text).toList();
    }

    /** Colours of the screen's quads: frame, track, bar (if any), three LEDs. */
    static List<Integer> quads() {
        List<Integer> out = new ArrayList<>();
        var v = buf.vertices(RenderType.textBackground());
        // Every fourth vertex gives one colour per quad, in drawing order.
        for (int k = 0; k < v.size(); k += 4) out.add(v.get(k).color);
        return out;
    }

    @Test
    void rendererShowsEachStateAndTheYardWhileBuilding() {
        int x = Sea.patch();
        BlockPos desk = basin(x, 0);
        ServerPlayer p = Sea.player("Watcher", x + 0.5, 64, 1.5);
        p.setGameMode(GameType.CREATIVE);
        DryDockBlockEntity be = place(desk, p);
        Minecraft mc = Minecraft.getInstance();
        var old = mc.player;
        mc.player = new LocalPlayer(L, p.getGameProfile());
        mc.player.setPos(x, 64, 0);
        try {
            // Idle: the basin name cut to fit, then the ready state.
            assertEquals(List.of("BASSIN LI..", "PRET"), render(be)); // stand-in font: 6 px a letter
            be.select("paxnaval:peniche");
            be.action(p, 3);
            Sea.tick(300);
            // 300 of the 600 creative ticks: 50 % with 15 s left.
            assertEquals(List.of("PENICHE", "50 %", "0:15"), render(be));
            // blue bar, then the red LED blinking (lit and dark by turns of 10 ticks), amber and green off
            Sea.tick((int) (20 - L.getGameTime() % 20));
            // Time is now a multiple of 20, so the red LED is in its lit half.
            render(be);
            // Skips frame and track: bar, then red, amber and green LEDs.
            assertEquals(List.of(0xFF3C8DDC, 0xFFFF3B30, 0xFF5A4A12, 0xFF1E4A26), quads().subList(2, 6));
            Sea.tick(10);
            render(be);
            // Ten ticks later, the red LED shows its dark colour.
            assertEquals(0xFF5A1E1A, quads().get(3));
            assertTrue(mc.getBlockRenderer().rendered.containsAll(List.of(Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState(),
                    Blocks.YELLOW_CONCRETE.defaultBlockState())), "keel and gantry");
            // The leash render type is drawn by the hull's entity renderer.
            assertTrue(buf.buffers.containsKey(RenderType.leash()), "the hull, through its entity renderer");

            int before = L.events.size(); // client effects: sparks at the cut
            // Forty client hook ticks, enough for the sparks to appear in the level's event list.
            for (int i = 0; i < 40; i++) DryDockClientHooks.tick(be);
            assertTrue(L.events.subList(before, L.events.size()).stream().anyMatch(e -> e.startsWith("particle minecraft:electric_spark")));

            // finishNow ends the build at once; the tick lets the state show.
            be.finishNow();
            Sea.tick(1);
            assertEquals(List.of("PENICHE", "TERMINE"), render(be));
            assertEquals(List.of(0xFF3CC85A, 0xFF5A1E1A, 0xFF5A4A12, 0xFF34C759), quads().subList(2, 6)); // green bar and LED

            // Action 5 launches: the basin fills a layer at a time.
            be.action(p, 5);
            Sea.tick(13); // 3 of 5 layers filled, the 4th next: the display counts the next one
            assertEquals(List.of("PENICHE", "EAU 80 %"), render(be));
            assertEquals(0xFFFFD60A, quads().get(4)); // frame, track, bar, then the LEDs: amber lit
            // Once afloat, the yard blocks are no longer drawn.
            tickUntil(() -> be.state() == FLOODED, 40);
            assertEquals(List.of("PENICHE", "A FLOT : SORTIE"), render(be));
            assertTrue(mc.getBlockRenderer().rendered.isEmpty(), "ship afloat: no yard");
            ships(be).forEach(VehicleEntity::discard);
            // Action 6 drains; the removed ship lets it start.
            be.action(p, 6);
            Sea.tick(7); // 3 of 5 layers pumped out (one every 3 ticks)
            // Draining shows the label twice and the share pumped out: 3 of 5 layers, 60 %.
            assertEquals(List.of("VIDANGE", "VIDANGE", "60 %"), render(be));
            assertEquals(0xFFFFD60A, quads().get(4));
        } finally {
            mc.player = old;
        }
    }

    /** No Mixin runtime here: the guard is checked as the loader finds it, from the mods.toml to the target method. */
    @Test
    void assemblyGuardIsDeclaredOnTheTargetMethodItNames() throws Exception {
        ClassLoader cl = DryDockTest.class.getClassLoader();
        // The mods file must list the mixin config by this exact name.
        assertTrue(text(cl, "META-INF/neoforge.mods.toml").contains("[[mixins]]\nconfig = \"paxnaval.mixins.json\""));
        var cfg = com.google.gson.JsonParser.parseString(text(cl, "paxnaval.mixins.json")).getAsJsonObject();
        // The config lists exactly one class.
        assertEquals("[\"VehicleAssemblingMenuMixin\"]", cfg.get("mixins").toString());
        String mixin = cfg.get("package").getAsString().replace('.', '/') + "/VehicleAssemblingMenuMixin.class";
        // ISO-8859-1 maps each byte to one char, so the class file can be searched for the
        // target's internal name "L...;" and the method name.
        String bytes = new String(Objects.requireNonNull(cl.getResourceAsStream(mixin)).readAllBytes(), StandardCharsets.ISO_8859_1);
        // the class file's @Mixin target and @Inject method, then that method and the recipe lookup on the target
        assertTrue(bytes.contains("L" + VehicleAssemblingMenu.class.getName().replace('.', '/') + ";") && bytes.contains("assembleVehicle"));
    }

    static String text(ClassLoader cl, String path) throws Exception {
        // A missing resource fails with its path in the message.
        return new String(Objects.requireNonNull(cl.getResourceAsStream(path), path).readAllBytes(), StandardCharsets.UTF_8);
    }
}
