// Stand-in for Minecraft's FriendlyByteBuf: a heap byte buffer (starting with a copy of the source's readable bytes) plus game-value helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(UnpooledByteBufAllocator.DEFAULT, Math.max(64, source.readableBytes()), Integer.MAX_VALUE);
        writeBytes(source, source.readerIndex(), source.readableBytes());
    }
    public FriendlyByteBuf writeBlockPos(BlockPos p) { writeLong(p.asLong()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
    public FriendlyByteBuf writeVarInt(int v) { ByteBufCodecs.writeVarInt(this, v); return this; }
    public int readVarInt() { return ByteBufCodecs.readVarInt(this); }
}
