// Stand-in for NeoForge's ModConfigSpec: typed values under dotted paths; unreadable before load(),
// defaults (or valid entries of a loaded map) after, set() changes one.
package net.neoforged.neoforge.common;

import java.util.*;
import java.util.function.*;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; values.forEach(v -> v.spec = this); }
    public boolean isLoaded() { return loaded; }
    public void load() { load(Map.of()); }
    /** Entries keyed by dotted path ("general.fastWaterCheck"); missing or invalid ones take the default. */
    public void load(Map<String, ?> file) { for (ConfigValue<?> v : values) v.reset(file.get(String.join(".", v.path))); loaded = true; }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<List<String>> paths = new HashSet<>();

        public Builder push(String name) { section.addAll(Arrays.asList(name.split("\\."))); return this; }
        public Builder pop() {
            if (section.isEmpty()) throw new IllegalArgumentException("pop() without push()");
            section.remove(section.size() - 1); return this;
        }
        /**
         * The lines are dropped here, whereas NeoForge keeps them as the comment written above the
         * next defined value in the config file.
         */
        public Builder comment(String... lines) { return this; }
        public BooleanValue define(String path, boolean def) { return add(new BooleanValue(path(path), def)); }
        public IntValue defineInRange(String path, int def, int min, int max) { return add(new IntValue(path(path), def, min, max)); }
        public DoubleValue defineInRange(String path, double def, double min, double max) { return add(new DoubleValue(path(path), def, min, max)); }
        /**
         * newElement is ignored here, whereas NeoForge uses it to create new elements when the
         * list is edited in the config screen.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> def, Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path(path), List.copyOf(def), o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }
        public ModConfigSpec build() {
            if (!section.isEmpty()) throw new IllegalStateException("Unbalanced push(): " + section);
            return new ModConfigSpec(new ArrayList<>(values));
        }
        private List<String> path(String p) {
            List<String> l = new ArrayList<>(section); l.addAll(Arrays.asList(p.split("\\.")));
            if (!paths.add(l)) throw new IllegalArgumentException("Duplicate config path " + String.join(".", l));
            return List.copyOf(l);
        }
        private <V extends ConfigValue<?>> V add(V v) { values.add(v); return v; }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final T def;
        private final Predicate<Object> valid;
        ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T def, Predicate<Object> valid) { this.path = path; this.def = def; this.valid = valid; }
        public List<String> getPath() { return path; }
        @Override public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Config not loaded yet: " + String.join(".", path));
            return value;
        }
        public void set(T v) { get(); value = v; }
        @SuppressWarnings("unchecked") protected T convert(Object raw) { return (T) raw; }
        void reset(Object raw) { value = raw != null && valid.test(raw) ? convert(raw) : def; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean def) { super(path, def, o -> o instanceof Boolean); }
        @Override public boolean getAsBoolean() { return get(); }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, int def, int min, int max) {
            super(path, def, o -> o instanceof Number n && n.doubleValue() == n.intValue() && n.intValue() >= min && n.intValue() <= max);
        }
        @Override protected Integer convert(Object raw) { return ((Number) raw).intValue(); }
        @Override public int getAsInt() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, double def, double min, double max) {
            super(path, def, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }
        @Override protected Double convert(Object raw) { return ((Number) raw).doubleValue(); }
        @Override public double getAsDouble() { return get(); }
    }
}
