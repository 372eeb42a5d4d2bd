// Stand-in for Minecraft's BlockPlaceContext: who places a block where, and which way they face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockPos pos;

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockPos pos) {
        this.level = level; this.player = player; this.hand = hand; this.stack = stack; this.pos = pos;
    }
    public Level getLevel() { return level; }
    public Player getPlayer() { return player; }
    public ItemStack getItemInHand() { return stack; }
    public BlockPos getClickedPos() { return pos; }
    /** The horizontal direction the player looks towards (north when there is no player). */
    public Direction getHorizontalDirection() { return player == null ? Direction.NORTH : Direction.fromYRot(player.getYRot()); }
}
