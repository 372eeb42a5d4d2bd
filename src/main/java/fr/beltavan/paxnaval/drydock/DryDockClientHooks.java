package fr.beltavan.paxnaval.drydock;

import fr.beltavan.paxnaval.client.DryDockRenderer;

import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Isole l'appel au rendu client de la cale sèche ; le dist est vérifié avant l'appel.
 */
public final class DryDockClientHooks {

    private DryDockClientHooks() {
    }

    public static void tick(DryDockBlockEntity be) {
        // The renderer is called only on a client dist.
        if (FMLEnvironment.dist.isClient()) {
            DryDockRenderer.clientTick(be);
        }
    }
}
