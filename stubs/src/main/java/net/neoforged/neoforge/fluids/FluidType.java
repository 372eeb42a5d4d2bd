// Stand-in for NeoForge's FluidType: the kind of a fluid as seen by entities.
package net.neoforged.neoforge.fluids;

public class FluidType {
    public static final FluidType EMPTY = new FluidType("empty");
    public static final FluidType WATER = new FluidType("water");
    public static final FluidType LAVA = new FluidType("lava");
    private final String name;
    public FluidType(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
