// Stand-in for SuperbWarfare's artillery indicator: a designator item whose target is read through FiringParametersItemKt.
package com.atsuishio.superbwarfare.item.misc;

import net.minecraft.world.item.Item;

public class ArtilleryIndicatorItem extends Item {
    public ArtilleryIndicatorItem() { super(new Item.Properties()); }
}
