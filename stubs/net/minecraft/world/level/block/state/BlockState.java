/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    /** A state as its block id and property values: {Name, Properties}. */
    public static final com.mojang.serialization.Codec<BlockState> CODEC = com.mojang.serialization.Codec.of(state -> {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            net.minecraft.nbt.CompoundTag properties = new net.minecraft.nbt.CompoundTag();
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), name(property, value)));
            tag.put("Properties", properties);
        }
        return tag;
    }, t -> {
        net.minecraft.nbt.CompoundTag tag = (net.minecraft.nbt.CompoundTag) t;
        Block block = BuiltInRegistries.BLOCK.getValue(net.minecraft.resources.Identifier.parse(tag.getStringOr("Name", "minecraft:air")));
        BlockState state = block.defaultBlockState();
        net.minecraft.nbt.CompoundTag properties = tag.getCompoundOrEmpty("Properties");
        for (Property<?> property : block.getStateDefinition().getProperties()) {
            state = withValue(state, property, properties.getStringOr(property.getName(), ""));
        }
        return state;
    });

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        return property.getValue(text).map(value -> state.setValue(property, value)).orElse(state);
    }

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        super(block, values);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block other) {
        return owner == other;
    }

    public boolean is(TagKey<Block> tag) {
        return net.minecraft.tags.BlockTags.contains(tag, owner);
    }

    /**
     * Only AIR and CAVE_AIR count as air here, while in Minecraft void air is air too.
     */
    public boolean isAir() {
        return owner == Blocks.AIR || owner == Blocks.CAVE_AIR;
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    /** An open door, fence gate or trapdoor lets entities through. */
    public boolean isSolid() {
        return owner.properties().hasCollision && !isAir() && owner.properties().fluid == Fluids.EMPTY && !openPassage();
    }

    private boolean openPassage() {
        return hasProperty(BlockStateProperties.OPEN) && getValue(BlockStateProperties.OPEN);
    }

    public boolean blocksMotion() {
        return isSolid();
    }

    public boolean canBeReplaced() {
        return owner.properties().replaceable || isAir();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        // Any state whose OPEN value is true collides with nothing in this stub; in Minecraft an
        // open door or trapdoor keeps its thin panel collision shape, and only an open fence gate
        // collides with nothing.
        return openPassage() ? Shapes.empty() : owner.getCollisionShape(this, level, pos, context);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return owner.updateShape(this, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
        owner.affectNeighborsAfterRemoval(this, level, pos, movedByPiston);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity) {
        owner.entityInside(this, level, pos, entity);
    }

    public boolean requiresCorrectToolForDrops() {
        return owner.properties().requiresCorrectToolForDrops;
    }

    public boolean hasBlockEntity() {
        return owner instanceof net.minecraft.world.level.block.EntityBlock;
    }

    public SoundType getSoundType() {
        return owner.getSoundType(this);
    }

    /**
     * Only the bounds of the collision shape are compared with a full block, so a stair counts as
     * full here, unlike in Minecraft, which compares the shape itself.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        VoxelShape shape = getCollisionShape(level, pos);
        return !shape.isEmpty() && shape.bounds().equals(Shapes.block().bounds());
    }

    /** Whether the collision shape covers the whole face. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        VoxelShape shape = getCollisionShape(level, pos);
        if (shape.isEmpty()) {
            return false;
        }
        // Only the bounding box of the collision shape is tested, so a bottom stair reports a
        // sturdy top face here; Minecraft tests the block's support shape, and there that face is
        // not full.
        net.minecraft.world.phys.AABB b = shape.bounds();
        boolean x = b.minX <= 0 && b.maxX >= 1, y = b.minY <= 0 && b.maxY >= 1, z = b.minZ <= 0 && b.maxZ >= 1;
        return switch (face) {
            case UP -> b.maxY >= 1 && x && z;
            case DOWN -> b.minY <= 0 && x && z;
            case NORTH -> b.minZ <= 0 && x && y;
            case SOUTH -> b.maxZ >= 1 && x && y;
            case WEST -> b.minX <= 0 && y && z;
            case EAST -> b.maxX >= 1 && y && z;
        };
    }

    /**
     * This is the same test as isSolid, so glass and leaves count here; in Minecraft only a state
     * that can occlude and has a full occlusion shape does.
     */
    public boolean isSolidRender() {
        return isSolid();
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.properties().destroyTime;
    }

    /**
     * The value is the same for every state of the block, taken once when its properties were
     * built; in Minecraft it can differ by state, as a lit furnace does from an unlit one.
     */
    public int getLightEmission() {
        return owner.properties().lightEmission;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.BLOCK.getKey(owner) + (getValues().isEmpty() ? "" : getValues().toString());
    }

}
