/*
 * Registers thirteen vessel and projectile entity types, each built lazily by a supplier that runs
 * when the entity type registry event fires. Every type uses MobCategory.MISC, an update interval
 * of 1 so movement is synced every tick, and fireImmune; they differ only in hitbox and tracking
 * range. Tracking ranges fall into three tiers: 256 for the torpedo, 512 for the LCU, cargo ship,
 * trawler, interceptor and peniche, and 768 for the carrier, frigate, corvette, patrol boat,
 * tanker, submarine and ferry. The holders hand out the built types through get() only after
 * registration.
 */
package fr.beltavan.paxnaval.init;

import fr.beltavan.paxnaval.entity.CargoShipEntity;
import fr.beltavan.paxnaval.entity.CarrierEntity;
import fr.beltavan.paxnaval.entity.CorvetteEntity;
import fr.beltavan.paxnaval.entity.FerryEntity;
import fr.beltavan.paxnaval.entity.FrigateEntity;
import fr.beltavan.paxnaval.entity.InterceptorEntity;
import fr.beltavan.paxnaval.entity.LandingCraftEntity;
import fr.beltavan.paxnaval.entity.LandingCraftSpec;
import fr.beltavan.paxnaval.entity.PatrolBoatEntity;
import fr.beltavan.paxnaval.entity.SubmarineEntity;
import fr.beltavan.paxnaval.entity.TankerEntity;
import fr.beltavan.paxnaval.entity.TorpedoEntity;
import fr.beltavan.paxnaval.entity.TrawlerEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Most entries pass a constructor reference taking the type and the level; the LCU instead wraps
 * its constructor in a lambda to add LandingCraftSpec.LCU, and the torpedo names its type argument
 * explicitly. The string given to build matches each registry path, so the carrier is both
 * registered and built as lhd rather than carrier. CARGO_SHIP and PENICHE both create
 * CargoShipEntity, making them two distinct types that share one class and differ only in hitbox,
 * 9 by 6 against 4.4 by 3, while both keep a tracking range of 512.
 */
public final class ModEntities {
    private ModEntities() {}

    /**
     * The register must be added to the mod event bus for any holder below to resolve. sized takes
     * width then height in blocks, so the carrier's box is 18 blocks across and 10 high while the
     * torpedo's is 0.6 on each side; this box is what the game uses for the entity's collision and
     * interaction.
     */
    public static final DeferredRegister<EntityType<?>> REGISTRY =
            DeferredRegister.create(Registries.ENTITY_TYPE, "paxnaval");

    /** Engin de débarquement LCU. */
    public static final DeferredHolder<EntityType<?>, EntityType<LandingCraftEntity>> LCU =
            REGISTRY.register("lcu", () -> EntityType.Builder.of((t, l) -> new LandingCraftEntity(t, l, LandingCraftSpec.LCU), MobCategory.MISC)
                    .setTrackingRange(512).setUpdateInterval(1).fireImmune()
                    .sized(8.0F, 4.0F).build("lcu"));

    /** Cargo. */
    public static final DeferredHolder<EntityType<?>, EntityType<CargoShipEntity>> CARGO_SHIP =
            REGISTRY.register("cargo_ship", () -> EntityType.Builder.of(CargoShipEntity::new, MobCategory.MISC)
                    .setTrackingRange(512).setUpdateInterval(1).fireImmune()
                    .sized(9.0F, 6.0F).build("cargo_ship"));

    /** Chalutier. */
    public static final DeferredHolder<EntityType<?>, EntityType<TrawlerEntity>> TRAWLER =
            REGISTRY.register("trawler", () -> EntityType.Builder.of(TrawlerEntity::new, MobCategory.MISC)
                    .setTrackingRange(512).setUpdateInterval(1).fireImmune()
                    .sized(6.0F, 5.0F).build("trawler"));

    /** Porte-aéronefs, enregistré sous l'id "lhd". */
    public static final DeferredHolder<EntityType<?>, EntityType<CarrierEntity>> CARRIER =
            REGISTRY.register("lhd", () -> EntityType.Builder.of(CarrierEntity::new, MobCategory.MISC)
                    .setTrackingRange(768).setUpdateInterval(1).fireImmune()
                    .sized(18.0F, 10.0F).build("lhd"));

    /** Frégate. */
    public static final DeferredHolder<EntityType<?>, EntityType<FrigateEntity>> FRIGATE =
            REGISTRY.register("frigate", () -> EntityType.Builder.of(FrigateEntity::new, MobCategory.MISC)
                    .setTrackingRange(768).setUpdateInterval(1).fireImmune()
                    .sized(9.0F, 7.0F).build("frigate"));

    /** Corvette. */
    public static final DeferredHolder<EntityType<?>, EntityType<CorvetteEntity>> CORVETTE =
            REGISTRY.register("corvette", () -> EntityType.Builder.of(CorvetteEntity::new, MobCategory.MISC)
                    .setTrackingRange(768).setUpdateInterval(1).fireImmune()
                    .sized(6.8F, 5.0F).build("corvette"));

    /** Patrouilleur. */
    public static final DeferredHolder<EntityType<?>, EntityType<PatrolBoatEntity>> PATROL_BOAT =
            REGISTRY.register("patrol_boat", () -> EntityType.Builder.of(PatrolBoatEntity::new, MobCategory.MISC)
                    .setTrackingRange(768).setUpdateInterval(1).fireImmune()
                    .sized(6.0F, 4.5F).build("patrol_boat"));

    /** Pétrolier. */
    public static final DeferredHolder<EntityType<?>, EntityType<TankerEntity>> TANKER =
            REGISTRY.register("tanker", () -> EntityType.Builder.of(TankerEntity::new, MobCategory.MISC)
                    .setTrackingRange(768).setUpdateInterval(1).fireImmune()
                    .sized(12.0F, 8.0F).build("tanker"));

    /** Sous-marin. */
    public static final DeferredHolder<EntityType<?>, EntityType<SubmarineEntity>> SUBMARINE =
            REGISTRY.register("submarine", () -> EntityType.Builder.of(SubmarineEntity::new, MobCategory.MISC)
                    .setTrackingRange(768).setUpdateInterval(1).fireImmune()
                    .sized(5.0F, 5.0F).build("submarine"));

    /** Torpille. */
    public static final DeferredHolder<EntityType<?>, EntityType<TorpedoEntity>> TORPEDO =
            REGISTRY.register("torpedo", () -> EntityType.Builder.<TorpedoEntity>of(TorpedoEntity::new, MobCategory.MISC)
                    .setTrackingRange(256).setUpdateInterval(1).fireImmune()
                    .sized(0.6F, 0.6F).build("torpedo"));

    /** Intercepteur. */
    public static final DeferredHolder<EntityType<?>, EntityType<InterceptorEntity>> INTERCEPTOR =
            REGISTRY.register("interceptor", () -> EntityType.Builder.of(InterceptorEntity::new, MobCategory.MISC)
                    .setTrackingRange(512).setUpdateInterval(1).fireImmune()
                    .sized(3.4F, 2.4F).build("interceptor"));

    /** Ferry. */
    public static final DeferredHolder<EntityType<?>, EntityType<FerryEntity>> FERRY =
            REGISTRY.register("ferry", () -> EntityType.Builder.of(FerryEntity::new, MobCategory.MISC)
                    .setTrackingRange(768).setUpdateInterval(1).fireImmune()
                    .sized(12.0F, 8.0F).build("ferry"));

    /** Péniche — même classe que le cargo, en gabarit réduit. */
    public static final DeferredHolder<EntityType<?>, EntityType<CargoShipEntity>> PENICHE =
            REGISTRY.register("peniche", () -> EntityType.Builder.of(CargoShipEntity::new, MobCategory.MISC)
                    .setTrackingRange(512).setUpdateInterval(1).fireImmune()
                    .sized(4.4F, 3.0F).build("peniche"));
}
