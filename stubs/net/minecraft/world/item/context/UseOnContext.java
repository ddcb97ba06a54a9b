/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A click with an item on a block face. */
public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final Level level;
    private final BlockPos clickedPos;
    private final Direction face;

    public UseOnContext(Level level, Player player, InteractionHand hand, BlockPos clickedPos, Direction face) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.clickedPos = clickedPos;
        this.face = face;
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack getItemInHand() {
        return player == null ? ItemStack.EMPTY : player.getItemInHand(hand);
    }

    public BlockPos getClickedPos() {
        return clickedPos;
    }

    public Direction getClickedFace() {
        return face;
    }

    public Vec3 getClickLocation() {
        // Always the centre of the clicked face, e.g. the top of block (0,64,0) gives
        // (0.5,65,0.5); Minecraft returns the exact point the click hit.
        return Vec3.atCenterOf(clickedPos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
    }
}
