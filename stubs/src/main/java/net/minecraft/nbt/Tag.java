// Stand-in for Minecraft's NBT Tag: a typed value that copies itself and writes to a binary stream.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    Tag m_6426_();

    void write(DataOutput out) throws IOException;

    default String m_7916_() {
        return toString();
    }
}
