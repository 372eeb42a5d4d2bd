// Stand-in for Minecraft's Block: a block type with its state definition and default state.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour {
    public static final int UPDATE_CLIENTS = 2, UPDATE_ALL = 3;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties p) {
        super(p);
        StateDefinition.Builder<Block, BlockState> b = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(b);
        stateDefinition = b.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    /**
     * Unlike Minecraft, whose simple codec reads and writes the block's properties, this one
     * writes nothing and decodes to a new block built from default Properties.
     */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) { return MapCodec.unit((Supplier<B>) () -> factory.apply(BlockBehaviour.Properties.of())); }
    protected MapCodec<? extends Block> codec() { return simpleCodec(Block::new); }
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {}
    protected final void registerDefaultState(BlockState s) { defaultState = s; }
    public final BlockState defaultBlockState() { return defaultState; }
    public BlockState getStateForPlacement(BlockPlaceContext ctx) { return defaultBlockState(); }
    public ResourceLocation getId() { return BuiltInRegistries.BLOCK.getKey(this); }
    public String getDescriptionId() { ResourceLocation id = getId(); return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath(); }
    @Override public String toString() { ResourceLocation id = getId(); return "Block{" + (id == null ? "?" : id) + "}"; }
}
