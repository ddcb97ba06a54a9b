/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/** The End portal: to the End's obsidian platform, or from the End back to the overworld spawn. */
public class EndPortalBlock extends Block {
    public static final BlockPos END_SPAWN_POINT = new BlockPos(100, 50, 0);

    public EndPortalBlock(Properties properties) {
        super(properties);
    }

    /** Where an entity stepping into the portal goes; null when the target level is not loaded. */
    public TeleportTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos pos) {
        ResourceKey<Level> target = level.dimension() == Level.END ? Level.OVERWORLD : Level.END;
        ServerLevel destination = level.getServer().getLevel(target);
        if (destination == null) {
            return null;
        }
        if (target == Level.END) {
            createEndPlatform(destination, END_SPAWN_POINT);
            return new TeleportTransition(destination, Vec3.atBottomCenterOf(END_SPAWN_POINT), Vec3.ZERO, 90.0f, entity.getXRot(),
                    TeleportTransition.PLAY_PORTAL_SOUND.then(TeleportTransition.PLACE_PORTAL_TICKET));
        }
        // Every entity lands at the shared spawn; Minecraft sends a player to their own respawn
        // point.
        BlockPos spawn = destination.getSharedSpawnPos();
        return new TeleportTransition(destination, Vec3.atBottomCenterOf(spawn), Vec3.ZERO, entity.getYRot(), entity.getXRot(),
                TeleportTransition.PLAY_PORTAL_SOUND.then(TeleportTransition.PLACE_PORTAL_TICKET));
    }

    /** A 5 by 5 obsidian floor under the point with three free layers above it. */
    public static void createEndPlatform(ServerLevel level, BlockPos center) {
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-2, -1, -2), center.offset(2, 2, 2))) {
            level.setBlockAndUpdate(pos, pos.getY() == center.getY() - 1 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.AIR.defaultBlockState());
        }
    }
}
