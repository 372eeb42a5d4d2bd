// Stand-in for SuperbWarfare's per-vehicle data: reads data/<ns>/sbw/vehicles/<path>.json from the classpath.
// Keys (all optional): Type, MaxHealth, MaxEnergy, EnergyCost (FE/tick at full power), Container (slots),
// Seats ([[x,y,z],...] local), Acceleration, TurnSpeed, Draft, Buoyancy (0 = neutral, e.g. a submarine),
// Amphibious, AABB (true = no OBB collision), TurretSpeed, OBB ([{"Size":[hx,hy,hz],"Position":[x,y,z]}]),
// Weapons ({"Gun":{"Position":[..],"Velocity","Gravity","Damage","Explosion","Magazine","ReloadTime","Ammo":"item id"}}).
package com.atsuishio.superbwarfare.data.vehicle;

import com.atsuishio.superbwarfare.data.vehicle.subdata.VehicleType;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class VehicleData {
    private static final Map<String, VehicleData> CACHE = new ConcurrentHashMap<>();
    public final JsonObject json;
    public final VehicleType type;
    public final float maxHealth, acceleration, turnSpeed, draft, buoyancy, turretSpeed;
    public final int maxEnergy, energyCost, container;
    public final boolean amphibious, aabb;
    public final List<Vec3> seats = new ArrayList<>();
    /** Each box: {half size, local centre}. */
    public final List<Vec3[]> obbs = new ArrayList<>();

    public VehicleData(JsonObject o, float width, float height) {
        json = o;
        type = VehicleType.valueOf(str(o, "Type", "LAND").toUpperCase());
        maxHealth = (float) num(o, "MaxHealth", 100);
        maxEnergy = (int) num(o, "MaxEnergy", 0);
        energyCost = (int) num(o, "EnergyCost", 0);
        container = (int) num(o, "Container", 27);
        acceleration = (float) num(o, "Acceleration", 0.025);
        turnSpeed = (float) num(o, "TurnSpeed", 1.5);
        draft = (float) num(o, "Draft", 0.5);
        buoyancy = (float) num(o, "Buoyancy", 1);
        turretSpeed = (float) num(o, "TurretSpeed", 4);
        amphibious = o.has("Amphibious") && o.get("Amphibious").getAsBoolean();
        aabb = o.has("AABB") && o.get("AABB").getAsBoolean();
        if (o.has("Seats")) for (JsonElement e : o.getAsJsonArray("Seats")) seats.add(vec(e.getAsJsonArray()));
        if (seats.isEmpty()) seats.add(new Vec3(0, height * 0.5, 0));
        if (o.has("OBB")) for (JsonElement e : o.getAsJsonArray("OBB")) {
            JsonObject b = e.getAsJsonObject();
            obbs.add(new Vec3[]{vec(b.getAsJsonArray("Size")), vec(b.getAsJsonArray("Position"))});
        }
        if (obbs.isEmpty()) obbs.add(new Vec3[]{new Vec3(width / 2, height / 2, width / 2), new Vec3(0, height / 2, 0)});
    }

    /** The data of an entity type (cached); an absent file gives the defaults above. */
    public static VehicleData of(ResourceLocation id, float width, float height) {
        if (id == null) return new VehicleData(new JsonObject(), width, height);
        return CACHE.computeIfAbsent(id + "", k -> {
            JsonObject o = new JsonObject();
            String path = "/data/" + id.getNamespace() + "/sbw/vehicles/" + id.getPath() + ".json";
            try (InputStream in = VehicleData.class.getResourceAsStream(path)) {
                if (in != null) o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception ignored) {}
            return new VehicleData(o, width, height);
        });
    }

    public static double num(JsonObject o, String k, double d) { return o != null && o.has(k) ? o.get(k).getAsDouble() : d; }
    public static String str(JsonObject o, String k, String d) { return o != null && o.has(k) ? o.get(k).getAsString() : d; }
    public static Vec3 vec(JsonArray a) { return new Vec3(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble()); }
}
