package fr.beltavan.paxnaval.fishing;

import fr.beltavan.paxnaval.config.NavalConfig;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

/**
 * Stocks de poisson par zone.
 *
 * <p>
 * Le monde est decoupe en carres de {@link #zoneSize()} blocs. Chaque zone a un
 * stock de 0..1 qui se regenere lentement vers la pleine capacite et qui se
 * consomme a chaque haul. Une zone epuisee ne produit plus rien — il faut
 * deplacer son navire.
 *
 * <p>
 * Seules les zones entamees sont stockees ; une zone absente est pleine.
 */
public class FishingStocks extends SavedData {

    private static final String ID = "paxnaval_fishing";

    private static final class Zone {
        float stock = 1.0F;
        long lastTick;
    }

    private final Long2ObjectOpenHashMap<Zone> zones = new Long2ObjectOpenHashMap<>();

    public static FishingStocks get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(FishingStocks::new, FishingStocks::load, null), ID);
    }

    public static int zoneSize() {
        return NavalConfig.FISHING_ZONE_SIZE.get();
    }

    /**
     * zx goes in the high 32 bits and zz in the low 32. The mask keeps a negative zz from
     * sign-extending over zx, so key(1, -1) = 0x00000001FFFFFFFF.
     */
    public static long key(int zx, int zz) {
        return ((long) zx << 32) ^ (zz & 0xFFFFFFFFL);
    }

    /**
     * Floor before floorDiv so negative coordinates round down. With a size of 64, x = -0.5 falls
     * in zone -1 and x = 63.9 in zone 0.
     */
    public static int zoneOf(double coord) {
        return Math.floorDiv((int) Math.floor(coord), zoneSize());
    }

    /** Stock actuel de la zone apres regeneration, 0..1. */
    public float stock(ServerLevel level, int zx, int zz) {
        Zone z = zones.get(key(zx, zz));
        if (z == null) {
            return 1.0F;
        }
        long now = level.getGameTime();
        // 72000 ticks is one hour at 20 ticks/s. An empty zone refills in FISHING_REGEN_HOURS
        // hours.
        double perTick = 1.0 / (NavalConfig.FISHING_REGEN_HOURS.get() * 72000.0);
        // The store is not marked dirty here. Regeneration depends only on elapsed time, so the
        // saved stock and lastTick give the same result later.
        z.stock = (float) Math.min(1.0, z.stock + (now - z.lastTick) * perTick);
        z.lastTick = now;
        return z.stock;
    }

    public void deplete(ServerLevel level, int zx, int zz, float amount) {
        float s = stock(level, zx, zz);
        // Regenerates first, so the amount is subtracted from the current stock. The result is
        // clamped at 0.
        Zone z = zones.computeIfAbsent(key(zx, zz), k -> new Zone());
        z.stock = Math.max(0F, s - amount);
        z.lastTick = level.getGameTime();
        setDirty();
    }

    public static FishingStocks load(@NotNull CompoundTag tag, HolderLookup.Provider provider) {
        FishingStocks d = new FishingStocks();
        // A missing list reads as empty, so every zone counts as full.
        ListTag list = tag.getList("Zones", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            Zone z = new Zone();
            z.stock = c.getFloat("S");
            z.lastTick = c.getLong("T");
            d.zones.put(c.getLong("K"), z);
        }
        return d;
    }

    @Override
    public @NotNull CompoundTag save(@NotNull CompoundTag tag, @NotNull HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        // On n'ecrit que les zones entamees (une zone pleine est l'absence d'entree).
        zones.long2ObjectEntrySet().forEach(e -> {
            // Zones at 0.999 or above are dropped and reload as full, gaining at most 0.001.
            if (!(e.getValue().stock >= 0.999F)) {
                CompoundTag c = new CompoundTag();
                c.putLong("K", e.getLongKey());
                c.putFloat("S", e.getValue().stock);
                c.putLong("T", e.getValue().lastTick);
                list.add(c);
            }
        });
        tag.put("Zones", list);
        return tag;
    }
}
