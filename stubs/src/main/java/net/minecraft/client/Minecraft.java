// Stand-in for Minecraft's client (Minecraft): the local player, client level, open screen, game mode, font,
// camera, sound manager and render dispatchers. Nothing is drawn or played; tick() ticks the screen and posts
// ClientTickEvent.Post on the game bus.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    /** GUI-scaled window size given to screens. */
    public int guiWidth = 427, guiHeight = 240;
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * Null only clears the screen here; Minecraft opens the title screen instead when no level is
     * loaded.
     */
    public void setScreen(Screen s) {
        if (screen != null && screen != s) screen.removed();
        screen = s;
        if (s != null) s.init(this, guiWidth, guiHeight);
    }

    public void tick() {
        if (screen != null) screen.tick();
        // Only the Post event is posted; NeoForge also posts ClientTickEvent.Pre at the start of
        // each tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public SoundManager getSoundManager() { return soundManager; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
}
