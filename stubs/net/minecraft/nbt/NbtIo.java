/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Binary tag files: a type byte, then the value (compounds as named entries closed by 0). */
public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            writeTag(tag, out);
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            return (CompoundTag) readTag(in);
        }
    }

    /** Writes a tag to a stream, as in a file (used for packet buffers). */
    public static void write(CompoundTag tag, DataOutputStream out) throws IOException {
        writeTag(tag, out);
    }

    public static CompoundTag read(DataInputStream in) throws IOException {
        return (CompoundTag) readTag(in);
    }

    private static void writeTag(Tag tag, DataOutputStream out) throws IOException {
        switch (tag) {
            case CompoundTag c -> {
                out.writeByte(10);
                // Each entry here is a true flag, then the key, then the tagged value, and a false
                // flag ends the compound. Minecraft's format instead writes the entry's type byte,
                // then its name, then its payload, and ends the compound with a 0 type. Files and
                // buffers from this stub therefore do not match real tag files.
                for (String key : c.keySet()) {
                    out.writeBoolean(true);
                    out.writeUTF(key);
                    writeTag(c.get(key), out);
                }
                out.writeBoolean(false);
            }
            case ListTag l -> {
                // Each element writes its own type byte here. Minecraft writes the element type
                // once, before the count.
                out.writeByte(9);
                out.writeInt(l.size());
                for (Tag t : l) {
                    writeTag(t, out);
                }
            }
            case StringTag s -> {
                out.writeByte(8);
                out.writeUTF(s.value());
            }
            case NumericTag n -> {
                switch (n.value()) {
                    case Byte b -> { out.writeByte(1); out.writeByte(b); }
                    case Short s -> { out.writeByte(2); out.writeShort(s); }
                    case Integer i -> { out.writeByte(3); out.writeInt(i); }
                    case Long v -> { out.writeByte(4); out.writeLong(v); }
                    case Float f -> { out.writeByte(5); out.writeFloat(f); }
                    default -> { out.writeByte(6); out.writeDouble(n.value().doubleValue()); }
                }
            }
            case IntArrayTag a -> {
                out.writeByte(11);
                out.writeInt(a.value().length);
                for (int v : a.value()) {
                    out.writeInt(v);
                }
            }
            case LongArrayTag a -> {
                out.writeByte(12);
                out.writeInt(a.value().length);
                for (long v : a.value()) {
                    out.writeLong(v);
                }
            }
        }
    }

    private static Tag readTag(DataInputStream in) throws IOException {
        // Unlike Minecraft's reader, this reader has no size or nesting limit.
        int type = in.readByte();
        switch (type) {
            case 10: {
                CompoundTag c = new CompoundTag();
                while (in.readBoolean()) {
                    String key = in.readUTF();
                    c.put(key, readTag(in));
                }
                return c;
            }
            case 9: {
                ListTag l = new ListTag();
                for (int i = in.readInt(); i > 0; i--) {
                    l.add(readTag(in));
                }
                return l;
            }
            case 8: return StringTag.valueOf(in.readUTF());
            case 1: return new NumericTag(in.readByte());
            case 2: return new NumericTag(in.readShort());
            case 3: return new NumericTag(in.readInt());
            case 4: return new NumericTag(in.readLong());
            case 5: return new NumericTag(in.readFloat());
            case 6: return new NumericTag(in.readDouble());
            case 11: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readInt();
                }
                return new IntArrayTag(a);
            }
            case 12: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readLong();
                }
                return new LongArrayTag(a);
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
