// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permission, and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 pos;
    private final Entity entity;
    private final int permission;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 pos, Entity entity, int permission, Consumer<Component> output) {
        this.server = server; this.level = level; this.pos = pos; this.entity = entity; this.permission = permission; this.output = output;
    }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return pos; }
    public Entity getEntity() { return entity; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }
    public boolean hasPermission(int level) { return permission >= level; }
    /**
     * broadcastToAdmins is ignored here and the message only goes to the output; Minecraft's also
     * relays it to operators when true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { output.accept(message.get()); }
    public void sendFailure(Component message) { output.accept(message); }
}
