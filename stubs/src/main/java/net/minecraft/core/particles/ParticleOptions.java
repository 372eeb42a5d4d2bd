// Stand-in for Minecraft's ParticleOptions: what a particle spawn asks for (its type).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
