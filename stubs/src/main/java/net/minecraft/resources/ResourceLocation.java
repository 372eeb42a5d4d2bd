// Stand-in for Minecraft's ResourceLocation: a namespace:path id, compared by value.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace, path;

    private ResourceLocation(String ns, String path) {
        // Throws IllegalArgumentException, while Minecraft's throws ResourceLocationException,
        // which is not an IllegalArgumentException.
        if (!valid(ns, "[a-z0-9_.-]*") || !valid(path, "[a-z0-9_./-]*")) throw new IllegalArgumentException("Non [a-z0-9_.-] character in id " + ns + ":" + path);
        this.namespace = ns; this.path = path;
    }
    private static boolean valid(String s, String re) { return s != null && s.matches(re); }
    public static ResourceLocation fromNamespaceAndPath(String ns, String path) { return new ResourceLocation(ns, path); }
    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation("minecraft", path); }
    public static ResourceLocation parse(String s) {
        int i = s.indexOf(':');
        return i < 0 ? withDefaultNamespace(s) : new ResourceLocation(i == 0 ? "minecraft" : s.substring(0, i), s.substring(i + 1));
    }
    public static ResourceLocation tryParse(String s) {
        try { return s == null ? null : parse(s); } catch (IllegalArgumentException e) { return null; }
    }
    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) { int c = path.compareTo(o.path); return c != 0 ? c : namespace.compareTo(o.namespace); }
}
