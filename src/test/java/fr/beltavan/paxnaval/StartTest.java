/*
 * Tests that boot the example host once, shared by every test through HOST, and then check the
 * mod's registrations, the order of its creative tab, and the output and permission checks of its
 * /peche, /paxnaval and /paxdock commands. Commands run either through HOST.command or through the
 * server dispatcher with a CommandSourceStack built here. Their messages are collected into lists
 * of Components, which text joins for the assertions.
 */
package fr.beltavan.paxnaval;

import static org.junit.jupiter.api.Assertions.*;

import fr.beltavan.paxnaval.fishing.FishingStocks;
import fr.beltavan.paxnaval.init.ModBlocks;
import fr.beltavan.paxnaval.init.ModEntities;
import fr.beltavan.paxnaval.init.ModTabs;
import host.ExampleHost;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Jobs 1 to 5: the mod loads on the host example, its creative tab and its console commands. */
class StartTest {
    /**
     * Booted in the static initializer, so the host exists before any test in the class runs and
     * every test reuses it.
     */
    static final ExampleHost HOST = ExampleHost.boot();

    /**
     * Collects each message the command sends, in the order it was sent.
     */
    static List<Component> run(String line) {
        List<Component> out = new ArrayList<>();
        HOST.command(line, out::add);
        return out;
    }

    static String text(List<Component> out) {
        return String.join("\n", out.stream().map(Component::getString).toList());
    }

    @Test
    void modLoadsWithRegistriesKeysAndCommands() {
        assertEquals(ModEntities.FRIGATE.get(), BuiltInRegistries.ENTITY_TYPE.get(PaxNaval.loc("frigate")));
        assertNotNull(BuiltInRegistries.BLOCK.get(PaxNaval.loc("dock_gate")));
        assertNotNull(ModBlocks.DRY_DOCK_MENU.get());
        assertEquals(5, HOST.keys.mappings.size());
        var root = HOST.server.getCommands().getDispatcher().getRoot();
        for (String c : List.of("peche", "paxnaval", "paxdock")) assertNotNull(root.getChild(c), c);
        // Besides the three roots, the fret subcommand must exist under /paxnaval.
        assertNotNull(root.getChild("paxnaval").getChild("fret"), "Territoires present: /paxnaval fret");
    }

    @Test
    void creativeTabListsDockBlocksThenVessels() {
        // Items go through id below, so container items show the vehicle they place; the expected
        // list fixes the order, with the dock blocks first and then the vessels.
        List<String> ids = ModTabs.NAVAL.get().getDisplayItems().stream().map(StartTest::id).toList();
        assertEquals(List.of("paxnaval:dry_dock", "paxnaval:dock_gate", "paxnaval:peniche", "paxnaval:cargo_ship",
                "paxnaval:lcu", "paxnaval:interceptor", "paxnaval:patrol_boat", "paxnaval:corvette",
                "paxnaval:frigate", "paxnaval:submarine"), ids);
    }

    static String id(ItemStack s) {
        // A ContainerBlockItem is named by its entityType key rather than its own item id, so a
        // vessel item appears as, for example, paxnaval:frigate; any other item uses its registry
        // key.
        if (s.getItem() instanceof com.atsuishio.superbwarfare.item.container.ContainerBlockItem c)
            return EntityType.getKey(c.entityType).toString();
        return BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
    }

    @Test
    void pecheShowsDepletedZone() {
        ServerLevel level = HOST.server.overworld();
        // The zone one step east of the player's zone is depleted by 0.9, while the player's own
        // zone is left untouched.
        int zx = FishingStocks.zoneOf(HOST.player.getX()) + 1, zz = FishingStocks.zoneOf(HOST.player.getZ());
        FishingStocks.get(level).deplete(level, zx, zz, 0.9f);
        List<Component> out = run("/peche");
        assertEquals(8, out.size(), text(out));
        assertTrue(out.get(0).getString().startsWith("=== Stocks de poisson"));
        Component middle = out.get(3);
        assertEquals("◆ ", middle.getSiblings().get(3).getString());
        assertEquals(ChatFormatting.RED, middle.getSiblings().get(4).getStyle().getColor());
        assertEquals(ChatFormatting.GREEN, middle.getSiblings().get(2).getStyle().getColor());
        assertTrue(out.get(6).getString().startsWith("Ici : 100 % — abondante"), text(out));
    }

    @Test
    void perfCountsShipsByTypeAndNeedsPermission() {
        ServerLevel level = HOST.server.overworld();
        List<Component> out = new ArrayList<>();
        // The count before spawning is kept because ships may already be loaded; only the rise of
        // 3 is checked.
        int before = HOST.server.getCommands().performPrefixedCommand(source(4, out), "/paxnaval perf");
        String was = text(out);
        List<Entity> ships = new ArrayList<>();
        for (EntityType<?> t : List.of(ModEntities.FRIGATE.get(), ModEntities.FRIGATE.get(), ModEntities.TRAWLER.get())) {
            Entity e = t.create(level);
            e.setPos(Sea.patch(), 62, 200);
            level.addFreshEntity(e);
            ships.add(e);
        }
        out.clear();
        int n = HOST.server.getCommands().performPrefixedCommand(source(4, out), "/paxnaval perf");
        assertEquals(before + 3, n);
        // The return value n is the ship count printed in the line, followed by the per-type
        // counts in braces.
        assertTrue(text(out).matches("\\[Pax Naval\\] tick moyen [0-9.,]+ ms \\(budget 50 ms, [0-9]+ %\\) ; "
                + n + " navire\\(s\\) charge\\(s\\) \\{.*\\}"), text(out));
        // Per-type counts are compared with the earlier report, so they must rise by exactly the
        // ships spawned: two frigates and one trawler.
        assertEquals(count(was, "frigate") + 2, count(text(out), "frigate"));
        assertEquals(count(was, "trawler") + 1, count(text(out), "trawler"));
        out.clear();
        // At permission level 1 the command fails with 0 and prints no report.
        assertEquals(0, HOST.server.getCommands().performPrefixedCommand(source(1, out), "/paxnaval perf"));
        assertFalse(text(out).contains("[Pax Naval]"), text(out));
        ships.forEach(Entity::discard);
        HOST.tick(1);
    }

    static int count(String perf, String type) {
        // Reads the number after type= where the entry follows { or a space; a type that is not
        // listed counts as 0, and in {frigate=2, trawler=1} the frigate count is 2.
        var m = java.util.regex.Pattern.compile("[{ ]" + type + "=(\\d+)").matcher(perf);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    static CommandSourceStack source(int permission, List<Component> out) {
        // The source stands at the player's position, acts as the player with the given permission
        // level, and sends its feedback to out.
        return new CommandSourceStack(HOST.server, HOST.server.overworld(), HOST.player.position(), HOST.player,
                permission, out::add);
    }

    @Test
    void paxdockErrors() {
        // With no dry dock block at 40 70 40 the command is refused; after one is placed at 40 70
        // 41, an unknown action and an unknown recipe each give their own message, and the block
        // is then removed.
        assertEquals("Pas de bureau de cale seche ici.", text(run("/paxdock 40 70 40 status")));
        BlockPos pos = new BlockPos(40, 70, 41);
        HOST.server.overworld().setBlock(pos, ModBlocks.DRY_DOCK.get().defaultBlockState(), 3);
        assertEquals("Action inconnue : bogus", text(run("/paxdock 40 70 41 bogus")));
        assertTrue(text(run("/paxdock 40 70 41 select paxnaval:nothing")).startsWith("Recette inconnue"));
        HOST.server.overworld().removeBlock(pos, false);
    }
}
