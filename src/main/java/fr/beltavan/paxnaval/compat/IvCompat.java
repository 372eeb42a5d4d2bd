package fr.beltavan.paxnaval.compat;

import fr.beltavan.paxnaval.PaxNaval;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Primitives d'accès à Immersive Vehicles, par réflexion sur ses entités.
 */
public final class IvCompat {

    /** Enveloppe qui porte l'entité MTS. */
    public static final String BUILDER = "BuilderEntityExisting";
    /** Le siège. */
    public static final String SEAT = "BuilderEntityLinkedSeat";
    /**
     * Matched by simple class name, like BUILDER and SEAT, so this class never links against
     * Immersive Vehicles classes.
     */
    public static final String VEHICLE = "EntityVehicleF_Physics";

    /**
     * Null until the first call to loaded(), then fixed for the rest of the run.
     */
    private static Boolean loaded;

    private IvCompat() {}

    public static boolean loaded() {
        // A missing mod list counts as "not loaded". Since the result is cached, a call made that
        // early keeps returning false.
        if (loaded == null) loaded = ModList.get() != null && ModList.get().isLoaded("mts");
        return loaded;
    }

    /** Véhicule Immersive Vehicles ? */
    public static boolean isIvType(String typeId) {
        // Immersive Vehicles entity type ids live in the "mts" namespace.
        return typeId != null && typeId.startsWith("mts:");
    }

    /** Lecture par réflexion, là où IV n'expose pas son API. */
    private static Object field(Object o, String name) {
        if (o == null) return null;
        Class<?> c = o.getClass();
        // getDeclaredField only sees the class's own fields, so this walks up the superclasses and
        // stops before Object.
        while (c != null && c != Object.class) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            } catch (Throwable t) {
                return null;
            }
        }
        return null;
    }

    /** L'entité MTS enveloppée par un {@code BuilderEntityExisting}. */
    public static Object wrapped(Entity e) {
        // Only the BuilderEntityExisting wrapper is unwrapped. Seats, other entities and null give
        // null.
        return (e != null && e.getClass().getSimpleName().equals(BUILDER))
                ? field(e, "entity") : null;
    }

    /** L'entrée elle-même est un véhicule ? True seulement quand IV est présent. */
    public static boolean isVehicle(Entity e) {
        if (!loaded() || e == null || !e.isAlive()) return false;
        Object w = wrapped(e);
        return w != null && w.getClass().getSimpleName().equals(VEHICLE);
    }

    /** Largeur d'un véhicule IV (le plus petit côté de sa boîte englobante), en blocs. */
    public static double width(Entity e) {
        Object w = wrapped(e);
        Object box = w == null ? null : field(w, "encompassingBox");
        Object wr = box == null ? null : field(box, "widthRadius");
        Object dr = box == null ? null : field(box, "depthRadius");
        // Both radii must be boxed Doubles. For example, widthRadius 1.5 and depthRadius 4.0 give
        // 3.0 blocks.
        if (wr instanceof Double wd && dr instanceof Double dd) {
            return Math.min(wd, dd) * 2.0;
        }
        // Fallback to the vanilla bounding box; e must not be null here.
        return e.getBbWidth();
    }

    /** Les passagers des sièges rattachés au véhicule IV. */
    public static List<Entity> riders(Entity vehicle) {
        List<Entity> out = new ArrayList<>();
        Object w = wrapped(vehicle);
        if (w == null) return out;
        Level level = vehicle.level();
        // Seats are only found within 8 blocks around the vehicle's vanilla box.
        AABB box = vehicle.getBoundingBox().inflate(8.0);
        for (Entity seat : level.getEntities((Entity) null, box,
                s -> s.getClass().getSimpleName().equals(SEAT))) {
            Object part = field(seat, "entity");
            Object master = field(part, "masterEntity");
            Object on = field(part, "vehicleOn");
            // A seat belongs to this vehicle if its part names it as master or as vehicleOn,
            // compared by identity.
            if ((master == w || on == w)) out.addAll(seat.getPassengers());
        }
        return out;
    }

    /** Le premier joueur à bord du véhicule, s'il y en a un. */
    public static Entity firstDriver(Entity vehicle) {
        for (Entity r : riders(vehicle)) if (r instanceof Player) return r;
        return null;
    }

    /** NBT complet du véhicule, sans ses passagers (méthode standard d'Entity, pas de réflexion). */
    public static CompoundTag save(Entity vehicle) {
        CompoundTag data = new CompoundTag();
        // saveWithoutId does not write the type id, so it is put first to let the tag be respawned
        // as an entity.
        data.putString("id", EntityType.getKey(vehicle.getType()).toString());
        vehicle.saveWithoutId(data);
        // Riders are dropped so respawning the tag does not bring passengers along.
        data.remove("Passengers");
        return data;
    }

    /** Une copie déplacée et réorientée, prête à être respawnée. */
    public static CompoundTag placed(CompoundTag data, Vec3 pos, float mcYaw) {
        // Works on a copy; the stored snapshot is left unchanged.
        CompoundTag t = data.copy();
        t.putDouble("positionx", pos.x);
        t.putDouble("positiony", pos.y);
        t.putDouble("positionz", pos.z);
        t.putDouble("anglesx", 0.0);
        // Stored negated: mcYaw 90 gives anglesy -90. Pitch and roll are reset to 0.
        t.putDouble("anglesy", -mcYaw);
        t.putDouble("anglesz", 0.0);
        // Saved motion is removed so the respawned vehicle does not keep its old velocity.
        for (String k : new String[]{"motionx", "motiony", "motionz"}) t.remove(k);
        return t;
    }

    public static void warn(String what, Throwable t) {
        PaxNaval.LOGGER.warn("Immersive Vehicles : {}", what, t);
    }
}
