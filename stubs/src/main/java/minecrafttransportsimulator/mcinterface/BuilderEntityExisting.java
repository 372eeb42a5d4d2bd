// Stand-in for Immersive Vehicles' BuilderEntityExisting: the game entity wrapping a vehicle ("entity"),
// saved with IV's keys (positionx/y/z, anglesy) and its box radii; it moves by its motion each tick.
package minecrafttransportsimulator.mcinterface;

import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;

public class BuilderEntityExisting extends Entity {
    private static EntityType<BuilderEntityExisting> TYPE;
    /**
     * A fixed default vehicle of radii 1.25, 1 and 2.5 exists before any load, while Immersive
     * Vehicles builds the vehicle from saved data instead.
     */
    private EntityVehicleF_Physics entity = new EntityVehicleF_Physics(1.25, 1, 2.5);

    public BuilderEntityExisting(EntityType<? extends BuilderEntityExisting> type, Level level) { super(type, level); }

    /** The entity type, registered once as mts:builder_existing. */
    public static synchronized EntityType<BuilderEntityExisting> type() {
        if (TYPE == null) {
            TYPE = EntityType.Builder.<BuilderEntityExisting>of(BuilderEntityExisting::new, MobCategory.MISC).sized(2.5f, 2f).build("builder_existing");
            BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("mts", "builder_existing"), TYPE);
        }
        return TYPE;
    }

    public EntityVehicleF_Physics vehicle() { return entity; }

    /**
     * Only the stored motion moves it, with no vehicle physics such as gravity or buoyancy, which
     * Immersive Vehicles runs in the wrapped vehicle.
     */
    @Override public void tick() { super.tick(); move(MoverType.SELF, getDeltaMovement()); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag t) {
        if (t.contains("positionx")) setPos(t.getDouble("positionx"), t.getDouble("positiony"), t.getDouble("positionz"));
        if (t.contains("anglesy")) setYRot((float) -t.getDouble("anglesy"));
        if (t.contains("widthRadius")) entity = new EntityVehicleF_Physics(t.getDouble("widthRadius"), t.getDouble("heightRadius"), t.getDouble("depthRadius"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag t) {
        t.putDouble("positionx", getX()); t.putDouble("positiony", getY()); t.putDouble("positionz", getZ());
        t.putDouble("anglesx", getXRot()); t.putDouble("anglesy", -getYRot()); t.putDouble("anglesz", 0);
        t.putDouble("motionx", getDeltaMovement().x); t.putDouble("motiony", getDeltaMovement().y); t.putDouble("motionz", getDeltaMovement().z);
        t.putDouble("widthRadius", entity.encompassingBox.widthRadius);
        t.putDouble("heightRadius", entity.encompassingBox.heightRadius);
        t.putDouble("depthRadius", entity.encompassingBox.depthRadius);
    }
}
