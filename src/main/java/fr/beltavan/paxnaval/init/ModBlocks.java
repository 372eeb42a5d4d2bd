/*
 * Declares four deferred registers for the paxnaval namespace and fills them with the dry dock and
 * dock gate blocks, their block items, the dry dock's block entity type and its menu type. Each
 * entry is a holder whose value exists only after its register has been attached to the mod event
 * bus and the matching registry event has fired, so get() must not be called while the class
 * loads. The block entity supplier reads DRY_DOCK.get() inside its lambda, which works because
 * blocks are registered before block entity types.
 */
package fr.beltavan.paxnaval.init;

import fr.beltavan.paxnaval.drydock.DryDockBlock;
import fr.beltavan.paxnaval.drydock.DryDockBlockEntity;
import fr.beltavan.paxnaval.drydock.DryDockMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registres PaxNaval des blocs, items, block entities et menus,
 * tous via {@code DeferredRegister}.
 */
public final class ModBlocks {

    private ModBlocks() {}

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("paxnaval");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("paxnaval");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "paxnaval");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "paxnaval");

    // --- Bassin de radoub ---
    public static final DeferredBlock<DryDockBlock> DRY_DOCK = BLOCKS.registerBlock("dry_dock",
            DryDockBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(5.0f, 1200.0f)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops());
    /**
     * Same hardness and blast resistance as the dry dock, but a plain Block with no block entity
     * or menu.
     */
    public static final DeferredBlock<Block> DOCK_GATE = BLOCKS.registerBlock("dock_gate", Block::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY)
                    .strength(5.0f, 1200.0f)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .requiresCorrectToolForDrops());

    /**
     * Each block item takes its registry name from its block holder, so the items are registered
     * as dry_dock and dock_gate with default item properties.
     */
    public static final DeferredItem<BlockItem> DRY_DOCK_ITEM =
            ITEMS.registerSimpleBlockItem(DRY_DOCK, new Item.Properties());
    public static final DeferredItem<BlockItem> DOCK_GATE_ITEM =
            ITEMS.registerSimpleBlockItem(DOCK_GATE, new Item.Properties());

    /**
     * Only DRY_DOCK blocks may host this block entity; build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DryDockBlockEntity>>
            DRY_DOCK_BE = BLOCK_ENTITIES.register("dry_dock",
                    () -> BlockEntityType.Builder.of(DryDockBlockEntity::new, DRY_DOCK.get())
                            .build(null));

    /**
     * The client factory reads exactly one BlockPos from the opening packet, so the server side
     * must write the dry dock's position, with nothing before it, whenever it opens this menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DryDockMenu>>
            DRY_DOCK_MENU = MENUS.register("dry_dock",
                    () -> IMenuTypeExtension.create((id, inv, buf) ->
                            new DryDockMenu(id, inv, buf.readBlockPos())));
}
