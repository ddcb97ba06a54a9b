/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raids;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A server level: the blocks, block entities and entities of {@link Level}, plus points of
 * interest, saved data, game rules, raids, structures and chunk tickets. Each tick moves time
 * on, runs block work (scheduled and random ticks, block entity tickers), raids and entities.
 */
public class ServerLevel extends Level implements net.minecraft.world.level.ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final PoiManager poiManager = new PoiManager();
    private final net.minecraft.world.damagesource.DamageSources damageSources = new net.minecraft.world.damagesource.DamageSources();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager(this);
    private final GameRules gameRules = new GameRules();
    private EnderDragonFight dragonFight;
    private long seed;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getWorldPath().resolve(dimension.identifier().getPath()).resolve("data"));
        if (dimension == END) {
            dragonFight = new EnderDragonFight();
        }
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    /** Keeps the points of interest up to date as blocks change. */
    @Override
    public void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
        poiManager.updateState(pos, newState);
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return damageSources;
    }

    @Override
    public net.minecraft.world.Difficulty getDifficulty() {
        return server.getWorldData().getDifficulty();
    }

    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new net.minecraft.world.DifficultyInstance(getDifficulty());
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Writes the level's saved data. */
    public void save() {
        dataStorage.saveAndJoin();
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public boolean isSpawnerBlockEnabled() {
        return gameRules.get(GameRules.SPAWNER_BLOCKS_ENABLED);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    /** The End's dragon fight; null in other dimensions. */
    public EnderDragonFight getDragonFight() {
        return dragonFight;
    }

    public long getSeed() {
        // The seed is zero unless set; the game takes it from the world's options.
        return seed;
    }

    public void setSeed(long seed) {
        this.seed = seed;
    }

    /** Where players spawn: the surface at the origin. */
    public BlockPos getSharedSpawnPos() {
        // This is always the surface at the origin; the game reads the spawn from the world's
        // data.
        return getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.ZERO);
    }

    // Raids

    public Raids getRaids() {
        return dataStorage.computeIfAbsent(new SavedDataType<>("raids", Raids::new, (tag, registries) -> new Raids()));
    }

    public Raid getRaidAt(BlockPos pos) {
        return getRaids().getNearbyRaid(pos, 9216);
    }

    public boolean isRaided(BlockPos pos) {
        return getRaidAt(pos) != null;
    }

    /** Near a village: a point of interest (bed, job site, bell) within two chunk sections. */
    public boolean isVillage(BlockPos pos) {
        return isCloseToVillage(pos, 1);
    }

    public boolean isCloseToVillage(BlockPos pos, int sections) {
        return sections <= 6 && poiManager.getInSquare(type -> true, pos, 16 * (sections + 1), PoiManager.Occupancy.ANY)
                .anyMatch(record -> Math.abs(record.getPos().getY() - pos.getY()) <= 16 * (sections + 1));
    }

    // Entities

    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    /** Adds the entity and everything riding it. */
    public void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
        for (Entity passenger : entity.getPassengers()) {
            addFreshEntityWithPassengers(passenger);
        }
    }

    @Override
    public List<ServerPlayer> players() {
        return entities.values().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        return players().stream().filter(filter).toList();
    }

    /** Particles for the players near by; recorded, and answers how many players would see them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        record("particle " + particle + " x" + count + " at " + BlockPos.containing(x, y, z).toShortString());
        // No packets are sent; the game sends one to each player counted here.
        return (int) players().stream().filter(p -> p.distanceToSqr(x, y, z) < 32 * 32).count();
    }

    // Time and weather

    public void setDayTime(long time) {
        dayTime = time;
    }

    /** Clear weather for the clear time, or rain (and thunder) for the weather time; the stand-in keeps the state until changed again. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // The clear and weather times are ignored; the game counts them down and changes the
        // weather when they run out.
        setRainLevel(raining ? 1.0f : 0.0f);
        setThunderLevel(thundering ? 1.0f : 0.0f);
    }

    @Override
    public long getOverworldClockTime() {
        return server.overworld() == null ? getDayTime() : server.overworld().getDayTime();
    }

    /** One game tick: time moves on, block work and raids run, every entity ticks; removed entities leave the level. */
    public void tick(BooleanSupplier hasTime) {
        gameTime++;
        if (gameRules.get(GameRules.ADVANCE_TIME)) {
            dayTime++;
        }
        tickBlocks(gameRules.get(GameRules.RANDOM_TICK_SPEED));
        getRaids().tick(this);
        for (Entity e : List.copyOf(entities.values())) {
            if (!e.isRemoved()) {
                e.tick();
            }
        }
        entities.values().removeIf(Entity::isRemoved);
    }
}
