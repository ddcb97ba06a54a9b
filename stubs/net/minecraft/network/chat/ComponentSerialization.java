/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class ComponentSerialization {
    /** Literal text, or a translation key with its arguments (as text), with the appended siblings. */
    public static final Codec<Component> CODEC = Codec.of(ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {
    }

    private static Tag write(Component component) {
        CompoundTag tag = new CompoundTag();
        MutableComponent own = (MutableComponent) component;
        if (own.getKey() == null) {
            tag.putString("text", own.plainCopy().getString());
        } else {
            tag.putString("translate", own.getKey());
            ListTag with = new ListTag();
            for (Object arg : own.getArgs()) {
                with.add(arg instanceof Component c ? write(c) : StringTag.valueOf(String.valueOf(arg)));
            }
            tag.put("with", with);
        }
        if (!component.getSiblings().isEmpty()) {
            ListTag extra = new ListTag();
            component.getSiblings().forEach(s -> extra.add(write(s)));
            tag.put("extra", extra);
        }
        return tag;
    }

    private static Component read(Tag tag) {
        if (tag instanceof StringTag s) {
            return Component.literal(s.value());
        }
        CompoundTag c = (CompoundTag) tag;
        MutableComponent out;
        if (c.contains("translate")) {
            Object[] args = c.getListOrEmpty("with").stream().map(t -> t instanceof StringTag s ? (Object) s.value() : read(t)).toArray();
            out = Component.translatable(c.getStringOr("translate", ""), args);
        } else {
            out = Component.literal(c.getStringOr("text", ""));
        }
        c.getListOrEmpty("extra").forEach(t -> out.append(read(t)));
        return out;
    }
}
