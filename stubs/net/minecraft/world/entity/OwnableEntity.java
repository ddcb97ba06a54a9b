/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity;

/** An entity that may have an owner. */
public interface OwnableEntity {
    EntityReference<LivingEntity> getOwnerReference();

    default LivingEntity getOwner() {
        EntityReference<LivingEntity> ref = getOwnerReference();
        return ref == null || !(this instanceof Entity self) ? null : ref.getEntity(self.level(), LivingEntity.class);
    }
}
