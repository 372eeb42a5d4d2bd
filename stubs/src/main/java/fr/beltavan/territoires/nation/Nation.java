// Stand-in for Territoires' Nation: id, country, regime, members (uuid -> role), unlocked techs and machines by position.
package fr.beltavan.territoires.nation;

import fr.beltavan.territoires.country.RegimeType;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Nation {
    public final UUID id = UUID.randomUUID();
    public final String country, name;
    public final RegimeType regime;
    public final long founded;
    public final Map<UUID, String> members = new LinkedHashMap<>();
    public final Set<String> unlocks = new HashSet<>();
    public final Map<Long, Machine> machines = new LinkedHashMap<>();

    Nation(String country, RegimeType regime, String name, long founded) {
        this.country = country; this.regime = regime; this.name = name; this.founded = founded;
    }

    public boolean isMember(UUID player) { return members.containsKey(player); }
}
