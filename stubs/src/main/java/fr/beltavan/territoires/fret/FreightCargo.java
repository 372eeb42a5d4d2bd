// Stand-in for Territoires' FreightCargo: freight items carry their run's id in their custom data.
package fr.beltavan.territoires.fret;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class FreightCargo {
    private static final String KEY = "paxterritoires_run";

    private FreightCargo() {}

    static ItemStack mark(ItemStack stack, UUID run) {
        CompoundTag t = new CompoundTag();
        t.putUUID(KEY, run);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
        return stack;
    }

    public static UUID runOf(ItemStack stack) {
        CustomData d = stack == null || stack.isEmpty() ? null : stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag t = d == null ? null : d.copyTag();
        return t != null && t.hasUUID(KEY) ? t.getUUID(KEY) : null;
    }

    public static boolean isCargo(ItemStack stack) { return runOf(stack) != null; }
}
