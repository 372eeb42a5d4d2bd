// Stand-in for Territoires' Config: integer settings by key, with their defaults (tests may change VALUES).
package fr.beltavan.territoires;

import java.util.HashMap;
import java.util.Map;

public final class Config {
    public static final String BOAT_SPEED = "boatSpeed", WAGON_SLOTS = "wagonSlots", HOLDS = "holds";
    /** Boat speed in blocks per minute, slots per wagon (hold), wagons of a default train. */
    public static final Map<String, Integer> VALUES = new HashMap<>(Map.of(BOAT_SPEED, 600, WAGON_SLOTS, 27, HOLDS, 3));

    private Config() {}

    public static int get(String key) { return VALUES.get(key); }
}
