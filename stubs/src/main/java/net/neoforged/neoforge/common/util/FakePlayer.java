// Stand-in for NeoForge's FakePlayer: a server player with no client, never added to the level.
package net.neoforged.neoforge.common.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, String name) { super(level.getServer(), level, name); }
}
