// Stand-in for Immersive Vehicles' BuilderEntityLinkedSeat: a seat entity whose "entity" is a PartSeat of a vehicle.
package minecrafttransportsimulator.mcinterface;

import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartSeat;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class BuilderEntityLinkedSeat extends Entity {
    private static EntityType<BuilderEntityLinkedSeat> TYPE;
    private PartSeat entity;

    public BuilderEntityLinkedSeat(EntityType<? extends BuilderEntityLinkedSeat> type, Level level) { super(type, level); }

    /** The entity type, registered once as mts:builder_seat. */
    public static synchronized EntityType<BuilderEntityLinkedSeat> type() {
        if (TYPE == null) {
            TYPE = EntityType.Builder.<BuilderEntityLinkedSeat>of(BuilderEntityLinkedSeat::new, MobCategory.MISC).sized(0.5f, 0.5f).build("builder_seat");
            BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("mts", "builder_seat"), TYPE);
        }
        return TYPE;
    }

    public void link(EntityVehicleF_Physics vehicle) { entity = new PartSeat(vehicle); }

    @Override protected boolean canAddPassenger(Entity p) { return getPassengers().isEmpty(); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {}
    @Override protected void readAdditionalSaveData(CompoundTag t) {}
    @Override protected void addAdditionalSaveData(CompoundTag t) {}
}
