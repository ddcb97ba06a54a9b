/*
 * Places a grave marker that faces a horizontal direction, uses a shape given per block, and needs
 * a sturdy floor. Its Data block entity stores one dead entity as a full save, plus its UUID and
 * name, and a map of the flowers planted around it. setEntity fills the grave, reports it FILLED
 * and lays a corpse on the server. createEntity with remove, or cleanupAfterRevival, empties the
 * grave and reports it EMPTY. setLevel re-reports the grave and re-tracks its flowers whenever the
 * block entity joins a level. The stored entity and the decorations survive saving through
 * saveAdditional and loadAdditional.
 */
package com.calnovel.mca.block;

import com.calnovel.mca.registry.BlocksMCA;
import com.calnovel.mca.server.Corpses;
import com.calnovel.mca.server.GraveFlowers;
import com.calnovel.mca.server.world.data.GraveyardManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A grave marker. Its {@link Data} holds one dead entity (saved whole, so it can be revived) and
 * the flowers mourners planted around it; it reports itself to the level's
 * {@link GraveyardManager} as EMPTY or FILLED.
 */
public class TombstoneBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Supplied by the constructor, so blocks of this one class can have different outlines.
     */
    private final VoxelShape shape;

    public TombstoneBlock(Properties properties, VoxelShape shape) {
        super(properties);
        this.shape = shape;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The top face of the block below must be sturdy; otherwise the grave cannot stay.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Data(pos, state);
    }

    public static class Data extends BlockEntity {
        /**
         * Null means an empty grave. The UUID and name beside it count only while this is set,
         * which is why the getters test entity and not the fields themselves.
         */
        private CompoundTag entity;
        private UUID entityUuid;
        private String entityName;
        /** Flowers planted around the grave, by position, as placed. */
        private final Map<BlockPos, BlockState> decorations = new LinkedHashMap<>();

        public Data(BlockPos pos, BlockState state) {
            super(BlocksMCA.TOMBSTONE_DATA, pos, state);
        }

        public static Optional<Data> of(BlockEntity blockEntity) {
            return blockEntity instanceof Data data ? Optional.of(data) : Optional.empty();
        }

        /** Totem sparkles and sound where an entity was just brought back. */
        public static void playInstantRevivalEffect(ServerLevel level, BlockPos pos) {
            // Spawns 30 totem particles centred one block above the grave's base, spread 0.5, 1.0
            // and 0.5 on the three axes, with speed 0.2.
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 30, 0.5, 1.0, 0.5, 0.2);
            level.playSound(null, pos, SoundEvents.TOTEM_USE, SoundSource.NEUTRAL, 1.0f, 1.0f);
        }

        public boolean hasEntity() {
            return entity != null;
        }

        public boolean storesEntity(UUID uuid) {
            // False for an empty grave, even if an old UUID were still set.
            return entity != null && uuid.equals(entityUuid);
        }

        public Optional<UUID> getStoredEntityUuid() {
            return Optional.ofNullable(entity == null ? null : entityUuid);
        }

        public Optional<String> getEntityName() {
            return Optional.ofNullable(entity == null ? null : entityName);
        }

        /**
         * Buries the entity here: its full save (with its type id) is kept, the graveyard learns
         * the grave is filled, and a corpse is laid under it when the ground allows.
         */
        public void setEntity(Entity dead) {
            // Problems during the save are discarded. saveWithoutId leaves out the type id, so it
            // is added under "id" below; EntityType.create needs that key to know what to rebuild.
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, dead.registryAccess());
            dead.saveWithoutId(output);
            CompoundTag saved = output.buildResult();
            saved.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(dead.getType()).toString());
            entity = saved;
            entityUuid = dead.getUUID();
            entityName = dead.getName().getString();
            setChanged();
            // Runs after the fields are set, so hasEntity is true and the graveyard records
            // FILLED.
            report();
            // Corpses are created only in a server level.
            if (level instanceof ServerLevel) {
                Corpses.create(this);
            }
        }

        /**
         * A new entity from the stored save, in the given level (not added to it). With remove, the
         * grave lets the body go and becomes empty.
         */
        public Optional<Entity> createEntity(ServerLevel world, boolean remove) {
            if (entity == null) {
                return Optional.empty();
            }
            // Reads from a copy, so the new entity never shares the stored tag, and a failed or
            // repeated creation leaves the save intact.
            Optional<Entity> created = EntityType.create(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), entity.copy()),
                    world, new EntitySpawnRequest(EntitySpawnReason.LOAD, false));
            // The grave is emptied only when an entity was actually built; if creation fails, the
            // save stays and a later try is still possible.
            if (remove && created.isPresent()) {
                clearEntity();
            }
            return created;
        }

        /** After a revival the grave is empty again and the flowers still standing around it are cleared. */
        public void cleanupAfterRevival() {
            clearEntity();
            if (level != null) {
                // Loops over a snapshot, so changes to decorations made while blocks are replaced
                // cannot disturb the loop.
                for (Map.Entry<BlockPos, BlockState> decoration : Map.copyOf(decorations).entrySet()) {
                    // Block states are shared instances, so == checks that the very flower placed
                    // is still there; a picked or replaced block is left alone.
                    if (level.getBlockState(decoration.getKey()) == decoration.getValue()) {
                        level.setBlockAndUpdate(decoration.getKey(), Blocks.AIR.defaultBlockState());
                    }
                }
            }
            decorations.clear();
            setChanged();
        }

        private void clearEntity() {
            entity = null;
            entityUuid = null;
            entityName = null;
            setChanged();
            report();
        }

        /** The block at the position is still the flower this grave placed there. */
        public boolean ownsDecoration(BlockPos pos, BlockState state) {
            // Compares with ==, as in cleanupAfterRevival; an unknown position gives null and so
            // false.
            return decorations.get(pos) == state;
        }

        public void recordDecoration(BlockPos pos, BlockState state) {
            // Stored as immutable, since the caller may pass a mutable position that it changes
            // later.
            decorations.put(pos.immutable(), state);
            if (level != null) {
                GraveFlowers.track(level, pos, this);
            }
            setChanged();
        }

        public void forgetDecoration(BlockPos pos) {
            // Marks the block entity changed only when the position was actually recorded.
            if (decorations.remove(pos) != null) {
                setChanged();
            }
        }

        private void report() {
            // Only a server level is reported to, and never by a block entity already removed, so
            // a broken grave is not listed again.
            if (level instanceof ServerLevel world && !isRemoved()) {
                GraveyardManager.get(world).reportTombstone(worldPosition,
                        hasEntity() ? GraveyardManager.TombstoneState.FILLED : GraveyardManager.TombstoneState.EMPTY);
            }
        }

        /** Once in a level the grave reports itself and its flowers are tracked again. */
        @Override
        public void setLevel(Level level) {
            super.setLevel(level);
            report();
            // Each saved flower position is tracked again, because setLevel runs again when the
            // block entity is attached to a level.
            decorations.keySet().forEach(pos -> GraveFlowers.track(level, pos, this));
        }

        @Override
        public void preRemoveSideEffects(BlockPos pos, BlockState state) {
            if (level instanceof ServerLevel world) {
                // Takes the grave out of the graveyard's records when the block is broken or
                // replaced.
                GraveyardManager.get(world).removeTombstone(pos);
            }
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            // Missing keys give null, so data saved from an empty grave loads as empty.
            entity = input.read("Entity", CompoundTag.CODEC).orElse(null);
            entityUuid = input.read("EntityUUID", UUIDUtil.CODEC).orElse(null);
            entityName = input.getStringOr("EntityName", null);
            decorations.clear();
            // The expected form is {List:[{Pos:long, State:state}, ...]}. An entry whose state
            // fails to decode is skipped. A missing Pos becomes 0, which BlockPos.of reads as
            // 0,0,0.
            input.read("Decorations", CompoundTag.CODEC).ifPresent(tag -> {
                for (Tag element : tag.getListOrEmpty("List")) {
                    CompoundTag entry = (CompoundTag) element;
                    entry.read("State", BlockState.CODEC).ifPresent(state -> decorations.put(BlockPos.of(entry.getLongOr("Pos", 0L)), state));
                }
            });
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            // An empty grave writes no entity keys, which loadAdditional reads back as nulls.
            if (entity != null) {
                output.store("Entity", CompoundTag.CODEC, entity);
                output.store("EntityUUID", UUIDUtil.CODEC, entityUuid);
                output.putString("EntityName", entityName);
            }
            ListTag list = new ListTag();
            decorations.forEach((pos, state) -> {
                CompoundTag entry = new CompoundTag();
                entry.putLong("Pos", pos.asLong());
                entry.store("State", BlockState.CODEC, state);
                list.add(entry);
            });
            // The flower list is wrapped in a compound under "List" so it can be stored with the
            // compound codec. The wrapper is written even when no flowers are recorded.
            CompoundTag wrapper = new CompoundTag();
            wrapper.put("List", list);
            output.store("Decorations", CompoundTag.CODEC, wrapper);
        }
    }
}
