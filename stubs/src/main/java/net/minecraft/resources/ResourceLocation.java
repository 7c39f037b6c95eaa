// Stand-in for Minecraft's ResourceLocation: a namespaced id "namespace:path" with validation.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace, path;

    /**
     * Throws IllegalArgumentException where Minecraft throws ResourceLocationException.
     */
    public ResourceLocation(String namespace, String path) {
        if (!namespace.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!m_135841_(path))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * ":path" gives an empty namespace here; Minecraft's parsing falls back to minecraft.
     */
    public ResourceLocation(String id) {
        this(id.indexOf(':') >= 0 ? id.substring(0, id.indexOf(':')) : "minecraft", id.indexOf(':') >= 0 ? id.substring(id.indexOf(':') + 1) : id);
    }

    public static boolean m_135841_(String path) {
        return path.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
    }

    public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String m_135827_() { return namespace; }
    public String m_135815_() { return path; }
    public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    public String toString() { return namespace + ":" + path; }
    /**
     * Orders by namespace first, where Minecraft compares paths first.
     */
    public int compareTo(ResourceLocation o) { return toString().compareTo(o.toString()); }
}
