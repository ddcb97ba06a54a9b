/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/** Where a teleport goes (level, position, motion, facing) and what runs after it. */
public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot, boolean missingRespawnBlock, PostTeleportTransition postTeleportTransition) {
    public static final PostTeleportTransition DO_NOTHING = entity -> {
    };
    public static final PostTeleportTransition PLAY_PORTAL_SOUND = entity -> {
        if (entity.level() instanceof ServerLevel level) {
            // Minecraft only sends the travelling player a portal sound; here any entity plays it
            // to everyone near.
            level.playSound(null, entity.blockPosition(), SoundEvents.PORTAL_TRAVEL, SoundSource.AMBIENT, 0.25f, 1.0f);
        }
    };
    public static final PostTeleportTransition PLACE_PORTAL_TICKET = entity -> {
        if (entity.level() instanceof ServerLevel level) {
            level.getChunkSource().addTicketWithRadius(TicketType.PORTAL, ChunkPos.containing(entity.blockPosition()), 3);
        }
    };

    public TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot, PostTeleportTransition postTeleportTransition) {
        this(newLevel, position, deltaMovement, yRot, xRot, false, postTeleportTransition);
    }

    /** What runs on the entity once it arrived. */
    @FunctionalInterface
    public interface PostTeleportTransition {
        void onTransition(Entity entity);

        default PostTeleportTransition then(PostTeleportTransition next) {
            return entity -> {
                onTransition(entity);
                next.onTransition(entity);
            };
        }
    }
}
