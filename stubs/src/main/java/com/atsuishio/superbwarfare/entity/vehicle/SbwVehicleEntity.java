// Stand-in for SuperbWarfare's own vehicles (helicopters, land vehicles): a plain VehicleEntity whose kind and size
// are fixed by its entity type, registered on first use as superbwarfare:<name>.
package com.atsuishio.superbwarfare.entity.vehicle;

import com.atsuishio.superbwarfare.data.vehicle.subdata.VehicleType;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class SbwVehicleEntity extends VehicleEntity {
    private static final Map<String, EntityType<SbwVehicleEntity>> TYPES = new HashMap<>();
    private final VehicleType kind;

    public SbwVehicleEntity(EntityType<? extends SbwVehicleEntity> type, Level level, VehicleType kind) { super(type, level); this.kind = kind; }

    public static synchronized EntityType<SbwVehicleEntity> type(String name, VehicleType kind, float width, float height) {
        return TYPES.computeIfAbsent(name, n -> BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("superbwarfare", n),
                EntityType.Builder.<SbwVehicleEntity>of((t, l) -> new SbwVehicleEntity(t, l, kind), MobCategory.MISC).sized(width, height).build(n)));
    }

    @Override public VehicleType getVehicleType() { return kind; }
}
