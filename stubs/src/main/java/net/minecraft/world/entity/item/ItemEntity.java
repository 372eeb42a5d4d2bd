// Stand-in for Minecraft's ItemEntity: an item stack lying in the level (what Containers drop).
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Is discarded only once its stack is empty; unlike Minecraft, it never despawns by age or merges
 * with nearby items.
 */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) { this(EntityType.ITEM, level); setPos(x, y, z); item = stack; }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack s) { item = s; }

    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) { discard(); return; }
        setDeltaMovement(getDeltaMovement().add(0, isInWater() ? 0.01 : -0.04, 0).scale(0.98));
        move(MoverType.SELF, getDeltaMovement());
    }

    @Override protected void addAdditionalSaveData(CompoundTag t) { if (!item.isEmpty()) t.put("Item", item.save(level().registryAccess())); }
    @Override protected void readAdditionalSaveData(CompoundTag t) { item = net.minecraft.world.item.ItemStack.parse(level().registryAccess(), t.getCompound("Item")).orElse(ItemStack.EMPTY); }
}
