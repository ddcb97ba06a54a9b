/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** A lightning strike: on its first tick everything alive within 3 blocks is struck; then it fades. */
public class LightningBolt extends Entity {
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // Unlike Minecraft's bolt, this one sets no fire.
        if (tickCount == 1) {
            server.getEntities(this, getBoundingBox().inflate(3.0), Entity::isAlive).forEach(entity -> entity.thunderHit(server, this));
        } else if (tickCount > 2) {
            discard();
        }
    }
}
