// Stand-in for Minecraft's ResourceManager: reads ns:path as <root>/ns/path from the classpath (root "data" or "assets").
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.*;
import net.minecraft.resources.ResourceLocation;

/**
 * Reads each ns:path straight from the classpath under one root folder, unlike Minecraft, where
 * ResourceManager is an interface over the loaded resource and data packs.
 */
public class ResourceManager {
    private final String root;
    private final ClassLoader loader;

    public ResourceManager(String root) { this(root, ResourceManager.class.getClassLoader()); }
    public ResourceManager(String root, ClassLoader loader) { this.root = root; this.loader = loader; }
    private String path(ResourceLocation id) { return root + "/" + id.getNamespace() + "/" + id.getPath(); }
    public Optional<Resource> getResource(ResourceLocation id) { URL u = loader.getResource(path(id)); return u == null ? Optional.empty() : Optional.of(new Resource(u)); }
    /** Every copy of the file on the classpath, in classpath order. */
    public List<Resource> getResourceStack(ResourceLocation id) {
        try {
            List<Resource> out = new ArrayList<>();
            for (URL u : Collections.list(loader.getResources(path(id)))) out.add(new Resource(u));
            return out;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    /** Every file under <root>/<ns>/<dir>/ on the classpath (folders and jars), by id ns:dir/..., kept when the filter accepts it. */
    public Map<ResourceLocation, Resource> listResources(String dir, java.util.function.Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
        try {
            for (URL u : Collections.list(loader.getResources(root))) {
                java.nio.file.Path base;
                try { base = java.nio.file.Path.of(u.toURI()); }
                catch (java.nio.file.FileSystemNotFoundException e) { java.nio.file.FileSystems.newFileSystem(u.toURI(), Map.of()); base = java.nio.file.Path.of(u.toURI()); }
                try (var files = java.nio.file.Files.walk(base)) {
                    for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                        String[] rel = base.relativize(f).toString().replace('\\', '/').split("/", 2);
                        if (rel.length < 2 || !rel[1].startsWith(dir + "/") || java.nio.file.Files.isDirectory(f)) continue;
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(rel[0], rel[1]);
                        if (filter.test(id)) out.putIfAbsent(id, new Resource(f.toUri().toURL()));
                    }
                }
            }
        } catch (IOException e) { throw new UncheckedIOException(e); } catch (java.net.URISyntaxException e) { throw new IllegalStateException(e); }
        return out;
    }
}
