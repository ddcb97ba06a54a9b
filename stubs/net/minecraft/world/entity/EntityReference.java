/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** A reference to an entity by UUID, keeping the entity itself while it is known. */
public final class EntityReference<T extends Entity> {
    private final UUID uuid;
    private T entity;

    private EntityReference(UUID uuid, T entity) {
        this.uuid = uuid;
        this.entity = entity;
    }

    public static <T extends Entity> EntityReference<T> of(UUID uuid) {
        return new EntityReference<>(uuid, null);
    }

    public static <T extends Entity> EntityReference<T> of(T entity) {
        return new EntityReference<>(entity.getUUID(), entity);
    }

    public UUID getUUID() {
        return uuid;
    }

    public boolean matches(Entity other) {
        return other != null && uuid.equals(other.getUUID());
    }

    /** The live entity: the kept one while it is in the world, else looked up by UUID on the server. */
    @SuppressWarnings("unchecked")
    public T getEntity(Level level, Class<? super T> type) {
        if (entity != null && !entity.isRemoved()) {
            return entity;
        }
        if (level instanceof ServerLevel server && type.isInstance(server.getEntity(uuid))) {
            entity = (T) server.getEntity(uuid);
            return entity;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityReference<?> other && uuid.equals(other.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uuid);
    }
}
