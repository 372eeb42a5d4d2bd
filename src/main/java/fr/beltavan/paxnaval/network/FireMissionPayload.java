/*
 * Carries a fire order or a cease-fire from the client to the server. The codec writes the fields
 * in a fixed order and reads them back in that same order, so any change to one side must be made
 * on the other.
 */
package fr.beltavan.paxnaval.network;

import fr.beltavan.paxnaval.PaxNaval;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.NotNull;

// Ordre de tir au conseiller (canon ou torpilles).
public record FireMissionPayload(boolean cease, int weapon, int x, int y, int z, int rounds, int radius)
        implements CustomPacketPayload {

    public static final Type<FireMissionPayload> TYPE = new Type<>(PaxNaval.loc("fire_mission"));

    public static final StreamCodec<ByteBuf, FireMissionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.cease());
                // weapon, rounds and radius travel as single signed bytes, so only values from
                // -128 to 127 come back unchanged; for example, 200 is read back as -56.
                buf.writeByte(p.weapon());
                buf.writeInt(p.x());
                buf.writeInt(p.y());
                buf.writeInt(p.z());
                buf.writeByte(p.rounds());
                buf.writeByte(p.radius());
            },
            buf -> new FireMissionPayload(buf.readBoolean(), buf.readByte(), buf.readInt(),
                    buf.readInt(), buf.readInt(), buf.readByte(), buf.readByte()));

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
