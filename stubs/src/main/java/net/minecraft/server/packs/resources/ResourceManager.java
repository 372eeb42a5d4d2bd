// Stand-in for Minecraft's ResourceManager: reads ns:path as <root>/ns/path from the classpath (root "data" or "assets").
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.*;
import net.minecraft.resources.ResourceLocation;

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
    public Resource getResourceOrThrow(ResourceLocation id) throws java.io.FileNotFoundException { return getResource(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString())); }
}
