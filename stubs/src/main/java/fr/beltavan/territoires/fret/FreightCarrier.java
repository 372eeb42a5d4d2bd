// Stand-in for Territoires' FreightCarrier: what a transport mod tells freight (wagons at a quay, links, distance, holds).
package fr.beltavan.territoires.fret;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;

public interface FreightCarrier {
    /** Slot count of each wagon available at the quay of this warehouse. */
    List<Integer> wagonsAtQuay(ServerLevel level, BlockPos warehouse);
    boolean linked(ServerLevel level, BlockPos from, BlockPos to);
    double distance(ServerLevel level, BlockPos from, BlockPos to);
    /** A player may drive it (manual runs). */
    boolean canDrive();
    /** It calls FreightService.arrived itself; otherwise runs arrive by timetable. */
    boolean reportsArrivals();
    Container hold(ServerLevel level, FreightRun run, int wagonIndex);
    /** Goods sit in real containers (hold). */
    boolean physical();
    String name();

    static void setShip(FreightCarrier carrier) { FreightService.ship = carrier; }
}
