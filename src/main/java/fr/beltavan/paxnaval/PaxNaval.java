/*
 * Sets the mod up at load time. The constructor puts command registration on the game event bus.
 * It attaches every deferred register (entities, sounds, creative tabs, blocks, items, block
 * entities, menus) to the mod bus and adds the capability and network listeners there. It starts
 * freight support only when its companion mod is loaded, and it registers the server and client
 * config specs. `loc` builds resource locations in the mod's namespace for the rest of the code.
 */
package fr.beltavan.paxnaval;

import com.mojang.logging.LogUtils;

import fr.beltavan.paxnaval.admin.PerfCommand;
import fr.beltavan.paxnaval.compat.territoires.ShipFreight;
import fr.beltavan.paxnaval.config.NavalConfig;
import fr.beltavan.paxnaval.drydock.DryDockBlockEntity;
import fr.beltavan.paxnaval.drydock.DryDockCommand;
import fr.beltavan.paxnaval.fishing.FishingCommand;
import fr.beltavan.paxnaval.init.ModBlocks;
import fr.beltavan.paxnaval.init.ModEntities;
import fr.beltavan.paxnaval.init.ModSounds;
import fr.beltavan.paxnaval.init.ModTabs;
import fr.beltavan.paxnaval.network.NavalNetwork;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

/**
 * Pax Naval — point d'entrée du mod : registres, commandes, réseau et configuration.
 */
@Mod(PaxNaval.MODID)
public class PaxNaval {
    public static final String MODID = "paxnaval";
    public static final Logger LOGGER = LogUtils.getLogger();

    public PaxNaval(IEventBus modBus, ModContainer container) {
        // `RegisterCommandsEvent` is fired on the game bus (`NeoForge.EVENT_BUS`), not on the mod
        // bus, so the listener is added there; all three command classes write into the same
        // dispatcher.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> {
            FishingCommand.register(event.getDispatcher());
            DryDockCommand.register(event.getDispatcher());
            PerfCommand.register(event.getDispatcher());
        });
        // Deferred registers only take effect once attached to the mod bus, which must happen here
        // in the constructor before the registry events fire.
        ModEntities.REGISTRY.register(modBus);
        ModSounds.REGISTRY.register(modBus);
        ModTabs.REGISTRY.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.ITEMS.register(modBus);
        ModBlocks.BLOCK_ENTITIES.register(modBus);
        ModBlocks.MENUS.register(modBus);

        // Method references added as mod-bus listeners; the event each one receives is inferred
        // from its parameter type.
        modBus.addListener(DryDockBlockEntity::registerCaps);
        modBus.addListener(NavalNetwork::register);
        // ShipFreight dépend de PaxTerritoires : elle n'est chargée que si ce mod est présent (pas de crash).
        if (ModList.get().isLoaded("paxterritoires")) {
            ShipFreight.init(NeoForge.EVENT_BUS);
        }
        // SERVER config is held by the server side, while CLIENT config stays local to each
        // player's game.
        container.registerConfig(ModConfig.Type.SERVER, NavalConfig.SERVER_SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, NavalConfig.CLIENT_SPEC);
    }

    /**
     * For example, `loc("dry_dock")` yields `paxnaval:dry_dock`.
     */
    public static ResourceLocation loc(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
