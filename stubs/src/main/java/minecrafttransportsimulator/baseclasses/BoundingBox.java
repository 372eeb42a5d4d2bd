// Stand-in for Immersive Vehicles' BoundingBox: half sizes of a vehicle's enclosing box (read by IvCompat).
package minecrafttransportsimulator.baseclasses;

public class BoundingBox {
    public double widthRadius, heightRadius, depthRadius;

    public BoundingBox(double w, double h, double d) { widthRadius = w; heightRadius = h; depthRadius = d; }
}
