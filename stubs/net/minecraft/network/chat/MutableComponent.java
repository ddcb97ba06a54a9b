/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private String fallback;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    MutableComponent fallback(String fallback) {
        this.fallback = fallback;
        return this;
    }

    /** The translation key, or null for literal text. */
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public ComponentContents getContents() {
        return key == null ? new PlainTextContents(text) : new TranslatableContents(key, fallback, args);
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(ownString());
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    private String ownString() {
        if (key == null) {
            return text;
        }
        Language language = Language.getInstance();
        String format = language.has(key) || fallback == null ? language.getOrDefault(key) : fallback;
        Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
        try {
            // Minecraft parses only %s, %n$s and %% in translations, without String.format, so
            // other format conversions behave differently here.
            return String.format(format, shown);
        } catch (java.util.IllegalFormatException e) {
            return format;
        }
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) {
            style = style.applyFormat(f);
        }
        return this;
    }

    public MutableComponent withStyle(Style newStyle) {
        // The given style replaces the current one outright here. Minecraft instead merges the
        // two, and keeps the current values that the given style leaves unset.
        style = newStyle;
        return this;
    }

    public MutableComponent withStyle(java.util.function.UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent withColor(int color) {
        style = style.withColor(color);
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = plainCopy();
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text, key, args).fallback(fallback);
    }

    @Override
    public String toString() {
        return getString();
    }

    /** Components are equal by content: text or key and arguments, style and siblings. */
    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent that && java.util.Objects.equals(text, that.text)
                && java.util.Objects.equals(key, that.key) && Arrays.deepEquals(args, that.args)
                && java.util.Objects.equals(fallback, that.fallback) && style.equals(that.style) && siblings.equals(that.siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, Arrays.deepHashCode(args), style, siblings);
    }
}
