// Stand-in for Minecraft's WorldCoordinates: three coordinates, each absolute or relative (~) to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public record WorldCoordinates(boolean[] relative, double[] value) implements Coordinates {
    /** Reads "x y z"; absolute parts must be integers when blockOnly, "~" / "~n" are relative. */
    public static WorldCoordinates parse(StringReader r, boolean blockOnly) throws CommandSyntaxException {
        int start = r.getCursor();
        boolean[] rel = new boolean[3];
        double[] v = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!r.canRead() || r.peek() != ' ') { r.setCursor(start); throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", r); }
                r.skip();
            }
            // Minecraft's BlockPosArgument accepts ^ local coordinates, taken from the source's
            // facing; here they end parsing with an error.
            if (r.canRead() && r.peek() == '^') throw new CommandSyntaxException("Local coordinates (^) are not supported here", r);
            if (r.canRead() && r.peek() == '~') {
                r.skip(); rel[i] = true;
                v[i] = r.canRead() && r.peek() != ' ' ? r.readDouble() : 0;
            } else v[i] = blockOnly ? r.readInt() : r.readDouble();
        }
        return new WorldCoordinates(rel, v);
    }
    @Override public Vec3 getPosition(CommandSourceStack s) {
        Vec3 b = s.getPosition();
        return new Vec3((relative[0] ? b.x : 0) + value[0], (relative[1] ? b.y : 0) + value[1], (relative[2] ? b.z : 0) + value[2]);
    }
}
