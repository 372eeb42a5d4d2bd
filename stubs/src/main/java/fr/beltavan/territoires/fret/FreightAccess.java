// Stand-in for Territoires' FreightAccess: who may open a hold carrying a run's goods.
package fr.beltavan.territoires.fret;

import fr.beltavan.territoires.nation.Nation;
import fr.beltavan.territoires.nation.NationData;
import net.minecraft.server.level.ServerPlayer;

public final class FreightAccess {
    /** PERSONNE: nobody opens a loaded hold; NATION: members of the run's nation do; LIBRE: anyone (piracy). */
    public enum Mode { PERSONNE, NATION, LIBRE }

    public static Mode MODE = Mode.NATION;

    private FreightAccess() {}

    public static Mode mode() { return MODE; }

    /** Goods aboard between loading and unloading. */
    public static boolean loaded(FreightRun r) {
        return r.count() > 0 && (r.phase == FreightRun.Phase.ROUTE || r.phase == FreightRun.Phase.QUAI
                || r.phase == FreightRun.Phase.RETOUR);
    }

    public static boolean canOpen(ServerPlayer player, FreightRun r) {
        if (r.lostAt > 0 || !loaded(r) || mode() == Mode.LIBRE) return true;
        if (mode() == Mode.PERSONNE) return false;
        Nation n = NationData.get(player.server).byId(r.nation);
        return n != null && n.isMember(player.getUUID());
    }
}
