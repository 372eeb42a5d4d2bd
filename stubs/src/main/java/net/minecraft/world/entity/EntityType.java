// Stand-in for Minecraft's EntityType: a factory with size, category and flags; looked up by id in
// BuiltInRegistries.ENTITY_TYPE; creates and loads entities from NBT.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

/**
 * Builds and registers entity types, looks them up by id, and creates and loads entities from NBT,
 * recursing into saved passengers; as in Minecraft, a type made with createNothing gives null from
 * create(Level).
 */
public class EntityType<T extends Entity> {
    /** Raw type parameter, so a factory's entity type is inferred from what the lambda returns. */
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> { T create(EntityType type, Level level); }

    public static final EntityType<Player> PLAYER = vanilla("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F));
    public static final EntityType<ItemEntity> ITEM = vanilla("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Boat> BOAT = vanilla("boat", Builder.<Boat>of(Boat::new, MobCategory.MISC).sized(1.4F, 0.6F));

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> b) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), b.build(name));
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int trackingRange, updateInterval;
    private final String name;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, int trackingRange, int updateInterval, String name) {
        this.factory = factory; this.category = category; this.dimensions = dimensions; this.fireImmune = fireImmune;
        this.trackingRange = trackingRange; this.updateInterval = updateInterval; this.name = name;
    }

    public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public MobCategory getCategory() { return category; }
    public boolean fireImmune() { return fireImmune; }
    public int clientTrackingRange() { return trackingRange; }
    public int updateInterval() { return updateInterval; }
    public String getDescriptionId() { ResourceLocation id = getKey(this); return id == null ? "entity.minecraft." + name : "entity." + id.getNamespace() + "." + id.getPath(); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public Holder.Reference<EntityType<?>> builtInRegistryHolder() { return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this); }
    @Override public String toString() { return getDescriptionId(); }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }
    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? Optional.empty() : Optional.ofNullable(BuiltInRegistries.ENTITY_TYPE.get(rl));
    }
    public static Optional<EntityType<?>> by(CompoundTag t) { return byString(t.getString("id")); }

    /** A new entity of the tag's "id" type, loaded from the tag (passengers not included). */
    public static Optional<Entity> create(CompoundTag t, Level level) {
        return by(t).map(type -> type.create(level)).map(e -> { e.load(t); return e; });
    }

    /** Creates the entity and, recursively, its saved "Passengers" riding it; each goes through fn. */
    public static Entity loadEntityRecursive(CompoundTag t, Level level, Function<Entity, Entity> fn) {
        // A failure inside load propagates out of the whole recursion, whereas Minecraft catches
        // and logs a RuntimeException and skips that entity; an unknown id gives null here without
        // Minecraft's warning.
        Entity e = create(t, level).map(fn).orElse(null);
        if (e == null || !t.contains("Passengers", Tag.TAG_LIST)) return e;
        ListTag l = t.getList("Passengers", Tag.TAG_COMPOUND);
        for (int i = 0; i < l.size(); i++) {
            Entity p = loadEntityRecursive(l.getCompound(i), level, fn);
            if (p != null) p.startRiding(e, true);
        }
        return e;
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = new EntityDimensions(0.6F, 1.8F);
        private boolean fireImmune;
        private int trackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>(null, category); }
        public Builder<T> sized(float w, float h) { dimensions = new EntityDimensions(w, h); return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public Builder<T> clientTrackingRange(int r) { trackingRange = r; return this; }
        public Builder<T> setTrackingRange(int r) { return clientTrackingRange(r); }
        public Builder<T> updateInterval(int i) { updateInterval = i; return this; }
        public Builder<T> setUpdateInterval(int i) { return updateInterval(i); }
        public EntityType<T> build(String name) { return new EntityType<>(factory, category, dimensions, fireImmune, trackingRange, updateInterval, name); }
    }
}
