/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/** A Nether portal: links the overworld and the Nether at one eighth of the distance. */
public class NetherPortalBlock extends Block {
    public NetherPortalBlock(Properties properties) {
        super(properties);
    }

    /** The portal on the other side: the nearest one within 16 blocks of the scaled position, or a new small one there. */
    public TeleportTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos pos) {
        ResourceKey<Level> target = level.dimension() == Level.NETHER ? Level.OVERWORLD : Level.NETHER;
        ServerLevel destination = level.getServer().getLevel(target);
        if (destination == null) {
            return null;
        }
        double scale = target == Level.NETHER ? 1.0 / 8.0 : 8.0;
        int y = Math.max(destination.getMinY() + 1, Math.min(destination.getMaxY() - 3, pos.getY()));
        BlockPos exit = BlockPos.containing(pos.getX() * scale, y, pos.getZ() * scale);
        BlockPos found = null;
        double best = Double.MAX_VALUE;
        // This searches 16 blocks in either world; Minecraft searches 128 in the overworld and 16
        // in the Nether.
        for (BlockPos candidate : BlockPos.betweenClosed(exit.offset(-16, -16, -16), exit.offset(16, 16, 16))) {
            if (destination.getBlockState(candidate).is(this) && candidate.distSqr(exit) < best) {
                best = candidate.distSqr(exit);
                found = candidate.immutable();
            }
        }
        if (found == null) {
            found = createPortal(destination, exit);
        }
        return new TeleportTransition(destination, Vec3.atBottomCenterOf(found), entity.getDeltaMovement(), entity.getYRot(), entity.getXRot(),
                TeleportTransition.PLAY_PORTAL_SOUND.then(TeleportTransition.PLACE_PORTAL_TICKET));
    }

    /** A one-wide, two-high portal in an obsidian frame, standing on the point. */
    private BlockPos createPortal(ServerLevel level, BlockPos bottom) {
        for (BlockPos pos : BlockPos.betweenClosed(bottom.offset(-1, -1, 0), bottom.offset(1, 2, 0))) {
            boolean inside = pos.getX() == bottom.getX() && pos.getY() >= bottom.getY() && pos.getY() <= bottom.getY() + 1;
            level.setBlock(pos, inside ? defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState(), 2 | Block.UPDATE_KNOWN_SHAPE);
        }
        return bottom;
    }
}
