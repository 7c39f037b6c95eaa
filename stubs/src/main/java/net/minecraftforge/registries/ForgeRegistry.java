// Stand-in for Forge's ForgeRegistry: keys to values and back.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byKey = new HashMap<>();
    private final Map<V, ResourceLocation> keyOf = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) { this.name = name; }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (value == null) throw new NullPointerException("Can not register a null value: " + key);
        // Throws on any repeated key, whereas Forge only logs a warning when the same object comes
        // again under the same key.
        if (byKey.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        if (keyOf.containsKey(value)) throw new IllegalStateException("Object already registered as " + keyOf.get(value) + ": " + key);
        byKey.put(key, value);
        keyOf.put(value, key);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) { return byKey.containsKey(key); }

    @Override
    public synchronized V getValue(ResourceLocation key) { return byKey.get(key); }

    @Override
    public synchronized ResourceLocation getKey(V value) { return keyOf.get(value); }

    @Override
    public String toString() { return "Registry[" + name + "]"; }
}
