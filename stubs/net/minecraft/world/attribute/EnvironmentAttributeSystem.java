/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.attribute;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Reads environment attributes of one level; also gives the level's day time, which schedules follow. */
public final class EnvironmentAttributeSystem {
    private final Level level;

    public EnvironmentAttributeSystem(Level level) {
        this.level = level;
    }

    public <T> T getValue(EnvironmentAttribute<T> attribute, Vec3 pos) {
        return attribute.resolve(level, pos);
    }

    public <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) {
        return attribute.resolve(level, Vec3.atCenterOf(pos));
    }

    public <T> T getDimensionValue(EnvironmentAttribute<T> attribute) {
        return attribute.resolve(level, Vec3.ZERO);
    }

    public long dayTime() {
        return level.getDayTime();
    }
}
