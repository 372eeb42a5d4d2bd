// Stand-in for SuperbWarfare's own vehicles (helicopters, land vehicles): a plain VehicleEntity whose kind and size
// are fixed by its entity type, registered on first use as superbwarfare:<name> and drawn by BasicVehicleRenderer.
package com.atsuishio.superbwarfare.entity.vehicle;

import com.atsuishio.superbwarfare.client.renderer.entity.BasicVehicleRenderer;
import com.atsuishio.superbwarfare.data.vehicle.subdata.VehicleType;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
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
        return TYPES.computeIfAbsent(name, n -> {
            EntityType<SbwVehicleEntity> t = BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("superbwarfare", n),
                    EntityType.Builder.<SbwVehicleEntity>of((et, l) -> new SbwVehicleEntity(et, l, kind), MobCategory.MISC).sized(width, height).build(n));
            // SuperbWarfare draws its own vehicles with its vehicle renderer.
            EntityRendererProvider<VehicleEntity> renderer = BasicVehicleRenderer::new;
            Minecraft.getInstance().getEntityRenderDispatcher().register(t, renderer);
            return t;
        });
    }

    @Override public VehicleType getVehicleType() { return kind; }
}
