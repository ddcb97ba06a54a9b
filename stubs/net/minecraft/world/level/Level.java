/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A level: block states in a map (air elsewhere), block entities, entities, time and weather.
 * Sounds, particles and level events have no audience here: they are recorded as text lines
 * ({@link #recentEffects()}) so a run or a test can read what happened.
 */
public abstract class Level implements LevelReader, ScheduledTickAccess {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    public static final int TICKS_PER_DAY = 24000;
    private static final int MAX_UPDATE_DEPTH = 512;
    private static final int MAX_EFFECTS = 512;

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** The highest Y ever set in each column, so column scans start there. */
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<BlockPos> randomTickers = new HashSet<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Deque<String> effects = new ArrayDeque<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final EnvironmentAttributeSystem environmentAttributes = new EnvironmentAttributeSystem(this);
    private int updateDepth;
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    protected Difficulty difficulty = Difficulty.NORMAL;

    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return net.minecraft.core.RegistryAccess.EMPTY;
    }

    /** The server running this level; null on the client. */
    public MinecraftServer getServer() {
        return null;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public EnvironmentAttributeSystem environmentAttributes() {
        return environmentAttributes;
    }

    // Blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public int topOfColumn(int x, int z) {
        return columnTops.getOrDefault(column(x, z), getMinY());
    }

    private static long column(int x, int z) {
        return (long) x << 32 | z & 0xFFFFFFFFL;
    }

    /**
     * Sets the state (flags as in {@link Block}): the old block's entity is told and removed, the
     * new block's entity made, the block placed; unless UPDATE_KNOWN_SHAPE is set, the six
     * neighbours update their shape (a torch whose wall went breaks). False when nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        BlockPos key = pos.immutable();
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
            columnTops.merge(column(key.getX(), key.getZ()), key.getY(), Math::max);
        }
        // Only crop blocks are put in the random-tick set. In Minecraft, every state that ticks
        // randomly, such as leaves, saplings or ice, gets random ticks.
        if (state.getBlock() instanceof CropBlock crop && crop.isRandomlyTicking(state)) {
            randomTickers.add(key);
        } else {
            randomTickers.remove(key);
        }
        Block oldBlock = old.getBlock();
        Block newBlock = state.getBlock();
        if (oldBlock != newBlock) {
            BlockEntity oldEntity = blockEntities.get(key);
            if (oldEntity != null) {
                oldEntity.preRemoveSideEffects(key, old);
                removeBlockEntity(key);
            }
            if (this instanceof ServerLevel server) {
                old.affectNeighborsAfterRemoval(server, key, false);
            }
            if (newBlock instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(key, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            }
        } else if (blockEntities.get(key) != null) {
            blockEntities.get(key).setBlockState(state);
        }
        onBlockStateChange(key, old, state);
        if (oldBlock != newBlock) {
            state.onPlace(this, key, old, false);
        }
        // Only the UPDATE_KNOWN_SHAPE bit is read. Unlike Minecraft, UPDATE_NEIGHBORS sends no
        // neighbour-changed calls, and UPDATE_CLIENTS does not lead to sendBlockUpdated.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && updateDepth < MAX_UPDATE_DEPTH) {
            updateDepth++;
            try {
                for (Direction direction : Direction.values()) {
                    BlockPos neighbor = key.relative(direction);
                    BlockState neighborState = getBlockState(neighbor);
                    if (!neighborState.isAir()) {
                        BlockState updated = neighborState.updateShape(this, this, neighbor, direction.getOpposite(), key, getBlockState(key), random);
                        if (updated != neighborState) {
                            setBlock(neighbor, updated, flags);
                        }
                    }
                }
            } finally {
                updateDepth--;
            }
        }
        return true;
    }

    /** Runs after every block change; the server level keeps its points of interest here. */
    public void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean moved) {
        // Any fluid leaves water behind, and moved is ignored. Minecraft leaves the fluid's own
        // block, so lava stays lava, and adds the moved-by-piston flag.
        return setBlock(pos, getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        return destroyBlock(pos, drop, breaker, MAX_UPDATE_DEPTH);
    }

    /** Breaks the block (leaving its water if it was waterlogged); with drop, its drops fall as items. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        List<ItemStack> drops = drop && this instanceof ServerLevel server
                ? Block.getDrops(state, server, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY) : List.of();
        // The data is always 0 here. Minecraft passes the broken state's id and skips the event
        // for fire.
        levelEvent(2001, pos, 0);
        FluidState fluid = getFluidState(pos);
        // Any fluid leaves water, and recursionLeft goes unused. Minecraft places the fluid's own
        // block and hands the limit on to setBlock.
        boolean removed = setBlock(pos, fluid.isEmpty() ? Blocks.AIR.defaultBlockState() : Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        if (removed) {
            for (ItemStack stack : drops) {
                // Drops appear at the block's centre. Minecraft scatters each by a small random
                // offset and also runs the state's after-break effects, such as dropping
                // experience.
                ItemEntity item = new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
                item.setPickUpDelay(10);
                addFreshEntity(item);
            }
            gameEvent(breaker, GameEvent.BLOCK_DESTROY, pos);
        }
        return removed;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return new LevelChunk(this, ChunkPos.containing(pos));
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos);
    }

    public boolean isPositionEntityTicking(BlockPos pos) {
        return hasChunkAt(pos);
    }

    public int getSeaLevel() {
        // Fixed at 63 in every dimension. In Minecraft it comes from the level's generator
        // settings, which give the nether 32.
        return 63;
    }

    // Block entities

    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity entity = blockEntities.get(pos);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public void setBlockEntity(BlockEntity entity) {
        BlockEntity old = blockEntities.put(entity.getBlockPos(), entity);
        if (old != null && old != entity) {
            old.setRemoved();
        }
        entity.setLevel(this);
        entity.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    public List<BlockEntity> getBlockEntities() {
        return List.copyOf(blockEntities.values());
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    /**
     * One tick of block work on a server level: due scheduled ticks, random ticks (each ticking
     * block has the game's chance of random-tick-speed in 4096), then every block entity's ticker.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlocks(int randomTickSpeed) {
        if (!(this instanceof ServerLevel server)) {
            return;
        }
        List<ScheduledTick> due = scheduledTicks.stream().filter(t -> t.due() <= gameTime).toList();
        scheduledTicks.removeAll(due);
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.getBlock() == tick.block()) {
                state.tick(server, tick.pos(), random);
            }
        }
        for (BlockPos pos : List.copyOf(randomTickers)) {
            BlockState state = getBlockState(pos);
            if (random.nextInt(4096) < randomTickSpeed && state.getBlock() instanceof CropBlock crop) {
                crop.randomTick(state, server, pos, random);
            }
        }
        for (BlockEntity entity : List.copyOf(blockEntities.values())) {
            if (entity.isRemoved()) {
                continue;
            }
            BlockState state = entity.getBlockState();
            if (state.getBlock() instanceof EntityBlock block) {
                BlockEntityTicker ticker = block.getTicker(this, state, entity.getType());
                if (ticker != null) {
                    ticker.tick(this, entity.getBlockPos(), state, entity);
                }
            }
        }
    }

    // Entities

    public boolean addFreshEntity(Entity entity) {
        if (entities.containsKey(entity.getUUID())) {
            return false;
        }
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        entity.onAddedToLevel();
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities.values()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                out.add(entity);
            }
        }
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                out.add(type.cast(entity));
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public List<? extends Player> players() {
        return entities.values().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player player : players()) {
            double d = player.distanceToSqr(x, y, z);
            if (d < best && !player.isRemoved() && (filter == null || filter.test(player))) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, player -> !player.isSpectator());
    }

    /** Client and server share the entity in the stand-in, so the event reaches it directly. */
    public void broadcastEntityEvent(Entity entity, byte event) {
        // The handler runs on this very entity, even on a server. Minecraft's server only sends
        // the event to clients.
        entity.handleEntityEvent(event);
    }

    // Collisions and rays

    /** The collision shapes (in world units) of the blocks the box touches. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        List<VoxelShape> shapes = new ArrayList<>();
        // Only the blocks the box overlaps are scanned, so a fence reaching up into the box from
        // the block below is missed. Minecraft widens the scan by one block each way.
        BlockPos.betweenClosedStream(new BlockPos((int) Math.floor(box.minX), (int) Math.floor(box.minY), (int) Math.floor(box.minZ)),
                new BlockPos((int) Math.floor(box.maxX - 1.0E-7), (int) Math.floor(box.maxY - 1.0E-7), (int) Math.floor(box.maxZ - 1.0E-7))).forEach(pos -> {
            VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos, context);
            if (!shape.isEmpty()) {
                VoxelShape moved = shape.move(pos.getX(), pos.getY(), pos.getZ());
                if (moved.bounds().intersects(box)) {
                    shapes.add(moved);
                }
            }
        });
        return shapes;
    }

    public boolean noBlockCollision(Entity entity, AABB box) {
        return !getBlockCollisions(entity, box).iterator().hasNext();
    }

    public boolean noCollision(Entity entity, AABB box) {
        // Entities with solid shapes, such as boats and shulkers, are not checked here.
        // Minecraft's test counts them too.
        return noBlockCollision(entity, box) && worldBorder.isWithinBounds(box);
    }

    public boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    public boolean containsAnyLiquid(AABB box) {
        return BlockPos.betweenClosedStream(box).anyMatch(pos -> !getFluidState(pos).isEmpty());
    }

    /** The first block face the ray hits (by the context's block and fluid rules), else a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        BlockPos last = null;
        // The ray is sampled every 0.05 blocks, for example 200 steps for a 10-block ray. A block
        // the ray crosses for less than that can be skipped, whereas Minecraft walks every block
        // the ray enters.
        int steps = (int) Math.ceil(length / 0.05);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = steps == 0 ? from : from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point);
            if (pos.equals(last)) {
                continue;
            }
            last = pos;
            BlockState state = getBlockState(pos);
            VoxelShape shape = context.getBlockShape(state, this, pos);
            boolean fluidHit = !context.getFluidShape(getFluidState(pos)).isEmpty();
            if (fluidHit || !shape.isEmpty() && segmentHits(shape.move(pos.getX(), pos.getY(), pos.getZ()).bounds(), from, to)) {
                // The point is the sample, up to 0.05 past the true face, and the face follows the
                // largest axis only: delta (1, 0, 3) gives NORTH even when a block's west face was
                // entered. Minecraft reports the exact point and face.
                return new BlockHitResult(point, faceEntered(delta), pos, false);
            }
        }
        // This direction points along the ray. Minecraft's miss takes the direction from the end
        // back to the start, so the two disagree.
        Vec3 back = delta.lengthSqr() == 0 ? Vec3.ZERO : delta.normalize();
        return BlockHitResult.miss(to, Direction.getApproximateNearest(back.x, back.y, back.z), BlockPos.containing(to));
    }

    private static boolean segmentHits(AABB box, Vec3 from, Vec3 to) {
        double t0 = 0, t1 = 1;
        double[] start = {from.x, from.y, from.z};
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(d[axis]) < 1.0E-9) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) {
                    return false;
                }
            } else {
                double a = (min[axis] - start[axis]) / d[axis];
                double b = (max[axis] - start[axis]) / d[axis];
                t0 = Math.max(t0, Math.min(a, b));
                t1 = Math.min(t1, Math.max(a, b));
                if (t0 > t1) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The face of the block a ray moving along delta came in through. */
    private static Direction faceEntered(Vec3 delta) {
        double ax = Math.abs(delta.x), ay = Math.abs(delta.y), az = Math.abs(delta.z);
        if (ax >= ay && ax >= az) {
            return delta.x > 0 ? Direction.WEST : Direction.EAST;
        }
        if (ay >= az) {
            return delta.y > 0 ? Direction.DOWN : Direction.UP;
        }
        return delta.z > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    // Sky, weather and time

    /** Nothing but air, glass and non-solid blocks above the position. */
    public boolean canSeeSky(BlockPos pos) {
        int top = topOfColumn(pos.getX(), pos.getZ());
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.getX(), pos.getY() + 1, pos.getZ());
        while (cursor.getY() <= top) {
            BlockState state = getBlockState(cursor);
            if (state.blocksMotion() && !state.is(Blocks.GLASS) || !state.getFluidState().isEmpty()) {
                return false;
            }
            cursor.move(0, 1, 0);
        }
        return true;
    }

    public boolean isRaining() {
        return rainLevel > 0.2f;
    }

    public boolean isThundering() {
        // There is no dimension check here. Minecraft answers false for dimensions without sky
        // light or with a ceiling, whatever the thunder level.
        return thunderLevel > 0.9f && isRaining();
    }

    public boolean isRainingAt(BlockPos pos) {
        // There is no biome check. Minecraft also needs the biome to give rain at the spot, so
        // deserts and snowy places answer false there.
        return isRaining() && canSeeSky(pos) && getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        // The value is returned as set, and partialTick is ignored. Minecraft blends it with the
        // previous tick's value and multiplies thunder by the rain level.
        return thunderLevel;
    }

    public void setRainLevel(float level) {
        rainLevel = Math.max(0.0f, Math.min(1.0f, level));
    }

    public void setThunderLevel(float level) {
        thunderLevel = Math.max(0.0f, Math.min(1.0f, level));
    }

    /** Night (day time 13000 to 23000) or a thunderstorm; only the overworld has a sky clock. */
    public boolean isDarkOutside() {
        long time = Math.floorMod(getDayTime(), TICKS_PER_DAY);
        return dimension == OVERWORLD && (time >= 13000 && time < 23000 || isThundering());
    }

    public boolean isBrightOutside() {
        return dimension == OVERWORLD && !isDarkOutside();
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    /** The overworld's day time, which every dimension's clock follows. */
    public long getOverworldClockTime() {
        return getDayTime();
    }

    // Effects with no audience in the stand-in: recorded

    /** The latest sounds, particles and events, oldest first (the last 512). */
    public List<String> recentEffects() {
        return List.copyOf(effects);
    }

    protected void record(String effect) {
        if (effects.size() >= MAX_EFFECTS) {
            effects.removeFirst();
        }
        effects.addLast(gameTime + " " + effect);
    }

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        record("sound " + sound.location() + " " + source.name().toLowerCase(java.util.Locale.ROOT) + " at " + pos.toShortString());
    }

    /** A sound coming from an entity. */
    public void playSound(Entity except, Entity source, SoundEvent sound, SoundSource category, float volume, float pitch) {
        playSound(except, source.blockPosition(), sound, category, volume, pitch);
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, BlockPos.containing(x, y, z), sound, source, volume, pitch);
    }

    public void playSound(Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(except, BlockPos.containing(x, y, z), sound.value(), source, volume, pitch);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        record("particle " + particle.getType() + " at " + BlockPos.containing(x, y, z).toShortString());
    }

    public void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }

    public void levelEvent(Entity source, int type, BlockPos pos, int data) {
        record("level_event " + type + " at " + pos.toShortString() + " data " + data);
    }

    public void gameEvent(Entity source, Holder<GameEvent> event, BlockPos pos) {
        record("game_event " + event.unwrapKey().map(key -> key.identifier().toString()).orElse("?") + " at " + pos.toShortString());
    }

    public void gameEvent(Entity source, Holder<GameEvent> event, Vec3 pos) {
        gameEvent(source, event, BlockPos.containing(pos));
    }

    /** Tells clients about a block change; the stand-in's clients read the level directly. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        record("block_update at " + pos.toShortString() + " " + newState);
    }

    /** Whether the player may change blocks here (no spawn protection in the stand-in). */
    public boolean mayInteract(Player player, BlockPos pos) {
        return worldBorder.isWithinBounds(pos);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.identifier() + "]";
    }
}
