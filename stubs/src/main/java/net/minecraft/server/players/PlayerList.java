// Stand-in for Minecraft's PlayerList: the players connected to a server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }
    public MinecraftServer getServer() { return server; }
    /**
     * Prunes removed players on each call, which Minecraft's getPlayers does not do.
     */
    public List<ServerPlayer> getPlayers() { players.removeIf(ServerPlayer::isRemoved); return players; }
    public ServerPlayer getPlayer(UUID id) { for (ServerPlayer p : getPlayers()) if (p.getUUID().equals(id)) return p; return null; }
    public void add(ServerPlayer p) { if (!players.contains(p)) players.add(p); }
}
