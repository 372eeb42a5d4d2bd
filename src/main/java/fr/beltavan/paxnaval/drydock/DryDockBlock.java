/*
 * Dockside desk block that faces the way the placing player looks and holds a DryDockBlockEntity.
 * Using it by hand opens that entity's menu on the server, and replacing it with another block
 * drops the entity's contents. Ticking is split by side: the client only drives the renderer hook,
 * while the server runs the yard logic.
 */
package fr.beltavan.paxnaval.drydock;

import com.mojang.serialization.MapCodec;

import fr.beltavan.paxnaval.init.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** Le bureau sur le quai : ouvre l'interface de la cale sèche. */
public class DryDockBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * Codec required by HorizontalDirectionalBlock, rebuilding the block from its properties.
     */
    public static final MapCodec<DryDockBlock> CODEC = simpleCodec(DryDockBlock::new);

    public DryDockBlock(BlockBehaviour.Properties p) {
        super(p);
        // FACING starts north; getStateForPlacement replaces it when the block is placed.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // FACING has to be registered here, otherwise setting it in the default or placed state
        // fails.
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Orienté dans la direction où regarde le joueur au placement.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState st) {
        return new DryDockBlockEntity(pos, st);
    }

    /** Côté client : animation du rendu ; côté serveur : logique du chantier. */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level lv, BlockState st, BlockEntityType<T> type) {
        // Only the dry dock block entity type gets a ticker; any other type gets none.
        if (type != ModBlocks.DRY_DOCK_BE.get()) return null;
        return lv.isClientSide
                ? (l, p, s, be) -> DryDockClientHooks.tick((DryDockBlockEntity) be)
                : (l, p, s, be) -> DryDockBlockEntity.serverTick(l, p, s, (DryDockBlockEntity) be);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState st, Level lv, BlockPos pos, Player player, BlockHitResult hit) {
        if (!lv.isClientSide && player instanceof ServerPlayer sp
                && lv.getBlockEntity(pos) instanceof DryDockBlockEntity be) {
            // Passing pos lets the client-side menu find the same block entity.
            sp.openMenu(be, pos);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the interaction
        // stops here on both sides.
        return InteractionResult.sidedSuccess(lv.isClientSide);
    }

    /** Casse le bureau : lâche son contenu. */
    @Override
    protected void onRemove(BlockState st, Level lv, BlockPos pos, BlockState newState, boolean moved) {
        // This runs only when the block itself changes; a state-only change such as a new FACING
        // keeps the contents in place.
        if (!st.is(newState.getBlock()) && lv.getBlockEntity(pos) instanceof DryDockBlockEntity be) {
            be.dropAll(lv);
        }
        super.onRemove(st, lv, pos, newState, moved);
    }
}
