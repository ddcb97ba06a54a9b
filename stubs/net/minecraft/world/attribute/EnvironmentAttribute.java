/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.attribute;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A property of the environment at a place (water evaporating, ...), worked out from the level. */
public final class EnvironmentAttribute<T> {
    private final String name;
    private final BiFunction<Level, Vec3, T> resolver;

    EnvironmentAttribute(String name, BiFunction<Level, Vec3, T> resolver) {
        this.name = name;
        this.resolver = resolver;
    }

    T resolve(Level level, Vec3 pos) {
        return resolver.apply(level, pos);
    }

    @Override
    public String toString() {
        return name;
    }
}
