/*
 * Plugs Pax Naval ships into the freight system as a carrier, delegating quay capacities and holds
 * to ShipFreight. Driving, arrival reporting and physical transport all follow
 * ShipFreight.enabled().
 */
package fr.beltavan.paxnaval.compat.territoires;

import fr.beltavan.territoires.fret.FreightCarrier;
import fr.beltavan.territoires.fret.FreightRun;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;

/** Transporteur de fret par cargo ou péniche Pax Naval. */
final class ShipCarrier implements FreightCarrier {

    @Override public List<Integer> wagonsAtQuay(ServerLevel level, BlockPos warehouse) {
        return ShipFreight.capacities(level, warehouse);
    }

    @Override public boolean linked(ServerLevel level, BlockPos from, BlockPos to) {
        // La mer relie tout : le coût, c'est le détour par la côte.
        return true;
    }

    @Override public double distance(ServerLevel level, BlockPos from, BlockPos to) {
        // Horizontal straight-line distance only: from (0, 0) to (300, 400) gives 500, which a
        // detour factor of 1.5 would raise to 750 when ship freight is enabled.
        double d = Math.hypot(from.getX() - to.getX(), from.getZ() - to.getZ());
        return ShipFreight.enabled() ? d * ShipFreight.detour() : d;
    }

    @Override public boolean canDrive() { return ShipFreight.enabled(); }

    @Override public boolean reportsArrivals() { return ShipFreight.enabled(); }

    @Override public Container hold(ServerLevel level, FreightRun run, int wagonIndex) {
        return ShipFreight.hold(level, run, wagonIndex);
    }

    @Override public boolean physical() { return ShipFreight.enabled(); }

    @Override public String name() { return "Cargo ou péniche Pax Naval"; }
}
