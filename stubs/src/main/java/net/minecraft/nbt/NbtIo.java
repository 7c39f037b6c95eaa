// Stand-in for Minecraft's NbtIo: reads and writes a CompoundTag as binary NBT (streams and files).
package net.minecraft.nbt;

import java.io.*;

public class NbtIo {
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag m_128928_(DataInput in) throws IOException {
        if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readTag(10, in, 0);
    }

    public static void m_128955_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            m_128941_(tag, out);
        }
    }

    public static CompoundTag m_128953_(File file) throws IOException {
        if (!file.exists()) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return m_128928_(in);
        }
    }

    static Tag readTag(int id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity");
        switch (id) {
            case 1: return new NumericTag(NumericTag.BYTE, in.readByte());
            case 2: return new NumericTag(NumericTag.SHORT, in.readShort());
            case 3: return new NumericTag(NumericTag.INT, in.readInt());
            case 4: return new NumericTag(NumericTag.LONG, in.readLong());
            case 5: return new NumericTag(NumericTag.FLOAT, in.readFloat());
            case 6: return new NumericTag(NumericTag.DOUBLE, in.readDouble());
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                int type = in.readByte(), n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readTag(type, in, depth + 1));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (int t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    tag.m_128365_(key, readTag(t, in, depth + 1));
                }
                return tag;
            }
            case 11: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            // Byte arrays (type 7) and long arrays (type 12) reach this branch and fail here,
            // unlike Minecraft, which reads both. Data holding them cannot be loaded.
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }
}
