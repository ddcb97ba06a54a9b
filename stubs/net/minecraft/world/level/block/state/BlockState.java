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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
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

    public boolean isAir() {
        return owner == Blocks.AIR || owner == Blocks.CAVE_AIR;
    }

    public FluidState getFluidState() {
        if (hasProperty(BlockStateProperties.WATERLOGGED) && getValue(BlockStateProperties.WATERLOGGED)) {
            return Fluids.WATER.defaultFluidState();
        }
        return owner.properties().fluid == Fluids.EMPTY ? FluidState.EMPTY : owner.properties().fluid.defaultFluidState();
    }

    public boolean isSolid() {
        return owner.properties().hasCollision && !isAir();
    }

    public boolean blocksMotion() {
        return isSolid();
    }

    public boolean canBeReplaced() {
        return owner.properties().replaceable || isAir();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return isSolid() ? Shapes.block() : Shapes.empty();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return isAir() ? Shapes.empty() : Shapes.block();
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return isSolid();
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return isSolid();
    }

    public boolean isSolidRender() {
        return isSolid();
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.properties().destroyTime;
    }

    public int getLightEmission() {
        return owner.properties().lightEmission;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.BLOCK.getKey(owner) + (getValues().isEmpty() ? "" : getValues().toString());
    }
}
