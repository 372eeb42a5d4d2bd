// Stand-in for Minecraft's LocalPlayer: the client-side player (a plain Player, in the client's level).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(Level level, GameProfile profile) { super(level, profile); }
    @Override public boolean isLocalPlayer() { return true; }
}
