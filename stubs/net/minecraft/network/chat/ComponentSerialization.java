/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /** Literal text, or a translation key with its arguments (as text), with its style and the appended siblings. */
    public static final Codec<Component> CODEC = Codec.of(ComponentSerialization::write, ComponentSerialization::read);
    /** The same, in a packet: the tag form of {@link #CODEC}. */
    public static final StreamCodec<FriendlyByteBuf, Component> TRUSTED_CONTEXT_FREE_STREAM_CODEC = StreamCodec.of(
            (buf, component) -> {
                CompoundTag holder = new CompoundTag();
                holder.put("c", write(component));
                buf.writeNbt(holder);
            },
            buf -> read(buf.readNbt().get("c")));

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
                // Minecraft keeps number and boolean arguments as they are, while this stub turns
                // every argument that is not a component into a string. The argument 3, for
                // example, reads back as "3".
                with.add(arg instanceof Component c ? write(c) : StringTag.valueOf(String.valueOf(arg)));
            }
            tag.put("with", with);
            if (own.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t && t.getFallback() != null) {
                tag.putString("fallback", t.getFallback());
            }
        }
        Style style = component.getStyle();
        if (style.color() != null) {
            // Minecraft stores a color as a name or a "#RRGGBB" string, while this stub stores a
            // plain int.
            tag.putInt("color", style.color());
        }
        if (style.bold()) {
            tag.putBoolean("bold", true);
        }
        if (style.italic()) {
            tag.putBoolean("italic", true);
        }
        if (style.underlined()) {
            tag.putBoolean("underlined", true);
        }
        // Minecraft nests a click event under one key, with an action field. Here each kind of
        // click event gets its own top-level key.
        switch (style.clickEvent()) {
            case ClickEvent.RunCommand run -> tag.putString("run_command", run.command());
            case ClickEvent.SuggestCommand suggest -> tag.putString("suggest_command", suggest.command());
            case ClickEvent.OpenUrl url -> tag.putString("open_url", url.uri().toString());
            case null, default -> {
            }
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
            String key = c.getStringOr("translate", "");
            out = c.contains("fallback")
                    ? Component.translatableWithFallback(key, c.getStringOr("fallback", key), args)
                    : Component.translatable(key, args);
        } else {
            out = Component.literal(c.getStringOr("text", ""));
        }
        Style style = Style.EMPTY.withBold(c.getBooleanOr("bold", false)).withItalic(c.getBooleanOr("italic", false))
                .withUnderlined(c.getBooleanOr("underlined", false));
        if (c.contains("color")) {
            style = style.withColor(c.getIntOr("color", 0));
        }
        if (c.contains("run_command")) {
            style = style.withClickEvent(new ClickEvent.RunCommand(c.getStringOr("run_command", "")));
        } else if (c.contains("suggest_command")) {
            style = style.withClickEvent(new ClickEvent.SuggestCommand(c.getStringOr("suggest_command", "")));
        } else if (c.contains("open_url")) {
            style = style.withClickEvent(new ClickEvent.OpenUrl(java.net.URI.create(c.getStringOr("open_url", ""))));
        }
        out.withStyle(style);
        c.getListOrEmpty("extra").forEach(t -> out.append(read(t)));
        return out;
    }
}
