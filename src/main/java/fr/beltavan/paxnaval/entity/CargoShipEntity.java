package fr.beltavan.paxnaval.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Cargo : navire de transport sans armement propre.
 */
public class CargoShipEntity extends NavalVehicleEntity {

    /**
     * Adds no behaviour of its own; everything comes from NavalVehicleEntity.
     */
    public CargoShipEntity(EntityType<? extends CargoShipEntity> type, Level level) {
        super(type, level);
    }
}
