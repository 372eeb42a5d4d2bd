// Stand-in for NeoForge's FluidType: the kind of a fluid (name, density) as seen by entities.
package net.neoforged.neoforge.fluids;

public class FluidType {
    public static final FluidType EMPTY = new FluidType("empty", 0);
    public static final FluidType WATER = new FluidType("water", 1000);
    public static final FluidType LAVA = new FluidType("lava", 3000);
    private final String name;
    private final int density;
    public FluidType(String name, int density) { this.name = name; this.density = density; }
    public int getDensity() { return density; }
    @Override public String toString() { return name; }
}
