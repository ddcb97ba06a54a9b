/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** A parsed selector: which entities of the source's level it picks. */
public class EntitySelector {
    public enum Kind { ALL_ENTITIES, ALL_PLAYERS, NEAREST_PLAYER, SELF }

    private final Kind kind;
    private final Predicate<Entity> predicate;

    public EntitySelector(Kind kind, Predicate<Entity> predicate) {
        this.kind = kind;
        this.predicate = predicate;
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) {
        List<Entity> found = new ArrayList<>();
        switch (kind) {
            case SELF -> {
                if (source.getEntity() != null && predicate.test(source.getEntity())) {
                    found.add(source.getEntity());
                }
            }
            case ALL_ENTITIES -> source.getLevel().getAllEntities().forEach(e -> {
                if (e.isAlive() && predicate.test(e)) {
                    found.add(e);
                }
            });
            default -> {
                for (ServerPlayer player : source.getLevel().players()) {
                    if (predicate.test(player)) {
                        found.add(player);
                    }
                }
                if (kind == Kind.NEAREST_PLAYER && !found.isEmpty()) {
                    Entity nearest = found.stream().min(Comparator.comparingDouble(e -> e.position().distanceToSqr(source.getPosition()))).orElseThrow();
                    return List.of(nearest);
                }
            }
        }
        return found;
    }
}
