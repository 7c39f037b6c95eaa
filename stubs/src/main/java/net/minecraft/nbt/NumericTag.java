// Stand-in for Minecraft's numeric NBT tags (byte, short, int, long, float, double) in one class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Keeps the Number as passed instead of narrowing it to the tag's type as Minecraft's ByteTag,
 * IntTag and others do; INT with 1.5 writes 1 but prints 1.5.
 */
public class NumericTag implements Tag {
    public static final byte BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6;
    private final byte id;
    private final Number value;

    public NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    public byte getId() { return id; }
    public NumericTag m_6426_() { return this; }
    public Number m_8103_() { return value; }
    public int m_7047_() { return value.intValue(); }
    public long m_7046_() { return value.longValue(); }
    public byte m_7063_() { return value.byteValue(); }
    public double m_7061_() { return value.doubleValue(); }
    public float m_7057_() { return value.floatValue(); }

    public void write(DataOutput out) throws IOException {
        switch (id) {
            case BYTE -> out.writeByte(value.byteValue());
            case SHORT -> out.writeShort(value.shortValue());
            case INT -> out.writeInt(value.intValue());
            case LONG -> out.writeLong(value.longValue());
            case FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    public boolean equals(Object o) {
        return o instanceof NumericTag t && t.id == id && t.value.equals(value);
    }

    public int hashCode() { return value.hashCode() * 31 + id; }

    public String toString() {
        return switch (id) {
            case BYTE -> value + "b";
            case SHORT -> value + "s";
            case LONG -> value + "L";
            case FLOAT -> value + "f";
            case DOUBLE -> value + "d";
            default -> String.valueOf(value);
        };
    }
}
