// Stand-in for Territoires' Machine: a nation's building at a packed block position, with a 27-slot inventory.
package fr.beltavan.territoires.nation;

import net.minecraft.world.SimpleContainer;

public final class Machine {
    public enum Type { PORT }

    public final Type type;
    public final long pos;
    public final SimpleContainer inventory = new SimpleContainer(27);

    public Machine(Type type, long pos) { this.type = type; this.pos = pos; }
}
