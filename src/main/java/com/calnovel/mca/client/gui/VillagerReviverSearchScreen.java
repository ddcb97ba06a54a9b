/*
 * Turns the family tree search into a revival tool for deceased villagers. Lookups go to the
 * server flagged for deceased entries and are re-sent every 40 ticks with the last term, so the
 * list follows server changes while the screen is open. Selecting a row revives that villager.
 * Extra buttons send batch revive, cancel or purge actions, most behind a confirmation screen.
 * Right-clicking a row's star toggles its whitelist flag on the server and in the local list.
 * Batch actions and single revivals close the screen afterward.
 */
package com.calnovel.mca.client.gui;

import com.calnovel.mca.network.FamilyTreeSearchEntry;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.FamilyTreeUUIDLookup;
import com.calnovel.mca.network.c2s.VillagerReviverActionMessage;
import com.calnovel.mca.util.compat.ButtonWidget;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class VillagerReviverSearchScreen extends FamilyTreeSearchScreen {
    /**
     * Counts ticks since the last automatic lookup and is reset to 0 each time it reaches 40.
     */
    private int refreshTicks;
    public VillagerReviverSearchScreen() {
        super(Component.translatable("gui.villager_reviver.title"));
    }

    private void reviveBatch(VillagerReviverActionMessage.Action action) {
        // batch actions target no specific villager, so the nil UUID is sent
        Network.sendToServer(new VillagerReviverActionMessage(new UUID(0, 0), action));
        onClose();
    }

    /**
     * Cancelling reopens this screen instead of closing, so another action can be picked.
     */
    private void confirmBatch(VillagerReviverActionMessage.Action action, String title, String description) {
        Minecraft client = Minecraft.getInstance();
        client.gui.setScreen(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                reviveBatch(action);
            } else {
                client.gui.setScreen(this);
            }
        }, Component.literal(title), Component.literal(description), CommonComponents.GUI_YES, CommonComponents.GUI_CANCEL));
    }

    @Override
    public void init() {
        super.init();
        for (GuiEventListener widget : children()) {
            // Finds the inherited Done button by its translated message, narrows it to 75 and
            // moves it to width / 2 + 95, so it ends at width / 2 + 170, the same right edge as
            // Purge All.
            if (widget instanceof ButtonWidget button && button.getMessage().equals(Component.translatable("gui.done"))) {
                button.setX(width / 2 + 95);
                button.setWidth(75);
            }
        }
        addRenderableWidget(new ButtonWidget(width / 2 - 170, height / 2 + 82, 80, 20, Component.translatable("gui.villager_reviver.all"), button -> confirmBatch(
            VillagerReviverActionMessage.Action.REVIVE_ALL,
            "Confirm Revive All",
            "Revive EVERY deceased villager in the entire world?"
        )));
        addRenderableWidget(new ButtonWidget(width / 2 - 86, height / 2 + 82, 80, 20, Component.translatable("gui.villager_reviver.village"), button -> confirmBatch(
            VillagerReviverActionMessage.Action.REVIVE_VILLAGE,
            "Confirm Revive Village",
            "Revive all deceased villagers belonging to this village?"
        )));
        addRenderableWidget(new ButtonWidget(width / 2 - 2, height / 2 + 82, 93, 20, Component.translatable("gui.villager_reviver.outlaws"), button -> confirmBatch(
            VillagerReviverActionMessage.Action.REVIVE_VILLAGE_OUTLAWS,
            "Confirm Revive Outlaws",
            "Revive all deceased outlaws belonging to this village?"
        )));
        // Cancel Revival is sent at once, without the confirmation screen the other batch actions
        // use.
        addRenderableWidget(new ButtonWidget(width / 2 - 170, height / 2 + 106, 110, 20, Component.literal("Cancel Revival"), button -> reviveBatch(VillagerReviverActionMessage.Action.CANCEL)));
        addRenderableWidget(new ButtonWidget(width / 2 - 56, height / 2 + 106, 110, 20, Component.literal("Purge Village"), button -> confirmBatch(
            VillagerReviverActionMessage.Action.PURGE_VILLAGE,
            "Confirm Purge Village",
            "Permanently delete all deceased entries in this village (except ★ whitelisted villagers)?"
        )));
        addRenderableWidget(new ButtonWidget(width / 2 + 58, height / 2 + 106, 112, 20, Component.literal("Purge All"), button -> confirmBatch(
            VillagerReviverActionMessage.Action.PURGE_ALL,
            "Confirm Purge All",
            "Permanently delete ALL deceased entries in the world (except ★ whitelisted villagers)?"
        )));
        // Runs the first lookup with the stored search term once the widgets exist.
        searchVillager(searchTerm);
    }

    @Override
    protected void renderRowExtra(GuiGraphicsExtractor context, FamilyTreeSearchEntry villager, int y) {
        int x = width / 2 + 60 + 6;
        int starY = y + 4;
        boolean hovered = isMouseWithin(x - 2, starY - 2, 14, 14);
        // Whitelisted entries draw a gold filled star. Others draw a hollow star, white under the
        // mouse and grey otherwise.
        int color = villager.whitelisted() ? 0xFFFFD700 : hovered ? 0xFFFFFFFF : 0xFF888888;
        context.text(font, villager.whitelisted() ? "★" : "☆", x, starY, color);
    }

    @Override
    protected boolean mouseClickedExtra(MouseButtonEvent event) {
        // Only right clicks (button 1) are handled here, and anything else returns false.
        if (event.button() != 1) return false;
        int x = width / 2 + 60 + 6;
        for (int i = 0; i < 5; i++) {
            // Rows show five entries per page, so row 3 on page 2 is list index 3 + 2 * 5 = 13.
            // The y formula must match the drawn row positions, including the 4-pixel shift
            // whenever getSearchHint is non-null, which it always is here.
            int index = i + (pageNumber * 5);
            if (index >= list.size()) break;
            int y = height / 2 - 52 + (getSearchHint() == null ? 0 : 4) + i * 21;
            int starY = y + 4;
            // Uses the same 14-pixel square around the star that renderRowExtra uses for hover
            // highlighting.
            if (isMouseWithin(x - 2, starY - 2, 14, 14)) {
                FamilyTreeSearchEntry villager = list.get(index);
                Network.sendToServer(new VillagerReviverActionMessage(villager.uuid(), VillagerReviverActionMessage.Action.TOGGLE_WHITELIST));
                ArrayList<FamilyTreeSearchEntry> updated = new ArrayList<>(list);
                // Flips the flag locally straight away by copying the list and replacing the
                // entry, without waiting for the next lookup.
                updated.set(index, new FamilyTreeSearchEntry(villager.uuid(), villager.name(), villager.father(), villager.mother(), !villager.whitelisted()));
                setList(updated);
                return true;
            }
        }
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // At the usual 20 ticks per second, this re-queries about every two seconds.
        if (++refreshTicks >= 40) {
            refreshTicks = 0;
            searchVillager(searchTerm);
        }
    }

    @Override
    protected Component getSearchHint() {
        return Component.translatable("gui.villager_reviver.hint");
    }

    @Override
    public boolean acceptsDeceasedVillagersOnly() {
        return true;
    }

    @Override
    protected void searchVillager(String search) {
        // The term is stored so that tick and init repeat the same query.
        this.searchTerm = search;
        Network.sendToServer(new FamilyTreeUUIDLookup(search, true));
    }

    @Override
    protected void selectVillager(String name, UUID villager) {
        Network.sendToServer(new VillagerReviverActionMessage(villager, VillagerReviverActionMessage.Action.REVIVE));
        onClose();
    }

    @Override
    protected boolean deleteVillager(FamilyTreeSearchEntry villager) {
        Minecraft client = Minecraft.getInstance();
        client.gui.setScreen(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                Network.sendToServer(new VillagerReviverActionMessage(villager.uuid(), VillagerReviverActionMessage.Action.DELETE));
                // Drops the row locally so it disappears before the next periodic lookup. Both
                // outcomes then return to this screen.
                removeSearchResult(villager.uuid());
            }
            client.gui.setScreen(this);
        }, Component.translatable("gui.villager_reviver.delete.title"), Component.translatable("gui.villager_reviver.delete.confirm", villager.name()), Component.translatable("gui.villager_reviver.delete.yes"), CommonComponents.GUI_CANCEL));
        return true;
    }
}
