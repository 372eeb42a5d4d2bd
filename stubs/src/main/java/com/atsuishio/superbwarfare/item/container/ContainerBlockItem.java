// Stand-in for SuperbWarfare's ContainerBlockItem: a vehicle container item; one item per entity type,
// registered as superbwarfare:container_<ns>_<path>, so a stack (and its copies) knows its vehicle.
package com.atsuishio.superbwarfare.item.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ContainerBlockItem extends Item {
    private static final Map<EntityType<?>, ContainerBlockItem> ITEMS = new ConcurrentHashMap<>();
    public final EntityType<?> entityType;

    public ContainerBlockItem(EntityType<?> entityType) {
        super(new Item.Properties());
        this.entityType = entityType;
    }

    public static ItemStack createInstance(EntityType<?> type) {
        return new ItemStack(ITEMS.computeIfAbsent(type, t -> {
            ContainerBlockItem i = new ContainerBlockItem(t);
            ResourceLocation id = EntityType.getKey(t);
            BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("superbwarfare",
                    "container_" + id.getNamespace() + "_" + id.getPath()), i);
            return i;
        }));
    }
}
