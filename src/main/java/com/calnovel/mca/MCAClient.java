package com.calnovel.mca;

import com.calnovel.mca.client.CollisionVisibilityRepairClient;
import com.calnovel.mca.client.DiscCordPlaybackMonitor;
import com.calnovel.mca.client.gui.DestinyScreen;
import com.calnovel.mca.client.gui.McaConfigScreen;
import com.calnovel.mca.client.render.CorpseBlockEntityRenderer;
import com.calnovel.mca.client.render.TombstoneBlockEntityRenderer;
import com.calnovel.mca.client.render.VillagerEntityMCARenderer;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ZombieVillagerEntityMCA;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.DestinySetupMessage;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.BlocksMCA;
import com.calnovel.mca.util.NbtHelper;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.IronGolemRenderer;
import net.minecraft.nbt.CompoundTag;

import loader.Loader;

/**
 * The client start: client tick jobs, the destiny (first-join) setup, and the MCA data of the
 * players this client knows about.
 */
public final class MCAClient {
    private static final DestinyManager DESTINY = new DestinyManager();
    /** Each player's MCA data as last sent by the server, by player UUID. */
    private static final Map<UUID, CompoundTag> PLAYER_DATA = new ConcurrentHashMap<>();
    /**
     * Guarded by the synchronized init, so the check and set happen as one step.
     */
    private static boolean initialized;

    private MCAClient() {
    }

    /**
     * Called once by the loader on the client side, after the common start: client tick jobs and
     * renderers.
     */
    public static synchronized void init() {
        // Repeat calls do nothing, so listeners and renderers are registered only once.
        if (initialized) return;
        initialized = true;
        Minecraft client = Minecraft.getInstance();
        client.addTickListener(CollisionVisibilityRepairClient::tick);
        client.addTickListener(DiscCordPlaybackMonitor::tick);
        BlockEntityRenderers.register(BlocksMCA.CORPSE_DATA, CorpseBlockEntityRenderer::new);
        BlockEntityRenderers.register(BlocksMCA.TOMBSTONE_DATA, TombstoneBlockEntityRenderer::new);
        EntityRenderDispatcher renderers = client.getEntityRenderDispatcher();
        renderers.register(EntitiesMCA.PERSON, new VillagerEntityMCARenderer<>());
        // These three types share one zombie person renderer class, with a separate instance for
        // each.
        for (var type : List.of(EntitiesMCA.ZOMBIE_PERSON, EntitiesMCA.SICKENED_PERSON, EntitiesMCA.SICKENED_VILLAGER)) {
            renderers.register(type, new VillagerEntityMCARenderer<ZombieVillagerEntityMCA>());
        }
        renderers.register(EntitiesMCA.RAIDER_GOLEM, new IronGolemRenderer());
        Loader.registerConfigScreen(MCA.MOD_ID, McaConfigScreen::new);
        MCA.LOGGER.info("MCA client initialised");
    }

    /**
     * Whether the editor may switch players to the villager (genetics) model. No server setting
     * limits it, so it is always allowed.
     */
    public static boolean isPlayerRendererAllowed() {
        return true;
    }

    /** Whether the editor may switch villagers to the player model; always allowed, as above. */
    public static boolean isVillagerRendererAllowed() {
        return true;
    }

    public static DestinyManager getDestinyManager() {
        return DESTINY;
    }

    /**
     * A player is drawn with the genetics renderer when players may be, and their data picks a
     * player model other than vanilla.
     */
    public static boolean useGeneticsRenderer(UUID player) {
        // Without data for the player, this is false. PlayerModel is read from MCAData, or from
        // the tag itself via getCompoundOrSelf. A missing key reads as id 0.
        return isPlayerRendererAllowed() && getPlayerData(player)
                .map(data -> VillagerLike.PlayerModel.byId(NbtHelper.getCompoundOrSelf(data, "MCAData").getIntOr("PlayerModel", 0)))
                .filter(model -> model != VillagerLike.PlayerModel.VANILLA)
                .isPresent();
    }

    /** The player's MCA entity data (looks, genes, names under MCAData), if the server sent it. */
    public static Optional<CompoundTag> getPlayerData(UUID player) {
        // Returns a copy, so callers cannot change the stored data.
        return Optional.ofNullable(PLAYER_DATA.get(player)).map(CompoundTag::copy);
    }

    public static void setPlayerData(UUID player, CompoundTag data) {
        // Stores a copy, so later changes to the message tag do not reach the stored data.
        PLAYER_DATA.put(player, data.copy());
    }

    /** The first-join setup: while it runs the HUD is hidden and the destiny screen is shown. */
    public static final class DestinyManager {
        /**
         * A plain field, read and written without synchronization.
         */
        private boolean settingUp;

        public boolean isSettingUp() {
            return settingUp;
        }

        /** Starts the setup, opens the destiny screen and tells the server, which holds the player meanwhile. */
        public void beginSetup() {
            settingUp = true;
            Minecraft.getInstance().gui.setScreen(new DestinyScreen());
            // The first field is false, which marks the start. Name and gender are still blank, as
            // nothing has been chosen yet.
            Network.sendToServer(new DestinySetupMessage(false, "", 0));
        }

        /** Ends the setup and tells the server the chosen name and gender; the destiny screen closes itself. */
        public void finishSetup(String name, Gender gender) {
            // Cleared before sending, so the client is out of setup as soon as the choice is sent.
            // The first field is true, which marks the end.
            settingUp = false;
            Network.sendToServer(new DestinySetupMessage(true, name, gender.getId()));
        }
    }
}
