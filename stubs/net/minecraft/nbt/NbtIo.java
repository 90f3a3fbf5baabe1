// Stand-in for the host's NbtIo: writes a compound tag to a file and reads it back, in a plain binary form.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Files written here are not standard NBT. The root has no name, a compound gives its entry count
 * instead of ending with an end tag, and a list has no element type, so neither this class nor the
 * real NbtIo can read the other's files.
 */
public final class NbtIo {
    private NbtIo() {
    }

    /** Writes the tag to the file, making its folders first. */
    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            write(tag, out);
        }
    }

    /** Reads back a tag that write wrote. */
    public static CompoundTag read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            return (CompoundTag) read(in);
        }
    }

    // Each tag is its id, then its value; a compound or a list gives its size first.
    private static void write(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        switch (tag) {
            case CompoundTag compound -> {
                out.writeInt(compound.getAllKeys().size());
                for (String key : compound.getAllKeys()) {
                    out.writeUTF(key);
                    write(compound.get(key), out);
                }
            }
            case ListTag list -> {
                out.writeInt(list.size());
                for (Tag element : list) {
                    write(element, out);
                }
            }
            case NumericTag number when tag.getId() == Tag.TAG_BYTE -> out.writeByte(number.getAsNumber().byteValue());
            case NumericTag number when tag.getId() == Tag.TAG_INT -> out.writeInt(number.getAsNumber().intValue());
            case NumericTag number when tag.getId() == Tag.TAG_LONG -> out.writeLong(number.getAsNumber().longValue());
            case NumericTag number when tag.getId() == Tag.TAG_FLOAT -> out.writeFloat(number.getAsNumber().floatValue());
            case NumericTag number -> out.writeDouble(number.getAsNumber().doubleValue());
            default -> out.writeUTF(tag.getAsString());
        }
    }

    private static Tag read(DataInput in) throws IOException {
        byte id = in.readByte();
        return switch (id) {
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (int i = in.readInt(); i > 0; i--) {
                    compound.put(in.readUTF(), read(in));
                }
                yield compound;
            }
            case Tag.TAG_LIST -> {
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(read(in));
                }
                yield list;
            }
            case Tag.TAG_BYTE -> new NumericTag(id, in.readByte());
            case Tag.TAG_INT -> new NumericTag(id, in.readInt());
            case Tag.TAG_LONG -> new NumericTag(id, in.readLong());
            case Tag.TAG_FLOAT -> new NumericTag(id, in.readFloat());
            case Tag.TAG_DOUBLE -> new NumericTag(id, in.readDouble());
            default -> StringTag.valueOf(in.readUTF());
        };
    }
}
