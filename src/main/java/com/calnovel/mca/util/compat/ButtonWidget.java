package com.calnovel.mca.util.compat;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * The mod's plain button: a vanilla button built from position, size, label and action, with an
 * optional tooltip. Subclasses draw their own contents.
 */
public class ButtonWidget extends Button {
    public ButtonWidget(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress);
    }

    /**
     * The tooltip text is resolved once, when the button is built.
     */
    public ButtonWidget(int x, int y, int width, int height, Component message, Button.OnPress onPress, Component tooltip) {
        this(x, y, width, height, message, onPress);
        // A null or empty tooltip shows nothing on hover.
        if (tooltip != null && !tooltip.getString().isEmpty()) {
            setTooltip(Tooltip.create(tooltip));
        }
    }
}
