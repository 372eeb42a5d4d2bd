// Stand-in for Minecraft's ServerPlayer: a player on a server with a game mode, an op level, menus opened
// through MenuProviders and a command source that writes into its chat list.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public int permissionLevel;
    private GameType gameMode = GameType.SURVIVAL;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) { super(level, profile); this.server = server; }
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        this(server, level, new GameProfile(UUID.nameUUIDFromBytes(("player:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public GameType gameMode() { return gameMode; }
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        getAbilities().instabuild = getAbilities().invulnerable = getAbilities().mayfly = mode == GameType.CREATIVE;
        getAbilities().mayBuild = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
        return true;
    }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != null) closeContainer();
        containerCounter++;
        AbstractContainerMenu m = provider.createMenu(containerCounter, getInventory(), this);
        if (m == null) return OptionalInt.empty();
        containerMenu = m;
        return OptionalInt.of(containerCounter);
    }
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) { return openMenu(provider, b -> b.writeBlockPos(pos)); }
    /** Opens the menu, then (one process, no packet) the client of the connected player builds its copy from the
     *  menu type and the extra data and shows the screen registered for that type. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extra) {
        OptionalInt id = openMenu(provider);
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (id.isPresent() && PacketDistributor.serverPlayer == this && mc.player != null) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), server.registryAccess());
            extra.accept(buf);
            AbstractContainerMenu copy = containerMenu.getType().create(id.getAsInt(), mc.player.getInventory(), buf);
            mc.player.containerMenu = copy;
            containerMenu.setMirror(copy);
            net.minecraft.client.gui.screens.MenuScreens.open(containerMenu.getType(), copy, mc.player.getInventory(), provider.getDisplayName());
        }
        return id;
    }
    /** Each tick the open menu sends its data values to the client's copy. */
    @Override public void tick() { super.tick(); if (containerMenu != null) containerMenu.broadcastChanges(); }
}
