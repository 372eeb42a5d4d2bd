// Stand-in for Minecraft's BlockBehaviour: a block's properties and the behaviour hooks blocks override.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties p) { this.properties = p; }
    public Properties properties() { return properties; }

    /**
     * Minecraft's base method always gives the empty fluid and liquid blocks override it; here any
     * block returns the state set through fluid(), else empty.
     */
    protected FluidState getFluidState(BlockState s) { return properties.fluid != null ? properties.fluid : Fluids.EMPTY.defaultFluidState(); }
    /**
     * Here a colliding block always collides as a full cube, whereas Minecraft uses the state's
     * own outline shape.
     */
    protected VoxelShape getCollisionShape(BlockState s, BlockGetter level, BlockPos pos) { return properties.hasCollision ? Shapes.block() : Shapes.empty(); }
    protected InteractionResult useWithoutItem(BlockState s, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }
    /** Called after the cell changed to another block: drops the old block entity. */
    protected void onRemove(BlockState s, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (s.hasBlockEntity() && !s.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    public static class Properties {
        public MapColor mapColor = MapColor.NONE;
        public float destroyTime, explosionResistance;
        public SoundType soundType = SoundType.STONE;
        public boolean hasCollision = true, isAir, replaceable, requiresCorrectToolForDrops;
        public FluidState fluid;

        public static Properties of() { return new Properties(); }
        public Properties mapColor(MapColor c) { mapColor = c; return this; }
        public Properties strength(float destroy, float resist) { destroyTime = destroy; explosionResistance = resist; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties sound(SoundType s) { soundType = s; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties noCollission() { hasCollision = false; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        /** Stand-in shortcut: the fluid the block holds (water plants, liquids). */
        public Properties fluid(FluidState f) { fluid = f; return this; }
    }
}
