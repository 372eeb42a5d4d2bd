// Stand-in for the Territoires mod (id "paxterritoires"): its entry only drives freight once a second on the game bus.
package fr.beltavan.territoires;

import fr.beltavan.territoires.fret.FreightService;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Territoires {
    public static final String MODID = "paxterritoires";

    public Territoires() {
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e -> {
            if (e.getServer().getTickCount() % 20 == 0) FreightService.tick(e.getServer(), System.currentTimeMillis());
        });
    }
}
