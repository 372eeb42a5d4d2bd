/*
 * Registers two client-to-server payloads and dispatches each one on the server according to the
 * entity the player is riding. A generic action number from LandingCraftActionPayload is resolved
 * by a fixed order of checks: action 4 is routed by vehicle type, action 7 fires a torpedo,
 * actions 3 and 2 go to any NavalVehicleEntity, and action 0 then has a per-vessel meaning. Only
 * the landing craft also accepts action 1. A FireMissionPayload is forwarded to a frigate or a
 * submarine, and is otherwise dropped.
 */
package fr.beltavan.paxnaval.network;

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

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Réseau de Pax Naval : actions contextuelles du joueur selon le véhicule
 * monté (gyrophare, ancre/croisière, sonar et torpille du sous-marin, RAS et
 * échelle du tanker, sortie hélicos du porte-avions, menus, chalut, rampe de
 * la barge) et ordres de tir du conseiller (frégate, sous-marin).
 */
public final class NavalNetwork {

    private NavalNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both payloads are registered with playToServer, so a packet is accepted only from a
        // client and each handler below runs on the server side.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(LandingCraftActionPayload.TYPE, LandingCraftActionPayload.STREAM_CODEC,
                NavalNetwork::handleAction);
        registrar.playToServer(FireMissionPayload.TYPE, FireMissionPayload.STREAM_CODEC,
                NavalNetwork::handleFireMission);
    }

    /** Ordre du conseiller : délégation côté serveur selon le navire monté. */
    private static void handleFireMission(FireMissionPayload p, IPayloadContext ctx) {
        // The work is queued onto the main game thread instead of the network thread, because it
        // reads and changes the entities of the world.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // The frigate is tested first, and it is the only vessel that receives the weapon
            // field. A player riding neither vessel gets no reply.
            if (player.getVehicle() instanceof FrigateEntity frigate) {
                if (p.cease()) {
                    frigate.ceaseFire(player);
                } else {
                    frigate.orderFireMission(player, p.weapon(), new BlockPos(p.x(), p.y(), p.z()),
                            p.rounds(), p.radius());
                }
            } else if (player.getVehicle() instanceof SubmarineEntity sub) {
                // The submarine path ignores weapon and passes only the target, the rounds and the
                // radius.
                if (p.cease()) sub.ceaseFire(player);
                else sub.orderFireMission(player, new BlockPos(p.x(), p.y(), p.z()),
                        p.rounds(), p.radius());
            }
        });
    }

    private static void handleAction(LandingCraftActionPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Action 4 selon le véhicule monté : gyrophare, RAS du tanker,
            // sortie hélicos du porte-avions ou menu du ferry.
            if (payload.action() == LandingCraftActionPayload.LAUNCH_HELI) {
                // The first matching type wins, so a vehicle that is more than one of these types
                // gets only the first effect.
                if (player.getVehicle() instanceof EmergencyVehicle v) v.toggleLights(player);
                else if (player.getVehicle() instanceof TankerEntity tanker) tanker.toggleRas(player);
                else if (player.getVehicle() instanceof CarrierEntity carrier) carrier.launchHelicopter(player);
                else if (player.getVehicle() instanceof FerryEntity ferry) ferry.openMenu(player);
                // Action 4 always stops here, even when the vehicle matches none of the types, so
                // it never reaches the landing-craft switch.
                return;
            }
            // Tir de torpille (sous-marin seul).
            if (payload.action() == 7) {
                // Action 7 has no named constant in LandingCraftActionPayload. Only a submarine
                // reacts to it.
                if (player.getVehicle() instanceof SubmarineEntity sub) sub.fireTorpedo(player);
                return;
            }
            // Ancre / croisière : navires Pax.
            if (payload.action() == LandingCraftActionPayload.ANCHOR) {
                // Anchor and cruise are checked before the per-vessel blocks, so they apply to any
                // vehicle that is a NavalVehicleEntity.
                if (player.getVehicle() instanceof NavalVehicleEntity nv) nv.toggleAnchor(player);
                return;
            }
            if (payload.action() == LandingCraftActionPayload.CRUISE) {
                if (player.getVehicle() instanceof NavalVehicleEntity nv) nv.toggleCruise(player);
                return;
            }
            // From here on, each vessel block reacts only to action 0 and returns for every other
            // number. For example, action 1 sent from a tanker ends at the tanker block and
            // unloads nothing.
            if (player.getVehicle() instanceof FrigateEntity frigate) {
                if (payload.action() == LandingCraftActionPayload.TOGGLE_RAMP) frigate.toggleLadder(player);
                return;
            }
            if (player.getVehicle() instanceof TankerEntity tanker) {
                if (payload.action() == LandingCraftActionPayload.TOGGLE_RAMP) tanker.toggleLadder(player);
                return;
            }
            if (player.getVehicle() instanceof SubmarineEntity sub) {
                // On the submarine, action 0 means a sonar ping.
                if (payload.action() == LandingCraftActionPayload.TOGGLE_RAMP) sub.sonarPing(player);
                return;
            }
            // Cargo : ouverture de son menu.
            if (player.getVehicle() instanceof CargoShipEntity cargo) {
                if (payload.action() == LandingCraftActionPayload.TOGGLE_RAMP) cargo.openMenu(player);
                return;
            }
            // Treuil chalutier (déployer/remonter le chalut).
            if (player.getVehicle() instanceof TrawlerEntity trawler) {
                if (payload.action() == LandingCraftActionPayload.TOGGLE_RAMP) trawler.toggleNet(player);
                return;
            }
            if (!(player.getVehicle() instanceof LandingCraftEntity craft)) return;
            // Passengers of the landing craft are ignored; only the driver can work the ramp or
            // unload.
            if (!craft.isDriver(player)) return; // seul le pilote agit sur la barge
            // Only actions 0 and 1 can still arrive here with an effect; any other value falls
            // into the empty default.
            switch (payload.action()) {
                case LandingCraftActionPayload.TOGGLE_RAMP -> craft.toggleRamp(player);
                case LandingCraftActionPayload.UNLOAD -> craft.unloadNext(player);
                default -> {}
            }
        });
    }
}
