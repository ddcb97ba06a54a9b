package com.calnovel.mca;

import com.calnovel.mca.client.CollisionVisibilityRepairClient;
import com.calnovel.mca.client.DiscCordPlaybackMonitor;
import com.calnovel.mca.client.gui.DestinyScreen;
import com.calnovel.mca.client.render.CorpseBlockEntityRenderer;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.registry.BlocksMCA;
import com.calnovel.mca.util.NbtHelper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.nbt.CompoundTag;

/**
 * The client start: client tick jobs, the destiny (first-join) setup, and the MCA data of the
 * players this client knows about.
 */
public final class MCAClient {
    private static final DestinyManager DESTINY = new DestinyManager();
    /** Each player's MCA data as last sent by the server, by player UUID. */
    private static final Map<UUID, CompoundTag> PLAYER_DATA = new ConcurrentHashMap<>();
    private static boolean initialized;

    private MCAClient() {
    }

    /**
     * Called once by the loader on the client side, after the common start: client tick jobs and
     * renderers.
     */
    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        Minecraft client = Minecraft.getInstance();
        client.addTickListener(CollisionVisibilityRepairClient::tick);
        client.addTickListener(DiscCordPlaybackMonitor::tick);
        BlockEntityRenderers.register(BlocksMCA.CORPSE_DATA, CorpseBlockEntityRenderer::new);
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
        return isPlayerRendererAllowed() && getPlayerData(player)
                .map(data -> VillagerLike.PlayerModel.byId(NbtHelper.getCompoundOrSelf(data, "MCAData").getIntOr("PlayerModel", 0)))
                .filter(model -> model != VillagerLike.PlayerModel.VANILLA)
                .isPresent();
    }

    /** The player's MCA entity data (looks, genes, names under MCAData), if the server sent it. */
    public static Optional<CompoundTag> getPlayerData(UUID player) {
        return Optional.ofNullable(PLAYER_DATA.get(player)).map(CompoundTag::copy);
    }

    public static void setPlayerData(UUID player, CompoundTag data) {
        PLAYER_DATA.put(player, data.copy());
    }

    /** The first-join setup: while it runs the HUD is hidden and the destiny screen is shown. */
    public static final class DestinyManager {
        private boolean settingUp;

        public boolean isSettingUp() {
            return settingUp;
        }

        /** Starts the setup and opens the destiny screen. */
        public void beginSetup() {
            settingUp = true;
            Minecraft.getInstance().gui.setScreen(new DestinyScreen());
        }

        /** Ends the setup; the destiny screen closes itself. */
        public void finishSetup() {
            settingUp = false;
        }
    }
}
