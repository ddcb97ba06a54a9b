/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * What a block does; the level calls these hooks (shape updates from neighbours, survival,
 * scheduled ticks, placing and removal, use) and the block states forward to them.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** The state after a neighbour changed; by default it stays, or breaks when it cannot survive. */
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return state;
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** A scheduled tick (see {@link ScheduledTickAccess}). */
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /** After the block was replaced by another one. */
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.isAir() ? Shapes.empty() : Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }

    /** The fluid the block holds: a liquid's own; a block that can be waterlogged answers for its water itself. */
    protected FluidState getFluidState(BlockState state) {
        return properties.fluid == Fluids.EMPTY ? FluidState.EMPTY : properties.fluid.defaultFluidState();
    }

    /** What breaking the block gives: by default its own item (if any), when the tool may harvest it. */
    protected List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, ItemStack tool) {
        // Vanilla takes drops from the block's loot table, so enchantments and special drops count
        // there; here only the block's own item.
        net.minecraft.world.item.Item item = ((net.minecraft.world.level.block.Block) this).asItem();
        if (item == net.minecraft.world.item.Items.AIR || properties.requiresCorrectToolForDrops && (tool == null || !tool.isCorrectToolForDrops(state))) {
            return List.of();
        }
        return List.of(new ItemStack(item));
    }

    public static class Properties {
        boolean hasCollision = true;
        boolean replaceable;
        float destroyTime = 1.0f;
        float explosionResistance = 1.0f;
        Fluid fluid = Fluids.EMPTY;
        int lightEmission;
        boolean requiresCorrectToolForDrops;
        SoundType soundType = SoundType.STONE;

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollision() {
            hasCollision = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties strength(float destroy, float resistance) {
            destroyTime = destroy;
            explosionResistance = resistance;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0f);
        }

        public Properties lightLevel(java.util.function.ToIntFunction<BlockState> light) {
            // Unlike vanilla, which keeps the function and asks it per state, this asks once with
            // a null state.
            lightEmission = light.applyAsInt(null);
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties sound(SoundType sound) {
            soundType = sound;
            return this;
        }

        public Properties noOcclusion() {
            // Vanilla marks the block as not occluding; this stub ignores the call.
            return this;
        }

        /** A liquid: no collision, replaceable, holding the fluid. */
        public Properties liquid(Fluid liquid) {
            fluid = liquid;
            return noCollision().replaceable().strength(100.0f);
        }

        public float explosionResistance() {
            return explosionResistance;
        }

        public SoundType soundType() {
            return soundType;
        }

        public boolean hasCollision() {
            return hasCollision;
        }
    }
}
