// Stand-in for Minecraft's IntArrayTag: an NBT int array (UUIDs are stored as four ints).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Unlike Minecraft's IntArrayTag, this is not a CollectionTag and cannot be handled as a list of
 * int tags.
 */
public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] m_128648_() { return data; }
    public byte getId() { return 11; }
    public IntArrayTag m_6426_() { return new IntArrayTag(data.clone()); }

    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }
    public int hashCode() { return Arrays.hashCode(data); }

    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) sb.append(i > 0 ? "," : "").append(data[i]);
        return sb.append(']').toString();
    }
}
