/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field with a cursor, a selection, a hint and a change responder. */
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259, KEY_DELETE = 261, KEY_RIGHT = 262, KEY_LEFT = 263, KEY_HOME = 268, KEY_END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private Component hint;
    private Consumer<String> responder;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
        setCursorPosition(cursorPos);
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.clamp(pos, 0, value.length());
        highlightPos = cursorPos;
    }

    public void moveCursorToEnd() {
        setCursorPosition(value.length());
    }

    public String getHighlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    /** Replaces the selection with the text, as far as the length limit allows. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos), end = Math.max(cursorPos, highlightPos);
        // Only control characters are stripped, so the section sign gets through here and in
        // charTyped, while Minecraft's EditBox filters it out too.
        String insert = text.replaceAll("[\\p{Cntrl}]", "");
        int room = maxLength - value.length() + (end - start);
        if (insert.length() > room) {
            insert = insert.substring(0, Math.max(0, room));
        }
        value = value.substring(0, start) + insert + value.substring(end);
        setCursorPosition(start + insert.length());
        changed();
    }

    private void deleteChars(int count) {
        if (cursorPos != highlightPos) {
            insertText("");
            return;
        }
        int from = Math.clamp(cursorPos + Math.min(count, 0), 0, value.length());
        int to = Math.clamp(cursorPos + Math.max(count, 0), 0, value.length());
        value = value.substring(0, from) + value.substring(to);
        setCursorPosition(from);
        changed();
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused()) {
            return false;
        }
        // Edit shortcuts come marked with the edit-shortcut modifier.
        if (event.isSelectAll()) {
            cursorPos = value.length();
            highlightPos = 0;
            return true;
        }
        if (event.isCopy()) {
            Minecraft.getInstance().setClipboard(getHighlighted());
            return true;
        }
        if (event.isPaste()) {
            if (editable) {
                insertText(Minecraft.getInstance().getClipboard());
            }
            return true;
        }
        if (event.isCut()) {
            Minecraft.getInstance().setClipboard(getHighlighted());
            if (editable) {
                insertText("");
            }
            return true;
        }
        switch (event.key()) {
            // Backspace and Delete always remove one character, where Minecraft removes a whole
            // word while Control is held.
            case KEY_BACKSPACE -> { if (editable) deleteChars(-1); }
            case KEY_DELETE -> { if (editable) deleteChars(1); }
            // Arrow, Home and End ignore Shift and always collapse the selection, where Minecraft
            // extends it with Shift held.
            case KEY_LEFT -> setCursorPosition(cursorPos - 1);
            case KEY_RIGHT -> setCursorPosition(cursorPos + 1);
            case KEY_HOME -> setCursorPosition(0);
            case KEY_END -> moveCursorToEnd();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isActive() || !isFocused() || !editable || Character.isISOControl(event.codepoint())) {
            return false;
        }
        insertText(Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Maps the click with a fixed character width and no scroll offset, not measured glyph
        // widths as Minecraft does.
        setCursorPosition((int) ((event.x() - getX() - 4) / Font.CHAR_WIDTH));
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        int textY = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, hint, getX() + 4, textY, 0xFF707070);
        } else {
            // Draws the start of the value with no cursor, selection highlight or scrolling.
            graphics.text(font, font.plainSubstrByWidth(value, width - 8), getX() + 4, textY, editable ? 0xFFE0E0E0 : 0xFF707070);
        }
    }
}
