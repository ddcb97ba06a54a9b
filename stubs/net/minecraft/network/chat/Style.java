/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean bold, boolean italic, boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, false, false, false, null);

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic, underlined, clickEvent);
    }

    public Style withColor(ChatFormatting format) {
        return applyFormat(format);
    }

    public Style withBold(Boolean on) {
        return new Style(color, on, italic, underlined, clickEvent);
    }

    public Style withItalic(Boolean on) {
        return new Style(color, bold, on, underlined, clickEvent);
    }

    public Style withUnderlined(Boolean on) {
        return new Style(color, bold, italic, on, clickEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, bold, italic, underlined, event);
    }

    /**
     * RESET leaves the style unchanged here; in Minecraft it gives EMPTY.
     */
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            default -> format.getColor() == null ? this : withColor(format.getColor());
        };
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }
}
