package fr.beltavan.paxnaval;

import fr.beltavan.paxnaval.network.FireMissionPayload;
import fr.beltavan.paxnaval.network.LandingCraftActionPayload;
import host.ExampleHost;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/** Test support: the booted host, a free patch of open sea per test, players, and the key payloads. */
public final class Sea {
    public static final ExampleHost HOST = ExampleHost.boot();
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    /** Centre x of a fresh patch of sea, 1000 blocks from any other. */
    public static final int patch() { return 1000 * NEXT.getAndIncrement(); }

    public static ServerLevel level() { return HOST.server.overworld(); }

    public static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T e = type.create(level());
        e.setPos(x, y, z);
        level().addFreshEntity(e);
        return e;
    }

    public static ServerPlayer player(String name, double x, double y, double z) {
        ServerPlayer p = new ServerPlayer(HOST.server, level(), name);
        p.setPos(x, y, z);
        HOST.server.addPlayer(p);
        return p;
    }

    /** A player seated on the ship (seats fill in order: the first to board drives). */
    public static ServerPlayer aboard(Entity ship, String name) {
        ServerPlayer p = player(name, ship.getX(), ship.getY() + 1, ship.getZ());
        if (!p.startRiding(ship)) throw new IllegalStateException(name + " could not board " + ship);
        return p;
    }

    /** The key payload, as a client's key press sends it, from this player. */
    public static void act(ServerPlayer p, int action) {
        PacketDistributor.serverPlayer = p;
        PacketDistributor.sendToServer(new LandingCraftActionPayload(action));
    }

    public static void fire(ServerPlayer p, FireMissionPayload order) {
        PacketDistributor.serverPlayer = p;
        PacketDistributor.sendToServer(order);
    }

    public static void tick(int n) { HOST.tick(n); }

    /** Last action-bar text the player was shown ("" when none). */
    public static String bar(Player p) { return last(p.actionBar); }

    public static String chat(Player p) { return last(p.chat); }

    private static String last(List<Component> l) { return l.isEmpty() ? "" : l.get(l.size() - 1).getString(); }

    private Sea() {}
}
