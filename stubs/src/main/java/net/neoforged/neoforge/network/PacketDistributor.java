// Stand-in for NeoForge's PacketDistributor: client and server share this process, so sending a payload
// writes it with its codec, reads it back and calls the handler registered for the other side.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}
    /** The server-side player that client payloads come from (set by the host). */
    public static ServerPlayer serverPlayer;

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        deliver(PayloadRegistrar.TO_SERVER, payload, serverPlayer);
        for (CustomPacketPayload p : more) deliver(PayloadRegistrar.TO_SERVER, p, serverPlayer);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Entry<?>> map, T payload, Player player) {
        PayloadRegistrar.Entry<T> e = (PayloadRegistrar.Entry<T>) map.get(payload.type());
        if (e == null) throw new IllegalStateException("No handler registered for payload " + payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), null);
        e.codec().encode(buf, payload);
        T received = e.codec().decode(buf);
        e.handler().handle(received, () -> player);
    }
}
