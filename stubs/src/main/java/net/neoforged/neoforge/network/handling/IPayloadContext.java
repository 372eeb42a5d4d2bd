// Stand-in for NeoForge's IPayloadContext: who sent a payload, and running work on the main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
    /** The host has one thread: the task runs at once. */
    default CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
}
