// Stand-in for Minecraft's StringTag: an NBT string value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String data;

    /**
     * Null is accepted here; Minecraft's StringTag rejects null data with an exception.
     */
    private StringTag(String data) { this.data = data; }

    public static StringTag m_129297_(String data) {
        return new StringTag(data);
    }

    public byte getId() { return 8; }
    public StringTag m_6426_() { return this; }
    public String m_7916_() { return data; }
    public void write(DataOutput out) throws IOException { out.writeUTF(data); }
    public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }
    public int hashCode() { return data.hashCode(); }
    public String toString() { return '"' + data.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
