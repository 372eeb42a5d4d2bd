// Stand-in for Minecraft's MinecraftServer: an overworld (open sea), commands, players, recipes, data resources;
// tick() ticks every level between the server tick events and keeps a rolling mean of tick times.
package net.minecraft.server;

import java.util.*;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList(this);
    private final RecipeManager recipes = new RecipeManager();
    private final ResourceManager resources = new ResourceManager("data");
    private final ReloadableServerRegistries.Holder reloadable = new ReloadableServerRegistries.Holder();
    private final long[] tickTimes = new long[100];
    private int tickCount;

    /**
     * Creates only the overworld, while a real server also loads the Nether and the End.
     */
    public MinecraftServer() { levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD)); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public RecipeManager getRecipeManager() { return recipes; }
    public ResourceManager getResourceManager() { return resources; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadable; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public int getTickCount() { return tickCount; }

    /** Puts the player in the overworld and the player list. */
    public void addPlayer(ServerPlayer p) { playerList.add(p); overworld().addFreshEntity(p); }

    public void tickServer() { tick(); }
    /**
     * Only posts the tick events and ticks the levels, while Minecraft's server tick also ticks
     * connections and autosaves.
     */
    public void tick() {
        long t0 = System.nanoTime();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel l : List.copyOf(levels.values())) l.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        tickTimes[tickCount % tickTimes.length] = System.nanoTime() - t0;
    }
    /** Mean duration of the last (up to 100) ticks. */
    public long getAverageTickTimeNanos() {
        int n = Math.min(tickCount, tickTimes.length);
        if (n == 0) return 0;
        long sum = 0;
        for (long t : tickTimes) sum += t;
        return sum / n;
    }
}
