// Stand-in for the host's NumericTag (ByteTag, IntTag, LongTag, FloatTag, DoubleTag in one): holds a number.
package net.minecraft.nbt;

public class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    public NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    public byte getId() {
        return id;
    }

    public NumericTag copy() {
        return this;
    }

    public Number getAsNumber() {
        return value;
    }

    public String getAsString() {
        return value.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag t && t.id == id && t.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
