/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity causing;
    private final Entity direct;

    public DamageSource(ResourceKey<DamageType> type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public DamageSource(ResourceKey<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null);
    }

    public Entity getEntity() {
        return causing;
    }

    public Entity getDirectEntity() {
        return direct;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    public boolean is(TagKey<DamageType> tag) {
        return DamageTypeTags.contains(tag, type);
    }

    public ResourceKey<DamageType> typeKey() {
        return type;
    }

    public Vec3 getSourcePosition() {
        return direct == null ? null : direct.position();
    }

    /**
     * Gives the key's path here; in Minecraft it is the damage type's own msgId, which can differ
     * from the path.
     */
    public String getMsgId() {
        return type.identifier().getPath();
    }
}
