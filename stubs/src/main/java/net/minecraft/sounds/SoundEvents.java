// Stand-in for Minecraft's SoundEvents: the vanilla sounds this mod plays; each registers itself as minecraft:<field_name>.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}
    public static final SoundEvent ANVIL_LAND = reg("anvil_land");
    public static final SoundEvent ANVIL_PLACE = reg("anvil_place");
    public static final SoundEvent ANVIL_USE = reg("anvil_use");
    public static final SoundEvent BELL_BLOCK = reg("bell_block");
    public static final SoundEvent BUBBLE_COLUMN_UPWARDS_INSIDE = reg("bubble_column_upwards_inside");
    public static final SoundEvent BUBBLE_COLUMN_WHIRLPOOL_INSIDE = reg("bubble_column_whirlpool_inside");
    public static final SoundEvent BUCKET_EMPTY = reg("bucket_empty");
    public static final SoundEvent BUCKET_FILL_LAVA = reg("bucket_fill_lava");
    public static final SoundEvent CHAIN_BREAK = reg("chain_break");
    public static final SoundEvent CHAIN_PLACE = reg("chain_place");
    public static final SoundEvent FISHING_BOBBER_SPLASH = reg("fishing_bobber_splash");
    public static final SoundEvent GENERIC_SPLASH = reg("generic_splash");
    public static final SoundEvent IRON_DOOR_CLOSE = reg("iron_door_close");
    public static final SoundEvent IRON_DOOR_OPEN = reg("iron_door_open");
    public static final SoundEvent PISTON_CONTRACT = reg("piston_contract");
    public static final SoundEvent PISTON_EXTEND = reg("piston_extend");
    public static final SoundEvent SMITHING_TABLE_USE = reg("smithing_table_use");
    public static final SoundEvent WATER_AMBIENT = reg("water_ambient");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = BuiltInRegistries.SOUND_EVENT.wrapAsHolder(reg("generic_explode"));
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BIT = BuiltInRegistries.SOUND_EVENT.wrapAsHolder(reg("note_block_bit"));
    public static final Holder.Reference<SoundEvent> RAID_HORN = BuiltInRegistries.SOUND_EVENT.wrapAsHolder(reg("raid_horn"));
    public static final Holder.Reference<SoundEvent> TRIDENT_RIPTIDE_2 = BuiltInRegistries.SOUND_EVENT.wrapAsHolder(reg("trident_riptide_2"));

    /**
     * Registers each sound as minecraft:<name> with underscores, such as minecraft:anvil_land,
     * unlike Minecraft, whose sound ids are dotted paths such as minecraft:block.anvil.land.
     */
    private static SoundEvent reg(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
    }
}
