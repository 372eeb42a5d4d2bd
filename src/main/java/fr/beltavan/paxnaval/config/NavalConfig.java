/*
 * Declares every Pax Naval option as NeoForge ModConfigSpec values, split into a server spec and a
 * client spec. One static initializer fills two builders in a single pass. Server options are
 * grouped under the sections general, embarquement, peche, cale_seche and fret_maritime, and each
 * builder is then built into its spec. Other code reads the public static handles, whose get()
 * returns the value loaded from the matching config file. The class has no instances and exposes
 * only these constants.
 */
package fr.beltavan.paxnaval.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration du mod : options serveur et options client.
 */
public final class NavalConfig {

    /**
     * Built from builder s at the end of the static block; it holds every option defined on s,
     * which excludes the three display toggles defined on c.
     */
    public static final ModConfigSpec SERVER_SPEC;
    /**
     * Built from builder c, which never pushes a section, so its three toggles sit at the top
     * level of the client file.
     */
    public static final ModConfigSpec CLIENT_SPEC;

    /**
     * Reading any handle with get() before its config has been loaded is rejected by NeoForge, so
     * these values are only meaningful once the files are loaded.
     */
    public static final ModConfigSpec.BooleanValue PREVENT_BLOCK_BREAKING;
    public static final ModConfigSpec.BooleanValue FAST_WATER_CHECK;
    public static final ModConfigSpec.DoubleValue WATER_CHECK_RADIUS;

    /**
     * By its option text, a vehicle at least this wide (default 4.0 blocks) fills a full row of
     * two places. A 4.6-wide tank therefore counts as heavy, while a 3.6-wide BMP-2 does not.
     */
    public static final ModConfigSpec.DoubleValue HEAVY_VEHICLE_WIDTH;
    public static final ModConfigSpec.DoubleValue LCU_MAX_VEHICLE_WIDTH;
    public static final ModConfigSpec.DoubleValue LCVP_MAX_VEHICLE_WIDTH;
    public static final ModConfigSpec.BooleanValue ALLOW_AIRCRAFT;
    /**
     * Holds vehicle identifiers as plain strings; the list may be empty, and its validator admits
     * only String elements.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EMBARK_BLACKLIST;

    /**
     * Fishing values mix units: haulInterval is in ticks, so the default 500 gives one haul every
     * 25 seconds at 20 ticks per second.
     */
    public static final ModConfigSpec.IntValue FISHING_ZONE_SIZE;
    public static final ModConfigSpec.IntValue FISHING_INTERVAL;
    public static final ModConfigSpec.IntValue FISHING_MIN_DEPTH;
    public static final ModConfigSpec.DoubleValue FISHING_MIN_SPEED;
    public static final ModConfigSpec.DoubleValue FISHING_MAX_SPEED;
    public static final ModConfigSpec.DoubleValue FISHING_CATCH_PER_HAUL;
    /**
     * A value of 1.0 removes the whole zone per draw, so the default 0.012 lets about 83 draws
     * empty a full zone.
     */
    public static final ModConfigSpec.DoubleValue FISHING_DEPLETION;
    /**
     * Measured in real hours, accepted from 0.1 to 720, for a fully depleted zone to become full
     * again.
     */
    public static final ModConfigSpec.DoubleValue FISHING_REGEN_HOURS;

    public static final ModConfigSpec.BooleanValue DOCK_REQUIRED;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DOCK_EXEMPT;
    /**
     * By the option text, a ship with no duration of its own scales linearly from 551 minutes at
     * 40 blocks. An 80-block ship would get 1102 minutes, which is above the 900-minute default
     * maximum.
     */
    public static final ModConfigSpec.IntValue DOCK_BASE_MINUTES;
    public static final ModConfigSpec.IntValue DOCK_REF_LENGTH;
    public static final ModConfigSpec.IntValue DOCK_MIN_MINUTES;
    public static final ModConfigSpec.IntValue DOCK_TIME_PERCENT;
    public static final ModConfigSpec.IntValue DOCK_MAX_MINUTES;
    /**
     * Entries are meant as 'entity=minutes'; the validator given here checks only that each
     * element is a String.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DOCK_OVERRIDES;
    /**
     * The range starts at -1 so that this single negative value can stand for the normal build
     * duration.
     */
    public static final ModConfigSpec.IntValue DOCK_CREATIVE_SECONDS;
    public static final ModConfigSpec.IntValue DOCK_REFUND;
    public static final ModConfigSpec.IntValue DOCK_MAX_LENGTH;
    /**
     * Declared among the dock options, but it is defined on builder c and so lives in the client
     * spec, set per player.
     */
    public static final ModConfigSpec.BooleanValue DOCK_VISUALS;

    public static final ModConfigSpec.BooleanValue FRET_ENABLED;
    /**
     * With 27 slots per hold, the default 3 holds use 81 of the cargo ship's 102 inventory slots.
     */
    public static final ModConfigSpec.IntValue FRET_HOLDS_CARGO;
    public static final ModConfigSpec.IntValue FRET_HOLDS_PENICHE;
    public static final ModConfigSpec.IntValue FRET_QUAY_RADIUS;
    /**
     * Defaults leave a gap: a ship is hidden when no player is within 176 blocks and reappears
     * only if none is within 96, unless it has waited 30 seconds.
     */
    public static final ModConfigSpec.IntValue FRET_HIDE_DISTANCE;
    public static final ModConfigSpec.IntValue FRET_SHOW_DISTANCE;
    public static final ModConfigSpec.DoubleValue FRET_DETOUR;

    /**
     * Display toggles that are only defined on the client builder below.
     */
    public static final ModConfigSpec.BooleanValue INVERT_RAMP_ANIMATION;
    public static final ModConfigSpec.BooleanValue RENDER_STOWED_VEHICLES;

    static {
        // Each push below is closed by a pop before the next section starts, so keys are stored
        // under their section, for example general.preventBlockBreaking.
        ModConfigSpec.Builder s = new ModConfigSpec.Builder();

        s.push("general");
        PREVENT_BLOCK_BREAKING = s
                .comment("Empeche les navires Pax Naval de casser des blocs en les percutant (protection des claims).")
                .define("preventBlockBreaking", true);
        // The option text gives the reason: checking only a central column instead of the whole
        // hull avoids several thousand block checks per ship per tick, with the same flotation on
        // flat water.
        FAST_WATER_CHECK = s.comment(
                        "Performance : ne calcule l'eau (flottaison, courants) que sur une colonne au centre du navire au lieu de",
                        "toute sa coque. Superb Warfare refait ce calcul a chaque tick : sur une fregate ou un sous-marin, c'est",
                        "plusieurs milliers de blocs par navire et par tick. Meme flottaison sur une eau plane ; desactiver",
                        "seulement en cas de comportement anormal pres des berges.")
                .define("fastWaterCheck", true);
        // Half-width of 1.5 means a column about 3 blocks across around the centre; values outside
        // 0.5 to 8.0 fall outside the accepted range.
        WATER_CHECK_RADIUS = s
                .comment("Demi-largeur (blocs) de la colonne d'eau testee quand fastWaterCheck est actif.")
                .defineInRange("waterCheckRadius", 1.5, 0.5, 8.0);
        s.pop();

        s.push("embarquement");
        HEAVY_VEHICLE_WIDTH = s.comment(
                        "Largeur (en blocs) a partir de laquelle un vehicule est 'lourd' et occupe une rangee entiere (2 places).",
                        "Exemples SBW : chars ~4.6, BMP-2 ~3.6, LAV ~2.8, camion ~2.6.")
                .defineInRange("heavyVehicleWidth", 4.0, 0.5, 20.0);
        LCU_MAX_VEHICLE_WIDTH = s.comment("Largeur maximale d'un vehicule accepte par le LCU.")
                .defineInRange("lcuMaxVehicleWidth", 7.0, 0.5, 20.0);
        LCVP_MAX_VEHICLE_WIDTH = s.comment("Largeur maximale d'un vehicule accepte par la barge LCVP.")
                .defineInRange("lcvpMaxVehicleWidth", 3.0, 0.5, 20.0);
        ALLOW_AIRCRAFT = s.comment("Autoriser l'embarquement des avions / helicopteres / drones.")
                .define("allowAircraft", false);
        EMBARK_BLACKLIST = s.comment("Identifiants de vehicules interdits a l'embarquement.")
                .defineListAllowEmpty("blacklist", List.of("superbwarfare:annihilator", "superbwarfare:fh_77bw"),
                        () -> "", o -> o instanceof String);
        s.pop();

        s.push("peche");
        FISHING_ZONE_SIZE = s.comment("Taille (en blocs) d'une zone de peche.").defineInRange("zoneSize", 128, 16, 1024);
        FISHING_INTERVAL = s.comment("Ticks entre deux traits de chalut (20 ticks = 1 s).").defineInRange("haulInterval", 500, 40, 72000);
        FISHING_MIN_DEPTH = s.comment("Profondeur d'eau minimale sous la coque pour pecher.").defineInRange("minDepth", 6, 1, 64);
        FISHING_MIN_SPEED = s.comment("Vitesse minimale de chalutage (blocs/tick).").defineInRange("minSpeed", 0.04, 0.0, 5.0);
        FISHING_MAX_SPEED = s.comment("Vitesse maximale de chalutage (blocs/tick).").defineInRange("maxSpeed", 0.35, 0.0, 5.0);
        FISHING_CATCH_PER_HAUL = s.comment("Nombre moyen de tirages de la table de peche par trait (zone pleine, en ocean).")
                .defineInRange("catchPerHaul", 3.0, 0.0, 64.0);
        FISHING_DEPLETION = s.comment("Stock retire a la zone par tirage (1.0 = zone entiere).").defineInRange("depletionPerCatch", 0.012, 0.0, 1.0);
        FISHING_REGEN_HOURS = s.comment("Heures (reelles) pour qu'une zone epuisee redevienne pleine.").defineInRange("regenHours", 6.0, 0.1, 720.0);
        s.pop();

        s.push("cale_seche");
        // When true, Pax Naval ships need a dry dock; 'exempt' below lists ships that stay
        // buildable at the SBW table regardless.
        DOCK_REQUIRED = s.comment(
                        "Les navires Pax Naval ne s'assemblent plus a la table SBW : il faut une cale seche (bureau de cale seche).",
                        "false = la table SBW (ou PaxSbw) reste utilisable pour les navires Pax Naval.")
                .define("required", true);
        DOCK_EXEMPT = s
                .comment("Navires Pax Naval qui restent assemblables a la table SBW meme si 'required' est vrai.")
                .defineListAllowEmpty("exempt", List.of("paxnaval:interceptor"), () -> "", o -> o instanceof String);
        DOCK_BASE_MINUTES = s.comment(
                        "Duree de construction (minutes) d'un navire de longueur 'referenceLength'. La duree est proportionnelle a la longueur.")
                .defineInRange("baseMinutes", 551, 0, 100000);
        DOCK_REF_LENGTH = s.comment("Longueur de reference (blocs) pour 'baseMinutes'.")
                .defineInRange("referenceLength", 40, 1, 1000);
        DOCK_MIN_MINUTES = s.comment("Duree minimale (minutes).").defineInRange("minMinutes", 5, 0, 100000);
        // Scales the per-ship durations from ships.json. At 50 a 10-hour corvette takes 5 hours,
        // and at 200 it takes 20 hours; overrides apply before this scaling.
        DOCK_TIME_PERCENT = s.comment(
                        "Echelle (%) des durees propres a chaque navire (champ « minutes » de data/paxnaval/dry_dock/ships.json :",
                        "peniche 4 h, LCU 5 h, garde-cotes 6 h, cargo 7 h, corvette 10 h, sous-marin 13 h, fregate 15 h).",
                        "50 = deux fois plus rapide, 200 = deux fois plus long. 'overrides' passe avant ; baseMinutes / referenceLength",
                        "ne servent plus qu'aux navires sans duree propre (autres mods).")
                .defineInRange("timePercent", 100, 1, 10000);
        DOCK_MAX_MINUTES = s.comment("Duree maximale (minutes).").defineInRange("maxMinutes", 900, 1, 100000);
        DOCK_OVERRIDES = s.comment("Durees imposees, format 'entite=minutes' (ex. paxnaval:lhd=300).")
                .defineListAllowEmpty("overrides", List.of(), () -> "paxnaval:lhd=300", o -> o instanceof String);
        DOCK_CREATIVE_SECONDS = s.comment(
                        "Duree (secondes) quand le chantier est lance par un joueur en creatif (essais). -1 = duree normale.")
                .defineInRange("creativeSeconds", 30, -1, 100000);
        // Accepted from 0 to 100; the default 50 returns half of the materials.
        DOCK_REFUND = s.comment("Pourcentage des materiaux rendus si la construction est annulee ou le bureau detruit.")
                .defineInRange("refundPercent", 50, 0, 100);
        DOCK_MAX_LENGTH = s.comment("Longueur maximale d'un bassin (blocs).").defineInRange("maxBasinLength", 160, 16, 512);
        s.pop();

        s.push("fret_maritime");
        FRET_ENABLED = s.comment(
                        "Fret physique avec Pax Imperia Territoires : les tournees des Entrepots portuaires utilisent un vrai cargo ou une peniche amarre au quai.")
                .define("enabled", true);
        FRET_HOLDS_CARGO = s.comment(
                        "Cales d'un cargo cotier pour le fret : chaque cale est une tranche de 'emplacementsParWagon' (27) cases de l'inventaire du navire (102 cases : 3 cales au plus).")
                .defineInRange("holdsCargo", 3, 1, 32);
        FRET_HOLDS_PENICHE = s.comment("Cales d'une peniche pour le fret.").defineInRange("holdsPeniche", 2, 1, 32);
        FRET_QUAY_RADIUS = s.comment("Distance (blocs) a l'Entrepot portuaire sous laquelle un navire est considere a quai.")
                .defineInRange("quayRadius", 48, 8, 256);
        FRET_HIDE_DISTANCE = s.comment(
                        "Sans joueur a moins de cette distance (blocs), le navire en tournee passe en simulation (retire du monde, position calculee).")
                .defineInRange("hideDistance", 176, 48, 2048);
        FRET_SHOW_DISTANCE = s.comment(
                        "Un navire simule ne reapparait pas a moins de cette distance d'un joueur (hors de vue), sauf s'il attend depuis 30 s.")
                .defineInRange("showDistance", 96, 0, 2048);
        FRET_DETOUR = s.comment("Facteur de detour maritime applique a la distance a vol d'oiseau (duree du trajet).")
                .defineInRange("detourFactor", 1.25, 1.0, 5.0);
        s.pop();

        // All server handles above were defined on s, so they all belong to this spec.
        SERVER_SPEC = s.build();

        // A separate builder keeps the visual options out of the server file, letting each client
        // set them independently.
        ModConfigSpec.Builder c = new ModConfigSpec.Builder();
        INVERT_RAMP_ANIMATION = c.comment("Inverse le sens de l'animation de la rampe (si elle s'ouvre vers l'interieur).")
                .define("invertRampAnimation", false);
        RENDER_STOWED_VEHICLES = c.comment("Affiche les vehicules embarques sur le pont des engins de debarquement.")
                .define("renderStowedVehicles", true);
        DOCK_VISUALS = c.comment("Affiche le chantier de la cale seche (quille, echafaudages, portique, coque qui monte).")
                .define("dryDockVisuals", true);
        CLIENT_SPEC = c.build();
    }

    /**
     * Private constructor, since the class only holds static constants.
     */
    private NavalConfig() {}
}
