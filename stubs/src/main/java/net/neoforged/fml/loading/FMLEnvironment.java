// Stand-in for FML's FMLEnvironment: the physical side; the host runs both sides, so CLIENT.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}
    public static Dist dist = Dist.CLIENT;
}
