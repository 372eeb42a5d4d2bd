// Stand-in for Minecraft's LevelRenderer: only the packed light at a position, from the blocks above it
// (air lets sky light through, each fluid block dims it by one, any other block shuts it out; no block light).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelRenderer {
    private static final int TOP = 320;

    public static int getLightColor(Level level, BlockPos pos) {
        int sky = 15;
        for (int y = pos.getY() + 1; y < TOP && sky > 0; y++) {
            BlockState s = level.getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            if (s.isAir()) continue;
            sky = s.getFluidState().isEmpty() ? 0 : sky - 1;
        }
        return LightTexture.pack(0, sky);
    }
}
