// Stand-in for Immersive Vehicles' PartSeat: a seat part, tied to the vehicle it belongs to.
package minecrafttransportsimulator.entities.instances;

public class PartSeat {
    public final Object masterEntity, vehicleOn;

    public PartSeat(EntityVehicleF_Physics vehicle) { masterEntity = vehicle; vehicleOn = vehicle; }
}
