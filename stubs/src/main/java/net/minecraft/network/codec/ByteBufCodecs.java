// Stand-in for Minecraft's ByteBufCodecs: codecs for plain values on a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    /** LEB128-style variable-length int: 7 bits per byte, high bit = more. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);

    public static void writeVarInt(ByteBuf buf, int v) {
        while ((v & ~0x7F) != 0) { buf.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        buf.writeByte(v);
    }
    public static int readVarInt(ByteBuf buf) {
        int v = 0, shift = 0; byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = buf.readByte(); v |= (b & 0x7F) << shift; shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }
}
