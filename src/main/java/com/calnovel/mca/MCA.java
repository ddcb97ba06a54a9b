/*
 * Holds the mod's shared entry points: its id and logger, the platform helper, and the running
 * server. init loads the settings and then registers blocks, components, items, sounds, criteria,
 * professions, entities, AI types, point-of-interest types, network, reload listener and commands,
 * in that order. onServerTick and onLevelTick pass each tick on to the mod's systems, once per
 * server tick and once per level tick. Other code reaches the server through getServer, which is
 * empty whenever setServer last received null.
 */
package com.calnovel.mca;

import com.calnovel.mca.entity.ai.ActivitiesMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.entity.ai.SensorTypeMCA;
import com.calnovel.mca.mixin.PoiTypesAccessor;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.registry.BlocksMCA;
import com.calnovel.mca.registry.CriterionMCA;
import com.calnovel.mca.registry.DataComponentsMCA;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ItemsMCA;
import com.calnovel.mca.registry.PoiTypesMCA;
import com.calnovel.mca.registry.SoundsMCA;
import com.calnovel.mca.server.BedCompatibility;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.resources.ApiReloadListener;
import com.calnovel.mca.server.AutomaticVillageConflicts;
import com.calnovel.mca.server.BulkRevival;
import com.calnovel.mca.server.Corpses;
import com.calnovel.mca.server.HorseHelp;
import com.calnovel.mca.server.OnlineClothingCatalog;
import com.calnovel.mca.server.PortalPursuit;
import com.calnovel.mca.server.SpawnQueue;
import com.calnovel.mca.server.UnderwaterVillageSupport;
import com.calnovel.mca.server.VillageWarfare;
import com.calnovel.mca.server.command.McaCommand;
import com.calnovel.mca.server.world.data.VillageManager;

import java.util.Optional;

import loader.Loader;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's start: the loader sets {@link #platformHelper} and calls {@link #init()}, which loads
 * the settings and registers the mod's content.
 */
public final class MCA {
    public static final String MOD_ID = "mca";
    public static final Logger LOGGER = LoggerFactory.getLogger("MCA");

    public static PlatformHelper platformHelper = new PlatformHelper();

    /**
     * Null when no server is running; getServer wraps it so callers must handle that case.
     */
    private static MinecraftServer server;

    private MCA() {
    }

    public static Identifier locate(String path) {
        // For example, locate("book") gives the id mca:book.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    public static Optional<MinecraftServer> getServer() {
        return Optional.ofNullable(server);
    }

    /** Called by the server mixin when a server starts and stops. */
    public static void setServer(MinecraftServer running) {
        server = running;
    }

    public static void init() {
        // Loads the settings, or writes the defaults, before any content is registered.
        Config.getInstance();
        // Registration runs in this fixed sequence. Blocks and data components come before items,
        // and entities before the memory, sensor and activity types. Keep new content in the same
        // order.
        BlocksMCA.init();
        DataComponentsMCA.init();
        ItemsMCA.init();
        SoundsMCA.init();
        CriterionMCA.init();
        ProfessionsMCA.init();
        EntitiesMCA.init();
        MemoryModuleTypeMCA.init();
        SensorTypeMCA.init();
        ActivitiesMCA.init();
        // Each point-of-interest type goes through two steps. It is written into the vanilla
        // registry. Then the registered holder, fetched back by its key, is passed with the type's
        // matching block states to the accessor. getOrThrow cannot fail here, because the id was
        // registered just before.
        PoiTypesMCA.register((id, type) -> {
            Registry.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, id, type);
            PoiTypesAccessor.mca$registerStates(BuiltInRegistries.POINT_OF_INTEREST_TYPE.getOrThrow(ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, id)), type.matchingStates());
        });
        // Runs after the mod's point-of-interest types are registered.
        BedCompatibility.registerHomeStates();
        Network.init();
        // The reload listener and the command registration are handed to the loader, which calls
        // them later when resources reload and commands are built.
        Loader.registerReloadListener(ApiReloadListener.ID, new ApiReloadListener());
        Loader.registerCommands(McaCommand::register);
        LOGGER.info("MCA initialised");
    }

    /** After each server tick. */
    public static void onServerTick(MinecraftServer server) {
        // Per-server jobs run once per server tick in this order: spawn queue, portal pursuit,
        // bulk revival, then horse help.
        SpawnQueue.getInstance().tick();
        PortalPursuit.tick(server);
        BulkRevival.tick(server);
        HorseHelp.serverTick(server);
    }

    /** After each level tick. */
    public static void onLevelTick(ServerLevel level) {
        // Each level gets its own village, warfare and conflict managers from get(level), so the
        // levels tick independently of one another.
        VillageManager.get(level).tick();
        VillageWarfare.get(level).tick();
        AutomaticVillageConflicts.get(level).tick();
        Corpses.tick(level);
        UnderwaterVillageSupport.tickLevel(level);
        OnlineClothingCatalog.tick(level);
    }

    /** Registers a value under an id in one of the game's registries. */
    @FunctionalInterface
    public interface RegisterHelper<T> {
        /**
         * Takes the id and the value as a pair, so the caller decides which registry receives the
         * write.
         */
        void register(Identifier id, T value);
    }
}
