// Stand-in for Minecraft's MapColor: a map colour id and its RGB value.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0), STONE = new MapColor(11, 0x707070), WATER = new MapColor(12, 0x4040FF),
            WOOD = new MapColor(13, 0x8F7748), METAL = new MapColor(6, 0xA7A7A7), COLOR_GRAY = new MapColor(21, 0x4C4C4C),
            COLOR_YELLOW = new MapColor(18, 0xE5E533), FIRE = new MapColor(4, 0xFF0000);
    public final int id, col;
    private MapColor(int id, int col) { this.id = id; this.col = col; }
}
