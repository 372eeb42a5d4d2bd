package fr.beltavan.paxnaval.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Corvette : reprend tout le comportement de la {@link FrigateEntity}.
 */
public class CorvetteEntity extends FrigateEntity {
    /**
     * Same fire missions, gun, ladders and collision as the frigate.
     */
    public CorvetteEntity(EntityType<? extends CorvetteEntity> type, Level level) {
        super(type, level);
    }
}
