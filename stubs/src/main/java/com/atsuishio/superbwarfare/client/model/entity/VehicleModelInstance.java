// Stand-in for SuperbWarfare's VehicleModelInstance: the bones of a vehicle's bedrock model
// (assets/<ns>/geo/<path>.geo.json, "minecraft:geometry"[].bones[].name), each with its BoneState.
package com.atsuishio.superbwarfare.client.model.entity;

import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BoneState;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class VehicleModelInstance {
    private final Map<String, BoneState> bones = new LinkedHashMap<>();

    public VehicleModelInstance(Iterable<String> names) { for (String n : names) bones.put(n, new BoneState(n)); }

    /** Reads the bone names of the model of an entity id; no file gives a model without bones. */
    public static VehicleModelInstance load(ResourceLocation id) {
        VehicleModelInstance m = new VehicleModelInstance(java.util.List.of());
        try (InputStream in = VehicleModelInstance.class.getResourceAsStream("/assets/" + id.getNamespace() + "/geo/" + id.getPath() + ".geo.json")) {
            if (in == null) return m;
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement g : o.getAsJsonArray("minecraft:geometry"))
                if (g.getAsJsonObject().has("bones")) for (JsonElement b : g.getAsJsonObject().getAsJsonArray("bones")) {
                    String n = b.getAsJsonObject().get("name").getAsString();
                    m.bones.put(n, new BoneState(n));
                }
        } catch (Exception ignored) {}
        return m;
    }

    /** The bone's state, null when the model has no such bone. */
    public BoneState getBone(String name) { return bones.get(name); }
    public Collection<BoneState> bones() { return bones.values(); }
    public void reset() { bones.values().forEach(BoneState::reset); }
}
