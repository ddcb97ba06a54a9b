/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends com.mojang.brigadier.Message {
    /** The text as shown: translations resolved through the language files, with siblings appended. */
    String getString();

    /** The shown text cut to at most the given length. */
    default String getString(int maxLength) {
        String text = getString();
        return text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    Style getStyle();

    /** The literal text or the translation this component holds. */
    ComponentContents getContents();

    List<Component> getSiblings();

    MutableComponent copy();

    MutableComponent plainCopy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, args).fallback(fallback);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
