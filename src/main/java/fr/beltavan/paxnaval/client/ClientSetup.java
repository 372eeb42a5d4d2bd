/*
 * Client-side wiring for ship controls. `ModEvents` registers the five key mappings, the entity
 * and block-entity renderers, and the dry-dock screen during mod-bus setup. Each client tick,
 * `GameEvents` drains the queued presses of every key and branches on the vehicle the player
 * rides. A matching vehicle causes a `LandingCraftActionPayload` action to be sent to the server
 * or a `FireControlScreen` to be opened.
 */
package fr.beltavan.paxnaval.client;

import com.mojang.blaze3d.platform.InputConstants;

import fr.beltavan.paxnaval.PaxNaval;
import fr.beltavan.paxnaval.entity.CargoShipEntity;
import fr.beltavan.paxnaval.entity.CarrierEntity;
import fr.beltavan.paxnaval.entity.EmergencyVehicle;
import fr.beltavan.paxnaval.entity.FerryEntity;
import fr.beltavan.paxnaval.entity.FrigateEntity;
import fr.beltavan.paxnaval.entity.LandingCraftEntity;
import fr.beltavan.paxnaval.entity.NavalVehicleEntity;
import fr.beltavan.paxnaval.entity.SubmarineEntity;
import fr.beltavan.paxnaval.entity.TankerEntity;
import fr.beltavan.paxnaval.entity.TrawlerEntity;
import fr.beltavan.paxnaval.init.ModBlocks;
import fr.beltavan.paxnaval.init.ModEntities;
import fr.beltavan.paxnaval.network.LandingCraftActionPayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/** Configuration client : touches, rendus et écrans (MOD), gestion des touches par tick (GAME). */
public final class ClientSetup {

    private ClientSetup() {}

    /** Touches — catégorie personnalisée du mod. */
    public static final String CATEGORY = "key.categories.paxnaval";
    /**
     * K and J are only defaults under the mod's own key category; the strings are translation keys
     * for the controls menu.
     */
    public static final KeyMapping RAMP = new KeyMapping("key.paxnaval.ramp", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);
    public static final KeyMapping UNLOAD = new KeyMapping("key.paxnaval.unload", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, CATEGORY);
    /** Activer/couper l'auto-propulsion. */
    public static final KeyMapping CRUISE = new KeyMapping("key.paxnaval.cruise", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, CATEGORY);
    /** Ancre : jeter / lever. */
    public static final KeyMapping ANCHOR = new KeyMapping("key.paxnaval.anchor", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, CATEGORY);
    /** Lancer un hélicoptère ; conduite de tir sur sous-marin et frégate. */
    public static final KeyMapping LAUNCH_HELI = new KeyMapping("key.paxnaval.launch_heli", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, CATEGORY);

    /**
     * Without a `bus` attribute this subscriber listens on the game bus, where the per-tick client
     * event is fired.
     */
    @EventBusSubscriber(modid = PaxNaval.MODID, value = Dist.CLIENT)
    public static final class GameEvents {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            // With no player (e.g. on the title screen) the method returns before any
            // `consumeClick`, so no key presses are drained that tick.
            if (mc.player == null) return;
            // Computed once per tick and reused by the ramp and unload keys, since landing craft
            // and trawlers share both actions.
            boolean inCraft = mc.player.getVehicle() instanceof LandingCraftEntity
                    || mc.player.getVehicle() instanceof TrawlerEntity;   // chalands + chalutier (mêmes touches)
            // The while loop drains every press queued since the last tick, so two presses in one
            // tick send two toggles. A press made outside the listed vehicles is consumed and
            // discarded.
            while (RAMP.consumeClick()) {
                // Chalands / chalutier / frégate / pétrolier / sous-marin / porte-conteneurs : rampe ou passerelle.
                if (inCraft || mc.player.getVehicle() instanceof FrigateEntity
                        || mc.player.getVehicle() instanceof TankerEntity
                        || mc.player.getVehicle() instanceof SubmarineEntity
                        || mc.player.getVehicle() instanceof CargoShipEntity)
                    PacketDistributor.sendToServer(new LandingCraftActionPayload(LandingCraftActionPayload.TOGGLE_RAMP));
            }
            // Any naval vehicle qualifies here, so anchor and cruise are sent from every ship
            // type, unlike the ramp and launch keys.
            boolean onShip = mc.player.getVehicle() instanceof NavalVehicleEntity;
            // Branch order matters: the tanker matches the helicopter branch first, so it never
            // reaches a fire-control screen. The `mc.screen == null` test keeps a second press
            // from stacking a new screen over an open one.
            while (LAUNCH_HELI.consumeClick()) {
                // Porte-avions / véhicule de secours / ferry / pétrolier : lancer un hélicoptère.
                if (mc.player.getVehicle() instanceof CarrierEntity
                        || mc.player.getVehicle() instanceof EmergencyVehicle
                        || mc.player.getVehicle() instanceof FerryEntity
                        || mc.player.getVehicle() instanceof TankerEntity)
                    PacketDistributor.sendToServer(new LandingCraftActionPayload(LandingCraftActionPayload.LAUNCH_HELI));
                // Sous-marin : conduite de tir au commandant (1er siège) — jamais depuis un écran déjà ouvert.
                else if (mc.player.getVehicle() instanceof SubmarineEntity sub && mc.screen == null) {
                    // Only the first passenger, the commander, opens the screen; others get an
                    // action-bar message because the second argument is `true`.
                    if (sub.getFirstPassenger() == mc.player)
                        mc.setScreen(new FireControlScreen(sub, "Conduite de tir - Sous-marin", false));
                    else mc.player.displayClientMessage(Component.literal("Conduite de tir : reservee au commandant."), true);
                }
                // Frégate : conduite de tir au commandant **uniquement** (siège de la passerelle), pas le canonnier.
                else if (mc.player.getVehicle() instanceof FrigateEntity frigate && mc.screen == null) {
                    // Same commander check as the submarine, but the frigate uses the
                    // single-argument screen constructor.
                    if (frigate.getFirstPassenger() == mc.player)
                        mc.setScreen(new FireControlScreen(frigate));
                    else mc.player.displayClientMessage(Component.literal("Conduite de tir : reservee au commandant (siege de la passerelle)."), true);
                }
            }
            while (ANCHOR.consumeClick()) if (onShip) PacketDistributor.sendToServer(new LandingCraftActionPayload(LandingCraftActionPayload.ANCHOR));
            while (CRUISE.consumeClick()) if (onShip) PacketDistributor.sendToServer(new LandingCraftActionPayload(LandingCraftActionPayload.CRUISE));
            // The submarine test comes first, and `inCraft` never covers a submarine, so each
            // press sends at most one payload: raw code 7 for a submarine, `UNLOAD` for landing
            // craft and trawlers, nothing otherwise.
            while (UNLOAD.consumeClick()) {
                if (mc.player.getVehicle() instanceof SubmarineEntity)
                    PacketDistributor.sendToServer(new LandingCraftActionPayload(7));      // sous-marin
                else if (inCraft)
                    PacketDistributor.sendToServer(new LandingCraftActionPayload(LandingCraftActionPayload.UNLOAD));      // chalands + chalutier : vider
            }
        }
    }

    /**
     * Registration events for renderers, screens and key mappings fire on the mod bus, hence the
     * explicit `bus`.
     */
    @EventBusSubscriber(modid = PaxNaval.MODID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // Several ship types share a renderer class: carrier and ferry reuse the landing-craft
            // renderer, and most warships use `NavalShipRenderer`.
            event.registerBlockEntityRenderer(ModBlocks.DRY_DOCK_BE.get(), DryDockRenderer::new);
            event.registerEntityRenderer(ModEntities.LCU.get(), LandingCraftRenderer::new);
            event.registerEntityRenderer(ModEntities.CARGO_SHIP.get(), NavalShipRenderer::new);
            event.registerEntityRenderer(ModEntities.TRAWLER.get(), TrawlerRenderer::new);
            event.registerEntityRenderer(ModEntities.CARRIER.get(), LandingCraftRenderer::new);
            event.registerEntityRenderer(ModEntities.FRIGATE.get(), NavalShipRenderer::new);
            event.registerEntityRenderer(ModEntities.CORVETTE.get(), NavalShipRenderer::new);
            event.registerEntityRenderer(ModEntities.PATROL_BOAT.get(), NavalShipRenderer::new);
            event.registerEntityRenderer(ModEntities.INTERCEPTOR.get(), InterceptorRenderer::new);
            event.registerEntityRenderer(ModEntities.TANKER.get(), TankerRenderer::new);
            event.registerEntityRenderer(ModEntities.SUBMARINE.get(), NavalShipRenderer::new);
            event.registerEntityRenderer(ModEntities.TORPEDO.get(), TorpedoRenderer::new);
            event.registerEntityRenderer(ModEntities.FERRY.get(), LandingCraftRenderer::new);
            event.registerEntityRenderer(ModEntities.PENICHE.get(), NavalShipRenderer::new);
        }

        @SubscribeEvent
        public static void registerScreens(RegisterMenuScreensEvent event) {
            // Binds the dry-dock menu type to its screen so that opening the menu on the client
            // shows `DryDockScreen`.
            event.register(ModBlocks.DRY_DOCK_MENU.get(), DryDockScreen::new);
        }

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            // A mapping that is not registered here does not appear in the controls menu.
            event.register(RAMP);
            event.register(UNLOAD);
            event.register(CRUISE);
            event.register(ANCHOR);
            event.register(LAUNCH_HELI);
        }
    }
}
