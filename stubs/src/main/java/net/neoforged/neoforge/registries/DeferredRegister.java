// Stand-in for NeoForge's DeferredRegister: collects (name, supplier) entries and, when the mod bus posts
// the RegisterEvent of its registry, creates them in order and puts them in that registry.
package net.neoforged.neoforge.registries;

import java.util.*;
import java.util.function.*;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean onBus, registered;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) { this.registryKey = registryKey; this.namespace = namespace; }
    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) { return new DeferredRegister<>(key, namespace); }
    public static Blocks createBlocks(String namespace) { return new Blocks(namespace); }
    public static Items createItems(String namespace) { return new Items(namespace); }

    /**
     * Only the supplier form exists here, whereas NeoForge also accepts a function of the entry's
     * id and offers getEntries and makeRegistry.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) { return add(DeferredHolder.create(registryKey, id(name)), sup); }

    protected ResourceLocation id(String name) { return ResourceLocation.fromNamespaceAndPath(namespace, name); }
    protected <I extends T, H extends DeferredHolder<T, I>> H add(H holder, Supplier<? extends I> sup) {
        if (registered) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        for (DeferredHolder<T, ? extends T> h : entries.keySet())
            if (h.getId().equals(holder.getId())) throw new IllegalArgumentException("Duplicate registration " + holder.getId());
        entries.put(holder, sup);
        return holder;
    }

    public void register(IEventBus bus) {
        if (onBus) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        onBus = true;
        bus.addListener(RegisterEvent.class, this::onRegister);
    }
    private void onRegister(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) return;
        registered = true;
        entries.forEach((h, sup) -> event.register(registryKey, h.getId(), sup));
    }

    /** Block register with helpers building blocks from properties. */
    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) { super(Registries.BLOCK, namespace); }
        /**
         * This is the only block helper here, whereas NeoForge's block register also has
         * registerSimpleBlock.
         */
        public <B extends Block> DeferredBlock<B> registerBlock(String name, Function<BlockBehaviour.Properties, ? extends B> func, BlockBehaviour.Properties props) {
            return add(new DeferredBlock<B>(id(name)), () -> func.apply(props));
        }
    }

    /** Item register with helpers building items and block items. */
    public static class Items extends DeferredRegister<Item> {
        /**
         * registerSimpleBlockItem is the only helper here, whereas NeoForge's item register also
         * has registerItem and registerSimpleItem.
         */
        protected Items(String namespace) { super(Registries.ITEM, namespace); }
        /** A plain BlockItem named after its block. */
        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredHolder<Block, ? extends Block> block, Item.Properties props) {
            return add(new DeferredItem<BlockItem>(id(block.getId().getPath())), () -> new BlockItem(block.get(), props));
        }
    }
}
