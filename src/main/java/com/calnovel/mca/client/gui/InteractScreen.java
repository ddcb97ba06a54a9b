package com.calnovel.mca.client.gui;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.GetFamilyRequest;
import com.calnovel.mca.network.c2s.InteractionCommandMessage;
import com.calnovel.mca.network.c2s.MedicalInsuranceRequest;
import com.calnovel.mca.util.compat.ButtonWidget;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Talking to a person: their name, profession, hearts with the player, mood and family on the
 * left; the buttons of the current layout on the right. A button either switches the layout
 * ("layout:name"), closes the screen, asks for the player's medical insurance (shown over this
 * screen), or sends its command for the person.
 */
public class InteractScreen extends Screen {
    /** Button ids of each layout, top to bottom. */
    private static final Map<String, List<String>> LAYOUTS = Map.of(
            "interact", List.of("layout:command", "trade", "gift", "insurance", "close"),
            "command", List.of("follow", "stay", "move", "sethome", "ride", "repair", "elect:mayor", "elect:ruler",
                    "chore:prospect", "chore:none", "layout:hangout", "layout:interact"),
            "hangout", List.of("sethangout", "hangouttime:morning", "hangouttime:afternoon", "hangouttime:evening",
                    "removehangouttime", "gohangout", "endhangout", "gotowork", "layout:command"),
            "native_interact", List.of("layout:social", "follow", "stay", "move", "sethome", "gift", "close"),
            "native_social", List.of("gift", "follow", "stay", "move", "sethome", "layout:interact"),
            "native_merchant", List.of("trade", "gift", "follow", "stay", "move", "sethome", "layout:interact"));

    protected final VillagerEntityMCA villager;
    /**
     * Null until the first init. After that it is always a key of LAYOUTS.
     */
    private String layout;
    private CompoundTag familyData = new CompoundTag();
    private String lastCommand;

    public InteractScreen(VillagerEntityMCA villager) {
        super(villager.getName());
        this.villager = villager;
    }

    public VillagerEntityMCA getVillager() {
        return villager;
    }

    public String getLayout() {
        return layout;
    }

    /** Shows the layout's buttons; an unknown layout shows the interact layout. */
    public void setLayout(String layout) {
        this.layout = LAYOUTS.containsKey(layout) ? layout : "interact";
        if (minecraft != null) buildButtons();
    }

    public void setFamilyData(CompoundTag familyData) {
        // Only read while drawing; each non-empty string entry becomes one line on the left.
        this.familyData = familyData;
    }

    /** The command last sent from this screen, or null. */
    public String getLastCommand() {
        return lastCommand;
    }

    @Override
    protected void init() {
        // The first layout is picked through setLayout, so subclasses map it like any other; the
        // family shown on the left is asked for once.
        if (layout == null) {
            // The family is requested only on the first init, not on resizes or layout changes.
            setLayout("interact");
            Network.sendToServer(new GetFamilyRequest(villager.getId()));
        } else {
            buildButtons();
        }
    }

    private void buildButtons() {
        // Removes every widget, since all of this screen's widgets are layout buttons.
        clearWidgets();
        List<String> buttons = LAYOUTS.get(layout);
        // The column is centred: with 22 pixels per button and 11 per half, 5 buttons at height
        // 240 start at y 65 and the last ends at 173.
        int top = height / 2 - buttons.size() * 11;
        for (int i = 0; i < buttons.size(); i++) {
            String id = buttons.get(i);
            addRenderableWidget(new ButtonWidget(width / 2 + 40, top + i * 22, 110, 20,
                    Component.translatable("gui.interact." + id.replace("layout:", "").replace(':', '.')), b -> press(id)));
        }
    }

    private void press(String id) {
        // Checked first, so a layout id is never sent as a command.
        if (id.startsWith("layout:")) setLayout(id.substring("layout:".length()));
        else if (id.equals("close")) onClose();
        else if (id.equals("insurance")) Network.sendToServer(new MedicalInsuranceRequest());
        else sendCommand(id);
    }

    /** Hands the command ("name" or "name:argument") to the server for this person. */
    protected void sendCommand(String command) {
        lastCommand = command;
        int colon = command.indexOf(':');
        // Split at the first colon: hangouttime:morning sends hangouttime with argument morning. A
        // command without a colon gets an empty argument.
        Network.sendToServer(colon < 0 ? new InteractionCommandMessage(villager.getId(), command, "")
                : new InteractionCommandMessage(villager.getId(), command.substring(0, colon), command.substring(colon + 1)));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        int x = width / 2 - 150, y = height / 2 - 50;
        graphics.text(font, villager.getName(), x, y, 0xFFFFFFFF);
        Identifier profession = BuiltInRegistries.VILLAGER_PROFESSION.getKey(villager.getProfession());
        // The profession line is skipped when the profession has no registry id.
        if (profession != null) {
            graphics.text(font, Component.translatable("entity.minecraft.villager." + profession.getPath()), x, y + 12, 0xFFAAAAAA);
        }
        // Hearts are per player, so the line is skipped when there is no player.
        if (minecraft.player != null) {
            int hearts = villager.getVillagerBrain().getMemoriesForPlayer(minecraft.player).getHearts();
            graphics.text(font, Component.translatable("gui.interact.hearts", hearts), x, y + 24, 0xFFFF5555);
        }
        graphics.text(font, Component.translatable("gui.interact.mood", villager.getVillagerBrain().getMoodValue()), x, y + 36, 0xFFFFFF55);
        int line = 0;
        for (String key : familyData.keySet()) {
            String value = familyData.getStringOr(key, "");
            // Empty values are skipped and take no line, so the shown lines stay 10 pixels apart.
            if (!value.isEmpty()) {
                graphics.text(font, Component.translatable("gui.interact.family." + key, value), x, y + 52 + 10 * line++, 0xFFAAAAAA);
            }
        }
    }
}
