// Stand-in for SuperbWarfare's firing parameters item: a card holding a target (see FiringParametersItemKt).
package com.atsuishio.superbwarfare.item.misc;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

public class FiringParametersItem extends Item {
    public FiringParametersItem() { super(new Item.Properties()); }

    /** The firing parameters a stack carries. */
    public record Parameters(BlockPos pos, boolean isDepressed) {}
}
