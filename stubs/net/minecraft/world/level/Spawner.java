/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

/** A block entity that spawns mobs of a kind that a spawn egg can change. */
public interface Spawner {
    void setEntityId(EntityType<?> type, RandomSource random);
}
