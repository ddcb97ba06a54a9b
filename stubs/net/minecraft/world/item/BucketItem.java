/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** A bucket of a fluid (or the empty bucket): places its fluid as a source, or picks a source up. */
public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getContent() {
        return content;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlockHitResult hit = getPlayerPOVHitResult(level, player, content == Fluids.EMPTY ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) {
            return InteractionResult.PASS;
        }
        BlockPos pos = hit.getBlockPos();
        if (content == Fluids.EMPTY) {
            BlockState state = level.getBlockState(pos);
            // Only water and lava blocks fill the bucket here, whereas Minecraft picks up from any
            // BucketPickup block, such as a waterlogged block or powder snow.
            Item filled = state.is(Blocks.WATER) ? Items.WATER_BUCKET : state.is(Blocks.LAVA) ? Items.LAVA_BUCKET : null;
            if (filled == null) return InteractionResult.FAIL;
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 11);
            stack.consume(1, player);
            player.getInventory().placeItemBackInInventory(new ItemStack(filled));
            return InteractionResult.SUCCESS;
        }
        BlockPos target = level.getBlockState(pos).canBeReplaced() ? pos : pos.relative(hit.getDirection());
        if (!emptyContents(player, level, target, hit)) {
            return InteractionResult.FAIL;
        }
        if (!player.getAbilities().instabuild) {
            player.setItemInHand(hand, new ItemStack(Items.BUCKET));
        }
        return InteractionResult.SUCCESS;
    }

    /** Places the fluid's source block at the position if it is replaceable; true when placed. */
    public boolean emptyContents(LivingEntity user, Level level, BlockPos pos, BlockHitResult hit) {
        if (content == Fluids.EMPTY) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        if (!state.isAir() && !state.canBeReplaced()) {
            return hit != null && emptyContents(user, level, hit.getBlockPos().relative(hit.getDirection()), null);
        }
        BlockState fluid = content == Fluids.LAVA ? Blocks.LAVA.defaultBlockState() : Blocks.WATER.defaultBlockState();
        // Minecraft also waterlogs blocks that can hold liquid and boils water away in ultra-warm
        // dimensions, while this stub only sets the source block.
        return level.setBlock(pos, fluid, 11);
    }
}
