// Stand-in for Minecraft's SynchedEntityData: an entity's defined, typed values, with dirty tracking for syncing.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new LinkedHashMap<>();
    private boolean dirty;

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(clazz)) id = ID_COUNTS.get(clazz) + 1;
        else {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass())
                if (ID_COUNTS.containsKey(c)) {
                    id = ID_COUNTS.get(c) + 1;
                    break;
                }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ID_COUNTS.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    /**
     * Does not reject ids above 254, which Minecraft's define also checks.
     */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
        values.put(key.m_135015_(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Could not find data item for " + entity.getClass() + ": " + key.m_135015_());
        return (T) values.get(key.m_135015_());
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Could not find data item for " + entity.getClass() + ": " + key.m_135015_());
        if (!java.util.Objects.equals(values.get(key.m_135015_()), value)) {
            values.put(key.m_135015_(), value);
            dirty = true;
            entity.m_7350_(key);
        }
    }

    /**
     * Once set, the flag clears only through copyFrom, since no per-item dirty flags or packDirty
     * exist here to reset it as in Minecraft.
     */
    public boolean m_135352_() { return dirty; }

    /** Copies every value of another entity's data into this one (a client copy mirroring it). */
    public void copyFrom(SynchedEntityData other) {
        values.putAll(other.values);
        dirty = false;
    }
}
