// Stand-in for Minecraft's ServerLevel: a server-side Level of a MinecraftServer, with its saved data,
// its players, particle sending (recorded) and spawning with passengers.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { super(dimension, false); this.server = server; }

    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    @Override public List<ServerPlayer> players() { List<ServerPlayer> out = new ArrayList<>(); for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p); return out; }
    /** Entities tick within the simulation distance (10 chunks, square) of a player. */
    public boolean isPositionEntityTicking(BlockPos p) {
        for (ServerPlayer pl : players()) if (Math.max(Math.abs((pl.getBlockX() >> 4) - (p.getX() >> 4)), Math.abs((pl.getBlockZ() >> 4) - (p.getZ() >> 4))) <= 10) return true;
        return false;
    }

    /** Adds the entity and, after it, every passenger (recursively); false if it is already here or refused. */
    public boolean tryAddFreshEntityWithPassengers(Entity e) {
        if (getEntity(e.getUUID()) != null || !addFreshEntity(e)) return false;
        for (Entity p : e.getPassengers()) tryAddFreshEntityWithPassengers(p);
        return true;
    }
    public <T extends ParticleOptions> int sendParticles(T o, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        record("particle " + particleId(o), x, y, z);
        return 1;
    }
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer to, T o, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        record("particle " + particleId(o), x, y, z);
        return true;
    }
}
