// Stand-in for NeoForge's PayloadRegistrar: records each payload type's codec and handler per direction.
package net.neoforged.neoforge.network.registration;

import java.util.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** A registered payload: its version, wire codec and handler. */
    public record Entry<T extends CustomPacketPayload>(String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}
    /**
     * Only server-bound payloads are kept here, in one static map, whereas NeoForge's registrar
     * also has playToClient and playBidirectional.
     */
    public static final Map<CustomPacketPayload.Type<?>, Entry<?>> TO_SERVER = new HashMap<>();
    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return put(TO_SERVER, type, new Entry<>(version, codec, handler));
    }
    private PayloadRegistrar put(Map<CustomPacketPayload.Type<?>, Entry<?>> map, CustomPacketPayload.Type<?> type, Entry<?> e) {
        map.put(type, e);
        return this;
    }
}
