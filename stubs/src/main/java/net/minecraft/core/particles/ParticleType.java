// Stand-in for Minecraft's ParticleType: a kind of particle, registered by id.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    protected ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }
    @Override public String toString() { var id = BuiltInRegistries.PARTICLE_TYPE.getKey(this); return id == null ? super.toString() : id.toString(); }
}
