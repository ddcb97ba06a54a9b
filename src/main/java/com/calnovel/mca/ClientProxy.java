package com.calnovel.mca;

import com.calnovel.mca.client.gui.FamilyTreeSearchScreen;
import com.calnovel.mca.client.gui.InteractScreen;
import com.calnovel.mca.client.gui.NativeInteractScreen;
import com.calnovel.mca.client.gui.VillagerEditorScreen;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.network.s2c.FamilyTreeUUIDResponse;
import com.calnovel.mca.network.s2c.GetFamilyResponse;
import com.calnovel.mca.network.s2c.GetVillageResponse;
import com.calnovel.mca.network.s2c.GetVillagerResponse;
import com.calnovel.mca.network.s2c.OpenGuiRequest;
import com.calnovel.mca.network.s2c.OpenNativeSocial;
import com.calnovel.mca.network.s2c.PlayerDataMessage;
import com.calnovel.mca.registry.EntitiesMCA;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client side of the mod's packets. */
public final class ClientProxy {
    private static final NetworkHandler HANDLER = new NetworkHandler();

    private ClientProxy() {
    }

    public static NetworkHandler getNetworkHandler() {
        return HANDLER;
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
            return familyData.copy();
        }

        /** The last village data the server sent (empty when the player is near no village). */
        public CompoundTag getVillageData() {
            return villageData.copy();
        }

        public void handleFamilyDataResponse(GetFamilyResponse response) {
            familyData = response.getData();
            if (screen() instanceof InteractScreen interact) interact.setFamilyData(familyData.copy());
        }

        /** Fresh villager data goes to the open editor, which shows what the server kept. */
        public void handleVillagerDataResponse(GetVillagerResponse response) {
            if (screen() instanceof VillagerEditorScreen editor) editor.setVillagerData(response.getData());
        }

        public void handleVillageDataResponse(GetVillageResponse response) {
            villageData = response.data();
        }

        public void handleFamilyTreeUUIDResponse(FamilyTreeUUIDResponse response) {
            if (screen() instanceof FamilyTreeSearchScreen search) search.setList(response.list());
        }

        /** CLOSE shuts the interact screen of that villager. */
        public void handleOpenGuiRequest(OpenGuiRequest request) {
            if (request.gui() == OpenGuiRequest.Type.CLOSE && screen() instanceof InteractScreen interact
                    && interact.getVillager().getId() == request.villager()) {
                Minecraft.getInstance().gui.setScreen(null);
            }
        }

        /**
         * Opens the native interact screen for a vanilla mob: a client-side stand-in person is
         * built from the talk data (names, looks, age, profession) under the mob's entity id.
         */
        public void handleNativeSocial(OpenNativeSocial message) {
            Minecraft client = Minecraft.getInstance();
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
            data.getString("NativeName").ifPresent(name -> profile.setCustomName(Component.literal(name)));
            data.getInt("NativeAge").ifPresent(profile::setAge);
            data.getString("NativeProfession").map(Identifier::tryParse)
                    .flatMap(BuiltInRegistries.VILLAGER_PROFESSION::get)
                    .ifPresent(holder -> profile.setProfession(holder.value()));
            client.gui.setScreen(new NativeInteractScreen(profile, data.getBooleanOr("NativeCanTrade", false)));
        }

        public void handlePlayerDataMessage(PlayerDataMessage message) {
            MCAClient.setPlayerData(message.uuid(), message.nbt());
        }
    }
}
