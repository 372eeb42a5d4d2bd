// Stand-in for the game and NeoForge starting this mod (the host example): builds the mod bus, constructs the
// @Mod class, registers its @EventBusSubscriber classes, posts the registration events, loads the configs and
// resources, starts a server whose overworld is open sea with one operator player, and ticks it 20 times a
// second. main() runs each standard-input line starting with '/' as that player's command.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import fr.beltavan.paxnaval.PaxNaval;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ExampleHost {
    private static ExampleHost instance;

    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final ModContainer container = new ModContainer(PaxNaval.MODID);
    public final RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
    public MinecraftServer server;
    public ServerPlayer player;

    /** Boots the mod once per process (the registries and the game bus are global) and returns the host. */
    public static synchronized ExampleHost boot() {
        if (instance == null) instance = new ExampleHost().start();
        return instance;
    }

    private ExampleHost start() {
        // The dist is forced to client while a server runs in the same process, so the client-only
        // events below are always posted, whereas a NeoForge dedicated server runs with the server
        // dist and skips them.
        FMLEnvironment.dist = Dist.CLIENT;
        // Mods count as loaded only because their ids are added here; NeoForge fills its mod list
        // from the mod files it discovers.
        ModList.get().loaded.addAll(List.of(PaxNaval.MODID, "superbwarfare", "paxterritoires", "mts"));
        new fr.beltavan.territoires.Territoires();
        new PaxNaval(modBus, container);
        registerSubscribers();
        for (var key : RegisterEvent.ORDER) modBus.post(new RegisterEvent(key));
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.post(keys);
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new RegisterMenuScreensEvent());
        }
        for (ModConfig c : container.getConfigs()) c.getSpec().load();
        loadLanguage();

        server = new MinecraftServer();
        loadRecipes();
        ServerLifecycleHooks.setCurrentServer(server);
        player = new ServerPlayer(server, server.overworld(), "Operator");
        player.permissionLevel = 4;
        player.setPos(0.5, 63, 0.5);
        server.addPlayer(player);
        PacketDistributor.serverPlayer = player;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return this;
    }

    /** Registers every class of the mod annotated @EventBusSubscriber on the bus it names, for this dist. */
    private void registerSubscribers() {
        for (Class<?> c : modClasses()) {
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            if (s == null || !Arrays.asList(s.value()).contains(FMLEnvironment.dist)) continue;
            (s.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
    }

    private static List<Class<?>> modClasses() {
        String pkg = PaxNaval.class.getPackageName().replace('.', '/');
        try {
            URI uri = PaxNaval.class.getProtectionDomain().getCodeSource().getLocation().toURI();
            Path base = Path.of(uri);
            FileSystem jar = base.toString().endsWith(".jar") ? FileSystems.newFileSystem(base) : null;
            Path root = jar != null ? jar.getPath("/") : base;
            List<Class<?>> out = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root.resolve(pkg))) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    String rel = root.relativize(p).toString().replace(File.separatorChar, '/');
                    if (!rel.endsWith(".class")) continue;
                    out.add(Class.forName(rel.substring(0, rel.length() - 6).replace('/', '.'), false,
                            PaxNaval.class.getClassLoader()));
                }
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot scan the mod's classes", e);
        }
    }

    /** The mod's language file, read through the stand-in resource manager. */
    private static void loadLanguage() {
        Optional<Resource> lang = new ResourceManager("assets")
                .getResource(ResourceLocation.fromNamespaceAndPath(PaxNaval.MODID, "lang/en_us.json"));
        if (lang.isEmpty()) return;
        try (Reader r = lang.get().openAsReader()) {
            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
            o.entrySet().forEach(e -> Component.LANG.put(e.getKey(), e.getValue().getAsString()));
        } catch (Exception e) {
            throw new IllegalStateException("Bad language file", e);
        }
    }

    /** The mods' SuperbWarfare vehicle-assembling recipes (data/<ns>/recipe/*.json) into the server's recipe manager. */
    private void loadRecipes() {
        Objects.requireNonNull(net.minecraft.world.item.Items.AIR); // vanilla items exist before recipes name them
        server.getResourceManager().listResources("recipe", id -> id.getPath().endsWith(".json")).forEach((id, res) -> {
            try (Reader r = res.openAsReader()) {
                JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                // Only SuperbWarfare vehicle-assembling recipes are kept, and files of any other
                // type or with no type are skipped silently, whereas the game loads every recipe
                // type found in these folders.
                if (!o.has("type") || !o.get("type").getAsString().equals("superbwarfare:vehicle_assembling")) return;
                String name = id.getPath().substring("recipe/".length(), id.getPath().length() - ".json".length());
                server.getRecipeManager().add(com.atsuishio.superbwarfare.init.ModRecipes.VEHICLE_ASSEMBLING_TYPE.get(),
                        ResourceLocation.fromNamespaceAndPath(id.getNamespace(), name),
                        com.atsuishio.superbwarfare.recipe.vehicle.VehicleAssemblingRecipe.fromJson(o));
            } catch (Exception e) {
                throw new IllegalStateException("Bad recipe " + id, e);
            }
        });
    }

    /** Runs one console line as the operator's command; what the command sends back goes to {@code out}. */
    public int command(String line, Consumer<Component> out) {
        CommandSourceStack src = new CommandSourceStack(server, server.overworld(), player.position(), player,
                player.permissionLevel, out);
        return server.getCommands().performPrefixedCommand(src, line);
    }

    /** Advances the game by {@code n} ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = boot();
        System.out.println("[host] Pax Naval loaded; " + BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                .filter(k -> k.getNamespace().equals(PaxNaval.MODID)).count() + " entity types. Lines starting with / run as commands.");
        ScheduledExecutorService game = Executors.newSingleThreadScheduledExecutor();
        game.scheduleAtFixedRate(() -> host.tick(1), 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String cmd = line.trim();
            if (!cmd.startsWith("/")) continue;
            game.submit(() -> { host.command(cmd, c -> System.out.println(c.getString())); }).get();
        }
        game.shutdownNow();
    }
}
