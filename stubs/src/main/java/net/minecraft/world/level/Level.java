// Stand-in for Minecraft's Level: blocks in a map over an open sea, entities in a list (ticked, box queries),
// block entities ticked by their block's ticker, sounds and particles recorded as text lines.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public enum ExplosionInteraction { NONE, BLOCK }

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    /** Open sea: unset cells are stone below floorY, water up to seaLevel - 1, air above. */
    public int seaLevel = 63, floorY = 20;
    public Biome biome = Biome.OCEAN;
    public final List<String> events = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    private final Long2IntOpenHashMap columnTop = new Long2IntOpenHashMap();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private RecipeManager recipes;
    protected long gameTime;

    public Level(boolean isClientSide) { this(OVERWORLD, isClientSide); }
    public Level(ResourceKey<Level> dimension, boolean isClientSide) { this.dimension = dimension; this.isClientSide = isClientSide; columnTop.defaultReturnValue(Integer.MIN_VALUE); }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public MinecraftServer getServer() { return null; }
    /**
     * Without a server, one empty manager is made on first call and kept for later calls.
     */
    public RecipeManager getRecipeManager() { if (getServer() != null) return getServer().getRecipeManager(); if (recipes == null) recipes = new RecipeManager(); return recipes; }
    public RegistryAccess registryAccess() { return getServer() != null ? getServer().registryAccess() : RegistryAccess.BUILTIN; }
    public long getGameTime() { return gameTime; }
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    /**
     * Every chunk and position counts as loaded, so code behind loaded checks always runs.
     */
    public boolean hasChunk(int cx, int cz) { return true; }
    public boolean isLoaded(BlockPos p) { return true; }
    public RandomSource getRandom() { return random; }
    public Holder<Biome> getBiome(BlockPos p) { return Holder.direct(biome); }

    // ---- blocks ----
    protected BlockState natural(int y) {
        if (y < getMinBuildHeight() || y >= getMaxBuildHeight()) return Blocks.AIR.defaultBlockState();
        return (y < floorY ? Blocks.STONE : y < seaLevel ? Blocks.WATER : Blocks.AIR).defaultBlockState();
    }
    @Override public BlockState getBlockState(BlockPos p) { BlockState s = blocks.get(p.asLong()); return s != null ? s : natural(p.getY()); }
    public boolean setBlockAndUpdate(BlockPos p, BlockState s) { return setBlock(p, s, 3); }
    public boolean removeBlock(BlockPos p, boolean moving) { return setBlock(p, getFluidState(p).createLegacyBlock(), 3); }
    /**
     * The flags are ignored and onPlace never runs, so the neighbour updates, shape updates and
     * placement hooks that Minecraft performs do not happen here.
     */
    public boolean setBlock(BlockPos p, BlockState s, int flags) {
        BlockState old = getBlockState(p);
        if (old.equals(s)) return false;
        BlockPos at = p.immutable();
        blocks.put(at.asLong(), s);
        long col = column(at.getX(), at.getZ());
        columnTop.put(col, Math.max(columnTop.get(col), at.getY()));
        if (old.getBlock() != s.getBlock()) old.onRemove(this, at, s, false);
        BlockEntity be = blockEntities.get(at.asLong());
        if (s.getBlock() instanceof EntityBlock eb) {
            if (be == null || be.isRemoved()) {
                be = eb.newBlockEntity(at, s);
                if (be != null) { be.setLevel(this); blockEntities.put(at.asLong(), be); }
            } else be.setBlockState(s);
        }
        return true;
    }
    /**
     * The drop flag is ignored: no items drop and no break effect is recorded, unlike Minecraft.
     */
    public boolean destroyBlock(BlockPos p, boolean drop) { return removeBlock(p, false); }
    @Override public BlockEntity getBlockEntity(BlockPos p) { BlockEntity be = blockEntities.get(p.asLong()); return be == null || be.isRemoved() ? null : be; }
    public void removeBlockEntity(BlockPos p) { BlockEntity be = blockEntities.remove(p.asLong()); if (be != null) be.setRemoved(); }
    /** One process, no client to send to: a client level is set up by whoever needs it. */
    public void sendBlockUpdated(BlockPos p, BlockState old, BlockState now, int flags) {}
    private static long column(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }

    /** One above the highest block matching the heightmap type in the column (min build height if none). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = Math.max(columnTop.get(column(x, z)), seaLevel); y >= getMinBuildHeight(); y--)
            if (type.isOpaque().test(getBlockState(p.set(x, y, z)))) return y + 1;
        return getMinBuildHeight();
    }

    /** Collision shapes (moved to their cell) of the blocks touching the box. */
    public Iterable<VoxelShape> getBlockCollisions(Entity e, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    VoxelShape s = getBlockState(p).getCollisionShape(this, p);
                    if (!s.isEmpty() && s.move(x, y, z).bounds().intersects(box)) out.add(s.move(x, y, z));
                }
        return out;
    }

    /** Grid walk from the start to the end point; the first cell whose block or fluid stops the ray is hit. */
    public BlockHitResult clip(ClipContext c) {
        Vec3 a = c.getFrom(), b = c.getTo();
        double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
        int x = (int) Math.floor(a.x), y = (int) Math.floor(a.y), z = (int) Math.floor(a.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double ddx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx), ddy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy), ddz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - a.x : a.x - x) * ddx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - a.y : a.y - y) * ddy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - a.z : a.z - z) * ddz;
        double t = 0;
        Direction face = null;
        while (t <= 1) {
            BlockPos p = new BlockPos(x, y, z);
            if (c.stopsAt(this, p)) return new BlockHitResult(new Vec3(a.x + dx * t, a.y + dy * t, a.z + dz * t),
                    face == null ? Direction.getNearest(-dx, -dy, -dz) : face, p, face == null);
            if (tx <= ty && tx <= tz) { t = tx; tx += ddx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; ty += ddy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; tz += ddz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        return BlockHitResult.miss(b, Direction.getNearest(-dx, -dy, -dz), BlockPos.containing(b));
    }

    // ---- entities ----
    public boolean addFreshEntity(Entity e) {
        if (entities.contains(e)) return false;
        if (e.level() != this) e.setLevel(this);
        Object ev = NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this));
        if (ev instanceof ICancellableEvent ce && ce.isCanceled()) return false;
        entities.add(e);
        return true;
    }
    public Entity getEntity(int id) { for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e; return null; }
    public Entity getEntity(UUID id) { for (Entity e : entities) if (e.getUUID().equals(id) && !e.isRemoved()) return e; return null; }
    public Iterable<Entity> getAllEntities() { return List.copyOf(entities); }
    public List<? extends Player> players() { List<Player> out = new ArrayList<>(); for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p); return out; }
    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && test.test(e)) out.add(e);
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) { return getEntitiesOfClass(cls, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (cls.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && test.test(cls.cast(e))) out.add(cls.cast(e));
        return out;
    }

    /** One game tick: entities (vehicles, then their passengers), then ticking block entities. */
    public void tick() {
        gameTime++;
        sweep();
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved() && (e.getVehicle() == null || !entities.contains(e.getVehicle()))) tickWithPassengers(e);
        sweep();
        for (BlockEntity be : List.copyOf(blockEntities.values())) tickBlockEntity(be);
    }
    private void tickWithPassengers(Entity e) {
        e.tick();
        for (Entity p : List.copyOf(e.getPassengers())) if (!p.isRemoved() && p.getVehicle() == e) tickWithPassengers(p);
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntity(BlockEntity be) {
        if (be.isRemoved()) return;
        BlockState s = getBlockState(be.getBlockPos());
        if (!(s.getBlock() instanceof EntityBlock eb)) return;
        BlockEntityTicker t = eb.getTicker(this, s, be.getType());
        if (t != null) t.tick(this, be.getBlockPos(), s, be);
    }
    private void sweep() {
        for (Iterator<Entity> it = entities.iterator(); it.hasNext(); ) {
            Entity e = it.next();
            if (e.isRemoved()) it.remove();
        }
    }
    /** Called by Entity.remove: the entity leaves the level at once (event now, out of the list at the next sweep). */
    public void removed(Entity e) { if (entities.contains(e)) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this)); }

    // ---- sounds, particles, explosions: recorded ----
    public void playSound(Player except, BlockPos p, SoundEvent s, SoundSource src, float vol, float pitch) { playSound(except, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, s, src, vol, pitch); }
    public void playSound(Player except, double x, double y, double z, SoundEvent s, SoundSource src, float vol, float pitch) { record("sound " + s.getLocation(), x, y, z); }
    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> s, SoundSource src, float vol, float pitch) { playSound(except, x, y, z, s.value(), src, vol, pitch); }
    /**
     * Minecraft's Level plays local sounds only in a client level; here the sound is recorded on
     * either side.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent s, SoundSource src, float vol, float pitch, boolean delay) { playSound(null, x, y, z, s, src, vol, pitch); }
    /**
     * Recorded on both sides, whereas Minecraft shows particles only in a client level and ignores
     * them on the server.
     */
    public void addParticle(ParticleOptions o, double x, double y, double z, double vx, double vy, double vz) { record("particle " + particleId(o), x, y, z); }
    /**
     * Nothing is broken or hurt: the explosion is only recorded, while Minecraft's explode damages
     * blocks and entities.
     */
    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction how) {
        record("explosion " + radius + " " + how.name().toLowerCase(Locale.ROOT), x, y, z);
    }
    protected static String particleId(ParticleOptions o) { ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(o.getType()); return id == null ? String.valueOf(o.getType()) : id.toString(); }
    protected void record(String what, double x, double y, double z) { events.add(String.format(Locale.ROOT, "%s %.2f %.2f %.2f", what, x, y, z)); }
}
