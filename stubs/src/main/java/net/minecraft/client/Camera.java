// Stand-in for Minecraft's Camera: just a position the host or a test sets.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    public Vec3 getPosition() { return position; }
    public void setPosition(Vec3 p) { position = p; }
}
