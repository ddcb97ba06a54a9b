/*
 * Shows insurance policies two per page. Each policy appears as wrapped lines for the cleric name,
 * status and duration, plus an optional grey village line. The page buttons keep the page between
 * 0 and the last page. Each compound is read with defaults, so missing keys still draw.
 */
package com.calnovel.mca.client.gui;

import com.calnovel.mca.util.compat.ButtonWidget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class MedicalInsuranceScreen extends Screen {
    private final Screen parent;
    private final ListTag policies;
    private int page;

    public MedicalInsuranceScreen(Screen parent, ListTag policies) {
        super(Component.translatable("mca.insurance.details"));
        this.parent = parent;
        // Copies the list so later changes to the caller's tag do not alter what is shown.
        this.policies = policies.copy();
    }

    @Override public void init() {
        addRenderableWidget(new ButtonWidget(width / 2 - 40, height - 30, 80, 20,
                Component.translatable("gui.back"), b -> onClose()));
        addRenderableWidget(new ButtonWidget(width / 2 - 100, height - 30, 40, 20,
                Component.literal("‹"), b -> page = Math.max(0, page - 1)));
        // The last page index is (size - 1) / 2, so 5 policies give pages 0 to 2; an empty list
        // stays on page 0.
        addRenderableWidget(new ButtonWidget(width / 2 + 60, height - 30, 40, 20,
                Component.literal("›"), b -> page = Math.min(Math.max(0, (policies.size() - 1) / 2), page + 1)));
    }

    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }

    @Override public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractRenderState(context, mouseX, mouseY, delta);
        context.centeredText(font, title, width / 2, 16, 0xFFFFFFFF);

        // The text column is at most 300 pixels wide, centered, and never closer than 12 pixels to
        // the left edge.
        int x = Math.max(12, width / 2 - 150), y = 40, maxWidth = Math.min(300, width - 24);
        if (policies.isEmpty()) context.centeredText(font, Component.translatable("mca.insurance.none"), width / 2, y, 0xFFFFFFFF);
        for (int i = page * 2; i < Math.min(policies.size(), page * 2 + 2); i++) {
            // orElseThrow fails if an entry is not a compound tag.
            CompoundTag policy = policies.getCompound(i).orElseThrow();
            // Status selects the key mca.insurance.<Status>, which is none when absent. Non-family
            // policies show a paid duration with no expiry.
            Component[] lines = {
                    Component.translatable("mca.insurance.cleric", policy.getStringOr("Name", "")),
                    Component.translatable("mca.insurance." + policy.getStringOr("Status", "none")),
                    policy.getBooleanOr("Family", false)
                            ? Component.translatable("mca.insurance.duration.family")
                            : Component.translatable("mca.insurance.duration.paid",
                            Component.translatable("mca.insurance.no_expiry"))
            };
            // Every wrapped line advances 11 pixels, and 9 more pixels separate policies.
            for (Component line : lines) for (FormattedCharSequence wrapped : font.split(line, maxWidth)) {
                context.text(font, wrapped, x, y, 0xFFFFFFFF);
                y += 11;
            }
            String village = policy.getStringOr("Village", "");
            if (!village.isEmpty()) for (FormattedCharSequence wrapped : font.split(Component.literal(village), maxWidth)) {
                context.text(font, wrapped, x, y, 0xFFBBBBBB);
                y += 11;
            }
            y += 9;
        }
    }
}
