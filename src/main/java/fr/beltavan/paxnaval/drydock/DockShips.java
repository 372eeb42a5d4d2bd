/*
 * Lists the water vehicles a dry dock can build, gives each a size template and works out its
 * build time. Templates come from dry_dock/ships.json, read once into a table, or are estimated
 * from the vehicle's OBB file and its entity size. Either way, dims caches the result per entity
 * id until clearCache empties every map. Build time comes from minutes, which tries config
 * overrides first, then the json minutes value, then a length formula; durationTicks turns that
 * into ticks.
 */
package fr.beltavan.paxnaval.drydock;

import com.atsuishio.superbwarfare.init.ModRecipes;
import com.atsuishio.superbwarfare.recipe.vehicle.VehicleAssemblingRecipe;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.beltavan.paxnaval.PaxNaval;
import fr.beltavan.paxnaval.config.NavalConfig;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Navires SBW constructibles à la cale sèche : gabarits et durées de construction.
 *
 * Les gabarits sont lus dans dry_dock/ships.json (mis en cache, vidé par {@link #clearCache()}) ;
 * à défaut, ils sont estimés à partir des OBB du véhicule SBW et de la taille de l'entité.
 * Un {@code floatOffset} de -1 marque une valeur estimée.
 */
public final class DockShips {

    private DockShips() {
    }

    public record Dims(float length, float width, float top, float bottom, float floatOffset) {
        /** Profondeur d'eau minimale = ce qui dépasse sous le centre de l'OBB (+0.6 marge). */
        public int depth() {
            // Water depth needed is how far the hull reaches below its centre, plus a 0.6 margin,
            // rounded up and never under 2. For an estimated template (floatOffset -1, bottom
            // -0.5) that is 1 + 0.5 + 0.6 = 2.1, rounded up to 3.
            return Math.max(2, (int) Math.ceil(-floatOffset - bottom + 0.6f));
        }
    }

    /**
     * Per-entity results of dims, estimates included, so each id is worked out once until
     * clearCache.
     */
    private static final Map<String, Dims> CACHE = new ConcurrentHashMap<>();
    /**
     * Parsed ships.json entries; null means not loaded yet, and compute loads the table on first
     * use.
     */
    private static Map<String, Dims> table;
    /** Durées de construction pré-réglées (ships.json "minutes"), prioritaires sur la formule. */
    private static final Map<String, Integer> MINUTES = new ConcurrentHashMap<>();

    /** Les recettes d'assemblage de véhicules de la catégorie WATER qui produisent une entité. */
    public static List<RecipeHolder<VehicleAssemblingRecipe>> ships(RecipeManager rm) {
        List<RecipeHolder<VehicleAssemblingRecipe>> out = new ArrayList<>();
        for (RecipeHolder<VehicleAssemblingRecipe> h : rm.getAllRecipesFor(ModRecipes.VEHICLE_ASSEMBLING_TYPE.get())) {
            VehicleAssemblingRecipe r = h.value();
            // Keeps only WATER-category recipes whose result names an entity.
            if (r.category == VehicleAssemblingRecipe.Category.WATER && entityId(r) != null) {
                out.add(h);
            }
        }
        // Sorting by recipe id gives the same list order on every call.
        out.sort(Comparator.comparing(h -> h.id().toString()));
        return out;
    }

    public static String entityId(VehicleAssemblingRecipe r) {
        // A missing result or an empty entity string both give null, which ships uses to drop the
        // recipe.
        String e = r.result == null ? null : r.result.entityTypeString;
        return e != null && !e.isEmpty() ? e : null;
    }

    public static Component name(String entityId) {
        Optional<EntityType<?>> t = EntityType.byString(entityId);
        // Unknown ids fall back to showing the raw id text.
        return t.isPresent() ? t.get().getDescription() : Component.literal(entityId);
    }

    /**
     * Durée de construction en ticks. En créatif, si {@code DOCK_CREATIVE_SECONDS} est positif ou
     * nul, cette durée (au moins une seconde) remplace celle calculée.
     */
    public static int durationTicks(String entityId, Dims d, boolean creative) {
        // Creative shortcut: with the setting at 0 the build still takes 20 ticks, one second; a
        // negative setting keeps the normal duration.
        if (creative && NavalConfig.DOCK_CREATIVE_SECONDS.get() >= 0) {
            return Math.max(20, NavalConfig.DOCK_CREATIVE_SECONDS.get() * 20);
        }
        // Minutes times 1200 ticks, computed in long and capped so the int cast cannot overflow;
        // 30 minutes gives 36000 ticks.
        return (int) Math.min(1073741823L, (long) minutes(entityId, d) * 1200L);
    }

    /** Durée de construction en minutes : override de la config > "minutes" ships.json ×
     *  % global > formule selon la longueur, bornée par {@code NavalConfig}. */
    public static int minutes(String entityId, Dims d) {
        // Override entries read as id=minutes. The key must be non-empty and match exactly after
        // trimming, negative values become 0, and an unparsable number just moves on to the next
        // entry.
        for (String o : NavalConfig.DOCK_OVERRIDES.get()) {
            int i = o.indexOf('=');
            if (i > 0 && o.substring(0, i).trim().equals(entityId)) {
                try {
                    return Math.max(0, Integer.parseInt(o.substring(i + 1).trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        Integer fixed = MINUTES.get(entityId);
        if (fixed != null) {
            // A json value is scaled by the global percent and clamped to the configured minimum
            // and maximum: 40 minutes at 50 % gives 20, unless the bounds move it.
            double m = fixed * NavalConfig.DOCK_TIME_PERCENT.get() / 100.0;
            return (int) Math.round(Math.max(NavalConfig.DOCK_MIN_MINUTES.get(),
                    Math.min(NavalConfig.DOCK_MAX_MINUTES.get(), m)));
        }
        // Otherwise time grows with hull length against a reference length: base 10 and reference
        // 20 make a 30-block hull take 15 minutes, before the same clamping.
        double m = (double) NavalConfig.DOCK_BASE_MINUTES.get() * d.length() / NavalConfig.DOCK_REF_LENGTH.get();
        return (int) Math.round(Math.max(NavalConfig.DOCK_MIN_MINUTES.get(),
                Math.min(NavalConfig.DOCK_MAX_MINUTES.get(), m)));
    }

    public static void clearCache() {
        // Emptying all three maps together makes the next dims call reread ships.json and rebuild
        // every template.
        CACHE.clear();
        MINUTES.clear();
        table = null;
    }

    public static Dims dims(MinecraftServer server, String entityId) {
        // computeIfAbsent stores whatever compute returns, so a template is read or estimated only
        // on the first request for that id.
        return CACHE.computeIfAbsent(entityId, id -> compute(server, id));
    }

    private static Dims compute(MinecraftServer server, String id) {
        // Loads the table lazily from every pack that provides dry_dock/ships.json; for a key
        // found in several, the entry read last wins.
        if (table == null) {
            table = new ConcurrentHashMap<>();
            for (Resource res : server.getResourceManager().getResourceStack(
                    PaxNaval.loc("dry_dock/ships.json"))) {
                try (Reader rd = res.openAsReader()) {
                    JsonObject o = JsonParser.parseReader(rd).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                        JsonObject s = e.getValue().getAsJsonObject();
                        // Each entry needs length, width, top and bottom; float is optional and
                        // defaults to -1, the estimated marker. A file that fails to parse is
                        // logged and skipped, but entries stored before the failure stay.
                        table.put(e.getKey(), new Dims(s.get("length").getAsFloat(), s.get("width").getAsFloat(),
                                s.get("top").getAsFloat(), s.get("bottom").getAsFloat(),
                                s.has("float") ? s.get("float").getAsFloat() : -1f));
                        // The json minutes value is kept apart so minutes() can prefer it over the
                        // length formula.
                        if (s.has("minutes")) {
                            MINUTES.put(e.getKey(), s.get("minutes").getAsInt());
                        }
                    }
                } catch (Exception ex) {
                    PaxNaval.LOGGER.warn("[PaxNaval] dry_dock/ships.json illisible", ex);
                }
            }
        }
        // A listed template wins; only unlisted ids are estimated.
        Dims t = table.get(id);
        if (t != null) return t;

        // Estimation : enveloppe des OBB lus dans sbw/vehicles/<id>.json, puis taille de l'entité.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        float len = 0, wid = 0, top = 0;
            if (rl != null) {
                Optional<Resource> res = server.getResourceManager().getResource(
                        ResourceLocation.fromNamespaceAndPath(rl.getNamespace(),
                                "sbw/vehicles/" + rl.getPath() + ".json"));
                if (res.isPresent()) {
                    try (Reader rd = res.get().openAsReader()) {
                        JsonObject o = JsonParser.parseReader(rd).getAsJsonObject();
                        if (o.has("OBB")) {
                            for (JsonElement el : o.getAsJsonArray("OBB")) {
                                JsonObject b = el.getAsJsonObject();
                                JsonArray sz = b.getAsJsonArray("Size");
                                JsonArray ps = b.getAsJsonArray("Position");
                                // Position is the box offset and Size acts as a half-extent, so 2
                                // × (|offset| + size) spans a box mirrored about the centre:
                                // offset 1.5 and size 2 on x give width 7. The widest and longest
                                // boxes set the envelope, and top is the highest box top.
                                wid = Math.max(wid, 2f * (Math.abs(ps.get(0).getAsFloat()) + sz.get(0).getAsFloat()));
                                top = Math.max(top, ps.get(1).getAsFloat() + sz.get(1).getAsFloat());
                                len = Math.max(len, 2f * (Math.abs(ps.get(2).getAsFloat()) + sz.get(2).getAsFloat()));
                            }
                        }
                    } catch (Exception ex) {
                        PaxNaval.LOGGER.debug("[PaxNaval] OBB illisibles pour {}", id, ex);
                    }
                }
            }
            // The entity's hitbox then raises length, width and top where it is larger, which also
            // covers vehicles with no OBB file.
            Optional<EntityType<?>> type = EntityType.byString(id);
            if (type.isPresent()) {
                float w = type.get().getDimensions().width();
                len = Math.max(len, w);
                wid = Math.max(wid, w);
                top = Math.max(top, type.get().getDimensions().height());
            }
            // Each size is at least 1, bottom is fixed at -0.5, and floatOffset -1 marks the
            // template as estimated.
            return new Dims(Math.max(1, len), Math.max(1, wid), Math.max(1, top), -0.5f, -1f);
    }
}
