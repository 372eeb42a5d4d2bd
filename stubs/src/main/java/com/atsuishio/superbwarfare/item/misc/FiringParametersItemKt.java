// Stand-in for SuperbWarfare's FiringParametersItemKt top-level functions: the target a stack carries,
// kept in a data component of the stack (BlockPos.ZERO when none was set).
package com.atsuishio.superbwarfare.item.misc;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public final class FiringParametersItemKt {
    public static final DataComponentType<FiringParametersItem.Parameters> FIRING_PARAMETERS = new DataComponentType<>("firing_parameters");

    private FiringParametersItemKt() {}

    public static FiringParametersItem.Parameters getFiringParameters(ItemStack stack) {
        return stack.getOrDefault(FIRING_PARAMETERS, new FiringParametersItem.Parameters(BlockPos.ZERO, false));
    }
}
