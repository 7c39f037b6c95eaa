// Stand-in for Minecraft's DimensionDataStorage: SavedData by name, loaded from <folder>/<name>.dat or created, saved when dirty.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File folder;

    /** folder null: the data lives in memory only. */
    public DimensionDataStorage(File folder) { this.folder = folder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> reader, String name) {
        SavedData data = cache.get(name);
        if (data == null && folder != null) {
            try {
                CompoundTag root = NbtIo.m_128953_(new File(folder, name + ".dat"));
                if (root != null) {
                    data = reader.apply(root.m_128469_("data"));
                    cache.put(name, data);
                }
            } catch (IOException e) {
                // Minecraft logs a failed read and returns null, so the factory then builds fresh
                // data, but this stub throws instead.
                throw new java.io.UncheckedIOException(e);
            }
        }
        return (T) data;
    }

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> reader, Supplier<T> factory, String name) {
        T data = m_164858_(reader, name);
        if (data == null) {
            data = factory.get();
            m_164855_(name, data);
        }
        return data;
    }

    public void m_164855_(String name, SavedData data) { cache.put(name, data); }

    public void m_78151_() {
        if (folder == null) return;
        folder.mkdirs();
        cache.forEach((name, data) -> data.m_77757_(new File(folder, name + ".dat")));
    }
}
