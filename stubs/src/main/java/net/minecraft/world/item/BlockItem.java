// Stand-in for Minecraft's BlockItem: the item form of a block, placing it.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;
    public BlockItem(Block block, Properties p) { super(p); this.block = block; }
    public Block getBlock() { return block; }
    @Override public String getDescriptionId() { return block.getDescriptionId(); }
    /** Puts the block's placement state at the clicked cell; one item used unless creative. */
    public InteractionResult place(BlockPlaceContext c) {
        BlockState s = block.getStateForPlacement(c);
        if (s == null || !c.getLevel().setBlock(c.getClickedPos(), s, 11)) return InteractionResult.FAIL;
        if (c.getPlayer() == null || !c.getPlayer().isCreative()) c.getItemInHand().shrink(1);
        return InteractionResult.sidedSuccess(c.getLevel().isClientSide);
    }
}
