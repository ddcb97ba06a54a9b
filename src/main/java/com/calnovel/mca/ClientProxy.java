package com.calnovel.mca;

import com.calnovel.mca.client.book.BookText;
import com.calnovel.mca.client.book.pages.CenteredTextPage;
import com.calnovel.mca.client.book.pages.EmptyPage;
import com.calnovel.mca.client.book.pages.Page;
import com.calnovel.mca.client.book.pages.TextPage;
import com.calnovel.mca.client.gui.ExtendedBookScreen;
import com.calnovel.mca.client.gui.FamilyTreeSearchScreen;
import com.calnovel.mca.client.gui.InteractScreen;
import com.calnovel.mca.client.gui.MedicalInsuranceScreen;
import com.calnovel.mca.client.gui.NativeInteractScreen;
import com.calnovel.mca.client.gui.NativeVillagerEditorScreen;
import com.calnovel.mca.client.gui.VillagerEditorScreen;
import com.calnovel.mca.client.gui.VillagerReviverSearchScreen;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.network.s2c.FamilyTreeUUIDResponse;
import com.calnovel.mca.network.s2c.GetFamilyResponse;
import com.calnovel.mca.network.s2c.GetVillageResponse;
import com.calnovel.mca.network.s2c.GetVillagerResponse;
import com.calnovel.mca.network.s2c.MedicalInsuranceResponse;
import com.calnovel.mca.network.s2c.OpenGuiRequest;
import com.calnovel.mca.network.s2c.OpenNativeSocial;
import com.calnovel.mca.network.s2c.PlayerDataMessage;
import com.calnovel.mca.registry.EntitiesMCA;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** The client side of the mod's packets. */
public final class ClientProxy {
    private static final NetworkHandler HANDLER = new NetworkHandler();

    private ClientProxy() {
    }

    public static NetworkHandler getNetworkHandler() {
        return HANDLER;
    }

    /**
     * One of the mod's books, used on the client, opens the book: a title page with its author,
     * its text pages (mca.books.name.n, from 0 to the first missing key) and a blank back page.
     */
    public static void openBook(String name) {
        List<Page> pages = new ArrayList<>();
        // The title page holds the book's title, two blank lines, then the author line built from
        // the mca.books.<name>.author key.
        pages.add(new CenteredTextPage(Component.literal(BookText.title(name) + "\n\n" + BookText.author(Component.translatable("mca.books." + name + ".author")))));
        // Page 0 is always added, even with no key for it, so every book has at least one text
        // page. After that, the loop stops at the first missing key. With keys .0, .1 and .3, only
        // pages 0 and 1 are shown.
        for (int page = 0; page == 0 || Language.getInstance().has("mca.books." + name + "." + page); page++) {
            pages.add(new TextPage(name, page));
        }
        pages.add(new EmptyPage());
        Minecraft.getInstance().gui.setScreen(new ExtendedBookScreen(new ExtendedBookScreen.Book(name, pages,
                Identifier.withDefaultNamespace("textures/gui/book.png"), false)));
    }

    /** The Staff of Life, used on the client, opens the search among the dead. */
    public static void openReviver() {
        Minecraft.getInstance().gui.setScreen(new VillagerReviverSearchScreen());
    }

    /**
     * The villager editor, used on a person or an editable vanilla mob on the client, opens the
     * editor; the screen asks the server for the entity's data.
     */
    public static void openEditor(LivingEntity target) {
        Minecraft client = Minecraft.getInstance();
        // A VillagerLike target is edited by UUID, and its data arrives later. Any other target
        // goes to the native editor as the entity itself. client.player must be non-null here.
        client.gui.setScreen(target instanceof VillagerLike<?> ? new VillagerEditorScreen(target.getUUID(), client.player.getUUID(),
                MCAClient.isPlayerRendererAllowed(), MCAClient.isVillagerRendererAllowed()) : new NativeVillagerEditorScreen(target));
    }

    /** Handles server-to-client payloads: fills the open screens and opens new ones. */
    public static final class NetworkHandler {
        private CompoundTag familyData = new CompoundTag();
        private CompoundTag villageData = new CompoundTag();

        private static Screen screen() {
            return Minecraft.getInstance().gui.screen();
        }

        /** The last family data the server sent; the open interact screen shows it. */
        public CompoundTag getFamilyData() {
            // Returns a copy, so callers cannot change the stored family data.
            return familyData.copy();
        }

        /** The last village data the server sent (empty when the player is near no village). */
        public CompoundTag getVillageData() {
            // Returns a copy, as above. The tag is empty until the first village response.
            return villageData.copy();
        }

        public void handleFamilyDataResponse(GetFamilyResponse response) {
            // Stored before the screen update, so getFamilyData already returns the new data. The
            // screen gets its own copy.
            familyData = response.getData();
            if (screen() instanceof InteractScreen interact) interact.setFamilyData(familyData.copy());
        }

        /** Fresh villager data goes to the open editor, which shows what the server kept. */
        public void handleVillagerDataResponse(GetVillagerResponse response) {
            // Not stored here. If no villager editor is open, the data is dropped.
            if (screen() instanceof VillagerEditorScreen editor) editor.setVillagerData(response.getData());
        }

        public void handleVillageDataResponse(GetVillageResponse response) {
            // Only stored; no open screen is told.
            villageData = response.data();
        }

        public void handleFamilyTreeUUIDResponse(FamilyTreeUUIDResponse response) {
            // Dropped when the family tree search screen is not open.
            if (screen() instanceof FamilyTreeSearchScreen search) search.setList(response.list());
        }

        /** INTERACT opens the interact screen of that person; CLOSE shuts the interact screen of that villager. */
        public void handleOpenGuiRequest(OpenGuiRequest request) {
            Minecraft client = Minecraft.getInstance();
            if (request.gui() == OpenGuiRequest.Type.INTERACT) {
                // Nothing opens if there is no client level, or if the entity id is not a
                // VillagerEntityMCA on this client.
                if (client.level != null && client.level.getEntity(request.villager()) instanceof VillagerEntityMCA person) {
                    client.gui.setScreen(new InteractScreen(person));
                }
            } else if (screen() instanceof InteractScreen interact && interact.getVillager().getId() == request.villager()) {
                client.gui.setScreen(null);
            }
        }

        /**
         * Opens the native interact screen for a vanilla mob: a client-side stand-in person is
         * built from the talk data (names, looks, age, profession) under the mob's entity id.
         */
        public void handleNativeSocial(OpenNativeSocial message) {
            Minecraft client = Minecraft.getInstance();
            // Falls back to the player's level when client.level is null. With neither, the
            // message is logged and dropped.
            Level level = client.level != null ? client.level : client.player != null ? client.player.level() : null;
            if (level == null) {
                MCA.LOGGER.warn("Native social data for entity {} arrived without a client level", message.entity());
                return;
            }
            CompoundTag data = message.data();
            VillagerEntityMCA profile = new VillagerEntityMCA(EntitiesMCA.PERSON, level);
            profile.setId(message.entity());
            Optional.ofNullable(client.level).map(l -> l.getEntity(message.entity())).map(Entity::getUUID).ifPresent(profile::setUUID);
            profile.getTypeDataManager().load(profile, data);
            // Name, age and profession are set after the type data load, so these keys apply on
            // top of what it set.
            data.getString("NativeName").ifPresent(name -> profile.setCustomName(Component.literal(name)));
            data.getInt("NativeAge").ifPresent(profile::setAge);
            // A missing, malformed or unregistered profession id leaves the profession unchanged.
            data.getString("NativeProfession").map(Identifier::tryParse)
                    .flatMap(BuiltInRegistries.VILLAGER_PROFESSION::get)
                    .ifPresent(holder -> profile.setProfession(holder.value()));
            // A missing NativeCanTrade flag means no trading.
            client.gui.setScreen(new NativeInteractScreen(profile, data.getBooleanOr("NativeCanTrade", false)));
        }

        /** The insurance details screen opens over the current screen. */
        public void handleMedicalInsuranceResponse(MedicalInsuranceResponse response) {
            // screen() is read before setScreen, so the screen that was open becomes the parent. A
            // missing Policies list gives an empty list.
            Minecraft.getInstance().gui.setScreen(new MedicalInsuranceScreen(screen(), response.data().getListOrEmpty("Policies")));
        }

        public void handlePlayerDataMessage(PlayerDataMessage message) {
            MCAClient.setPlayerData(message.uuid(), message.nbt());
        }
    }
}
