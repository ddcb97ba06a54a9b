/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * Records what a frame draws instead of drawing it: texts, sprites, textured quads and fills, each
 * with its stratum (later strata cover earlier ones), so a test can read what a screen shows.
 */
public class GuiGraphicsExtractor {
    public interface Element {
        int stratum();
    }

    /** A drawn text; key is the translation key when it came from a translatable component. */
    public record Text(String text, String key, int x, int y, int color, boolean shadow, int stratum) implements Element {
    }

    public record Sprite(Identifier sprite, int x, int y, int width, int height, int stratum) implements Element {
    }

    public record Quad(Identifier texture, float x0, float x1, float y0, float y1, float u0, float u1, float v0, float v1,
                       int stratum) implements Element {
    }

    public record Fill(int x0, int y0, int x1, int y1, int color, int stratum) implements Element {
    }

    public record TooltipLines(List<String> lines, int x, int y, int stratum) implements Element {
    }

    private final List<Element> drawn = new ArrayList<>();
    private int stratum;

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    /**
     * The font is ignored and nothing is laid out, unlike Minecraft, which uses the font to draw
     * the glyphs.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        text(text, null, x, y, color, shadow);
    }

    private void text(String text, String key, int x, int y, int color, boolean shadow) {
        if (text != null && !text.isEmpty()) {
            drawn.add(new Text(text, key, x, y, color, shadow, stratum));
        }
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            text(text.getString(), key(text), x, y, color, shadow);
        }
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        if (text != null) {
            text(text.getString(), key(text), centerX - font.width(text.getString()) / 2, y, color, true);
        }
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        centeredText(font, text.text(), centerX, y, color);
    }

    private static String key(Component text) {
        return text.getContents() instanceof TranslatableContents translatable ? translatable.getKey() : null;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        drawn.add(new Fill(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), color, stratum));
    }

    /** A GUI sprite (from the GUI atlas) stretched over the rectangle. */
    public void blitSprite(Identifier sprite, int x, int y, int width, int height) {
        drawn.add(new Sprite(sprite, x, y, width, height, stratum));
    }

    /** A part of a texture (UV 0..1) over a rectangle with float corners. */
    public void texturedQuad(Identifier texture, float x0, float x1, float y0, float y1, float u0, float u1, float v0, float v1) {
        drawn.add(new Quad(texture, x0, x1, y0, y1, u0, u1, v0, v1, stratum));
    }

    public void tooltip(Font font, List<Component> lines, int x, int y) {
        drawn.add(new TooltipLines(lines.stream().map(Component::getString).toList(), x, y, stratum));
    }

    /** Everything drawn after this covers what was drawn before. */
    public void nextStratum() {
        stratum++;
    }

    // Reading what was drawn

    public List<Element> drawn() {
        return List.copyOf(drawn);
    }

    public List<Text> texts() {
        return drawn.stream().filter(Text.class::isInstance).map(Text.class::cast).toList();
    }

    public List<String> strings() {
        return texts().stream().map(Text::text).toList();
    }

    /** Whether any drawn text (or tooltip line) contains the fragment, or has it as translation key. */
    public boolean shows(String fragment) {
        return texts().stream().anyMatch(t -> t.text().contains(fragment) || fragment.equals(t.key())) || drawn.stream()
                .anyMatch(e -> e instanceof TooltipLines t && t.lines().stream().anyMatch(s -> s.contains(fragment)));
    }
}
