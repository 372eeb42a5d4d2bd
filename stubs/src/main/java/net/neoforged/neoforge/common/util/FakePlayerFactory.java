// Stand-in for NeoForge's FakePlayerFactory: one cached "[Minecraft]" fake player per level.
package net.neoforged.neoforge.common.util;

import java.util.*;
import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    private FakePlayerFactory() {}
    private static final Map<ServerLevel, FakePlayer> CACHE = new WeakHashMap<>();
    public static FakePlayer getMinecraft(ServerLevel level) { return CACHE.computeIfAbsent(level, l -> new FakePlayer(l, "[Minecraft]")); }
}
