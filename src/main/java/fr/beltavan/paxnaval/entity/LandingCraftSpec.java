package fr.beltavan.paxnaval.entity;

import fr.beltavan.paxnaval.config.NavalConfig;

import java.util.function.DoubleSupplier;

/**
 * Géométrie des embarcations à baie de véhicules : grille de rangées × files,
 * passerelle et parties articulées. Ces constantes distinguent un type
 * d'embarcation d'un autre.
 */
public record LandingCraftSpec(
        int rows, int cols,
        double cellLength, double cellWidth,
        double bayRearZ, double deckY,
        double bowZ,
        /** Longueur de la passerelle. */
        double rampLength,
        /** Demi-ouverture de l'entrée de la baie. */
        double entranceHalfWidth,
        /** Largeur maximale embarquable. */
        DoubleSupplier maxVehicleWidth,
        /** Angles d'ouverture, en degrés. */
        double rampAngle, double ladderAngle, double doorAngle,
        /** Axe du pivot de la porte. */
        float doorAxisX, float doorAxisZ) {

    /** LCU : 2 rangées × 2 files. */
    public static final LandingCraftSpec LCU = new LandingCraftSpec(
            2, 2, 11.5D, 3.6D, -9.5D, 1.25D, 15.0D, 3.0D, 5.0D,
            () -> NavalConfig.LCU_MAX_VEHICLE_WIDTH.get(),
            90.0D, 0.0D, 0.0D, 0.0F, 0.0F);

    /** LCVP : 1 rangée × 1 file. */
    public static final LandingCraftSpec LCVP = new LandingCraftSpec(
            1, 1, 8.5D, 3.0D, -3.5D, 0.875D, 5.25D, 1.9D, 2.5D,
            () -> NavalConfig.LCVP_MAX_VEHICLE_WIDTH.get(),
            90.0D, 0.0D, 0.0D, 0.0F, 0.0F);

    /** CB90 : aucune place de véhicule ; porte et échelle articulées. */
    public static final LandingCraftSpec CB90 = new LandingCraftSpec(
            0, 1, 1.0D, 1.0D, 0.0D, 1.31D, 7.06D, 2.2D, 0.0D,
            () -> 0.0D,
            90.0D, 250.0D, 135.0D, 0.752F, -0.659F);

    /** Porte-aéronefs : 6 rangées × 2 files = 12 places. */
    public static final LandingCraftSpec CARRIER = new LandingCraftSpec(
            6, 2, 7.0D, 4.5D, -46.0D, 2.6D, -50.1D, 5.1D, 5.4D,
            () -> 6.0D,
            -90.0D, 0.0D, 0.0D, 0.0F, 0.0F);

    /** Car-ferry : 8 rangées × 2 files = 16 places. */
    public static final LandingCraftSpec FERRY = new LandingCraftSpec(
            8, 2, 7.5D, 4.5D, -39.0D, 2.0125D, -40.0D, 4.25D, 4.0D,
            () -> 6.0D,
            -90.0D, 0.0D, 0.0D, 0.0F, 0.0F);

    /**
     * CB90 has zero rows, so its capacity is 0.
     */
    public int capacity() {
        return rows * cols;
    }

    /** Nombre de rangées qu'occupe un véhicule. */
    public int span(int units) {
        // Rows needed, rounded up. With 2 files: 1 or 2 units take 1 row, 3 units take (3+1)/2 = 2
        // rows, 5 take 3.
        return units <= cols ? 1 : (units + cols - 1) / cols; // arrondi au supérieur
    }

    /**
     * Centre local d'un emplacement ; un véhicule qui occupe toute la largeur
     * est centré transversalement.
     */
    public double[] slotLocal(int row, int col, int units) {
        // Z is the middle of the rows the vehicle covers. LCU, row 0, 1 unit: -9.5 + 0.5 × 11.5 =
        // -3.75.
        double z = bayRearZ + (row + span(units) / 2.0D) * cellLength;
        // Files sit symmetrically about the centreline. LCU (2 files, 3.6 wide) gives x = -1.8 for
        // file 0 and +1.8 for file 1.
        double x = units >= cols ? 0.0D : (col - (cols - 1) / 2.0D) * cellWidth;
        return new double[]{x, deckY, z};
    }
}
