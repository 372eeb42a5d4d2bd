// Stand-in for NeoForge's ClientTickEvent (game bus): Post is posted once per client tick (Minecraft.tick()).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {}
}
