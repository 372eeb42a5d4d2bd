// Stand-in for Immersive Vehicles' EntityVehicleF_Physics: the vehicle object a builder entity wraps.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.baseclasses.BoundingBox;

public class EntityVehicleF_Physics {
    public final BoundingBox encompassingBox;

    public EntityVehicleF_Physics(double widthRadius, double heightRadius, double depthRadius) {
        encompassingBox = new BoundingBox(widthRadius, heightRadius, depthRadius);
    }
}
