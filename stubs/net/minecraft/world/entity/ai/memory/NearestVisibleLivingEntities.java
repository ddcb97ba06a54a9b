/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.memory;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.world.entity.LivingEntity;

/**
 * Every listed entity counts as visible here, unlike Minecraft, whose queries also test the body's
 * line of sight.
 */
public class NearestVisibleLivingEntities {
    private final List<LivingEntity> nearby;

    public NearestVisibleLivingEntities(List<LivingEntity> nearbyByDistance) {
        this.nearby = nearbyByDistance;
    }

    public static NearestVisibleLivingEntities empty() {
        return new NearestVisibleLivingEntities(List.of());
    }

    public Optional<LivingEntity> findClosest(Predicate<LivingEntity> filter) {
        return nearby.stream().filter(filter).findFirst();
    }

    public Iterable<LivingEntity> findAll(Predicate<LivingEntity> filter) {
        return nearby.stream().filter(filter).toList();
    }

    public Stream<LivingEntity> find(Predicate<LivingEntity> filter) {
        return nearby.stream().filter(filter);
    }

    public boolean contains(LivingEntity entity) {
        return nearby.contains(entity);
    }

    public boolean contains(Predicate<LivingEntity> filter) {
        return nearby.stream().anyMatch(filter);
    }
}
