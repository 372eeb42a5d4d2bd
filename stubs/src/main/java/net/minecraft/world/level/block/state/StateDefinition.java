// Stand-in for Minecraft's StateDefinition: the properties a block's states have; any() gives the first value of each.
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final S any;

    /**
     * Only the single state holding each property's first value is built, whereas Minecraft builds
     * every combination of values up front.
     */
    private StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner; this.properties = List.copyOf(properties);
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> p : properties) first.put(p, p.getPossibleValues().get(0));
        this.any = factory.apply(owner, first);
    }
    public O getOwner() { return owner; }
    public S any() { return any; }
    public Collection<Property<?>> getProperties() { return properties; }
    public Property<?> getProperty(String name) { for (Property<?> p : properties) if (p.getName().equals(name)) return p; return null; }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();
        public Builder(O owner) { this.owner = owner; }
        public Builder<O, S> add(Property<?>... ps) {
            for (Property<?> p : ps) { if (properties.contains(p)) throw new IllegalArgumentException("Duplicate property " + p); properties.add(p); }
            return this;
        }
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) { return new StateDefinition<>(owner, properties, factory); }
    }
}
