// Stand-in for Minecraft's Abilities: a player's creative / flight flags.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
}
