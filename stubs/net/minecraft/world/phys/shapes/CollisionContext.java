/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who is colliding; the stand-in's shapes do not depend on it. */
public interface CollisionContext {
    Entity getEntity();

    static CollisionContext of(Entity entity) {
        return () -> entity;
    }

    static CollisionContext empty() {
        return () -> null;
    }
}
