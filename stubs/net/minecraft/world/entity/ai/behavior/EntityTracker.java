/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class EntityTracker implements PositionTracker {
    private final Entity entity;
    private final boolean trackEyeHeight;

    public EntityTracker(Entity entity, boolean trackEyeHeight) {
        this.entity = entity;
        this.trackEyeHeight = trackEyeHeight;
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public Vec3 currentPosition() {
        return trackEyeHeight ? entity.position().add(0, entity.getEyeHeight(), 0) : entity.position();
    }

    @Override
    public BlockPos currentBlockPosition() {
        return entity.blockPosition();
    }

    @Override
    public boolean isVisibleBy(LivingEntity viewer) {
        // The viewer is ignored, unlike Minecraft, which also needs the entity in the viewer's
        // visible-entities memory.
        return entity.isAlive();
    }
}
