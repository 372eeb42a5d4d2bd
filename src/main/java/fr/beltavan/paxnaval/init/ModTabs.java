/*
 * Builds the single paxnaval creative tab, filling it with the dry dock and dock gate items
 * followed by container items for eight ship types taken from ModEntities. Both icon and contents
 * are suppliers, evaluated only when the tab is displayed or rebuilt, by which time every holder
 * they read has been registered.
 */
package fr.beltavan.paxnaval.init;

import com.atsuishio.superbwarfare.item.container.ContainerBlockItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModTabs {
    private ModTabs() {}

    public static final DeferredRegister<CreativeModeTab> REGISTRY =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "paxnaval");

    /**
     * The title is a translation key, so its text comes from the language files; the icon is the
     * frigate's container item.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> NAVAL =
            REGISTRY.register("naval", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.paxnaval.naval"))
                    .icon(() -> ContainerBlockItem.createInstance(ModEntities.FRIGATE.get()))
                    .displayItems((params, out) -> {
                        // Infrastructure
                        out.accept(ModBlocks.DRY_DOCK_ITEM.get());
                        out.accept(ModBlocks.DOCK_GATE_ITEM.get());
                        // Utilitaires / cargos
                        out.accept(ContainerBlockItem.createInstance(ModEntities.PENICHE.get()));
                        // Items appear in the tab in the order of these accept calls, so moving a
                        // call moves its entry.
                        out.accept(ContainerBlockItem.createInstance(ModEntities.CARGO_SHIP.get()));
                        out.accept(ContainerBlockItem.createInstance(ModEntities.LCU.get()));
                        // Militaire de surface + sous-marin
                        out.accept(ContainerBlockItem.createInstance(ModEntities.INTERCEPTOR.get()));
                        out.accept(ContainerBlockItem.createInstance(ModEntities.PATROL_BOAT.get()));
                        out.accept(ContainerBlockItem.createInstance(ModEntities.CORVETTE.get()));
                        out.accept(ContainerBlockItem.createInstance(ModEntities.FRIGATE.get()));
                        out.accept(ContainerBlockItem.createInstance(ModEntities.SUBMARINE.get()));
                    })
                    .build());
}
