/*
 * Naval vehicle type that adds no behaviour of its own and simply passes its entity type and level
 * up.
 */
package fr.beltavan.paxnaval.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Patrouilleur : véhicule naval sans comportement propre.
 */
public class PatrolBoatEntity extends NavalVehicleEntity {
    public PatrolBoatEntity(EntityType<? extends PatrolBoatEntity> type, Level level) {
        super(type, level);
    }
}
