// Stand-in for Minecraft's DamageSource: a kind of damage with the entity that dealt it and the one behind it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity direct, causing;

    public DamageSource(String msgId, Entity direct, Entity causing) { this.msgId = msgId; this.direct = direct; this.causing = causing; }
    public Entity getEntity() { return causing; }
    public boolean is(String msgId) { return this.msgId.equals(msgId); }
    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
