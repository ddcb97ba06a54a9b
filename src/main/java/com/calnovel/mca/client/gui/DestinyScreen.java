package com.calnovel.mca.client.gui;

import com.calnovel.mca.MCAClient;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.util.compat.ButtonWidget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The first-join setup: the player picks a name and a gender for their MCA self. It cannot be
 * escaped; Done sends the choice to the server and ends the setup.
 */
public class DestinyScreen extends Screen {
    private EditBox name;
    /**
     * Kept in fields rather than read from the widgets, because choose() rebuilds every widget.
     */
    private Gender gender = Gender.MALE;
    private String typedName = "";

    public DestinyScreen() {
        super(Component.translatable("gui.destiny.title"));
    }

    @Override
    protected void init() {
        name = addRenderableWidget(new EditBox(font, width / 2 - 100, height / 2 - 40, 200, 20, Component.translatable("gui.destiny.name")));
        name.setHint(Component.translatable("gui.destiny.name"));
        name.setMaxLength(32);
        // The value is set before the responder is attached, so restoring it does not fire the
        // responder.
        name.setValue(typedName);
        name.setResponder(text -> typedName = text);
        // The chosen gender's button is disabled so the choice shows.
        ButtonWidget male = addRenderableWidget(new ButtonWidget(width / 2 - 100, height / 2 - 10, 98, 20,
                Component.translatable("gui.destiny.male"), b -> choose(Gender.MALE)));
        ButtonWidget female = addRenderableWidget(new ButtonWidget(width / 2 + 2, height / 2 - 10, 98, 20,
                Component.translatable("gui.destiny.female"), b -> choose(Gender.FEMALE)));
        male.active = gender != Gender.MALE;
        female.active = gender != Gender.FEMALE;
        addRenderableWidget(new ButtonWidget(width / 2 - 100, height / 2 + 30, 200, 20, Component.translatable("gui.done"), b -> finish()));
        setInitialFocus(name);
    }

    private void choose(Gender chosen) {
        gender = chosen;
        // Rebuilds the screen so the two gender buttons' active flags follow the new choice.
        init(minecraft, width, height);
    }

    /** A blank name keeps the player's own name; the server stores the choice and sends it to every player. */
    private void finish() {
        // A non-blank name is stripped of surrounding whitespace before it is sent.
        MCAClient.getDestinyManager().finishSetup(typedName.isBlank() ? minecraft.player.getPlainTextName() : typedName.strip(), gender);
        onClose();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(font, title, width / 2, height / 2 - 70, 0xFFFFFFFF);
        // The key is gui.destiny.male or gui.destiny.female, the same keys as the buttons.
        graphics.centeredText(font, Component.translatable("gui.destiny.gender", Component.translatable("gui.destiny." + gender.name().toLowerCase(java.util.Locale.ROOT))),
                width / 2, height / 2 + 15, 0xFFAAAAAA);
    }
}
