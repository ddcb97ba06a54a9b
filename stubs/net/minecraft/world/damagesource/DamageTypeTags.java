/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Damage type tags as plain sets. */
public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_FIRE = create("is_fire");
    public static final TagKey<DamageType> IS_PROJECTILE = create("is_projectile");
    public static final TagKey<DamageType> IS_EXPLOSION = create("is_explosion");
    public static final TagKey<DamageType> IS_FALL = create("is_fall");
    public static final TagKey<DamageType> IS_DROWNING = create("is_drowning");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");

    /**
     * Fixed sets covering only the types defined in DamageTypes here; Minecraft loads these tags
     * from data packs with more members, such as fireball in is_fire.
     */
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> MEMBERS = Map.of(
            IS_FIRE, Set.of(DamageTypes.IN_FIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA),
            IS_PROJECTILE, Set.of(DamageTypes.ARROW, DamageTypes.TRIDENT, DamageTypes.MOB_PROJECTILE, DamageTypes.WITHER_SKULL),
            IS_EXPLOSION, Set.of(DamageTypes.EXPLOSION, DamageTypes.PLAYER_EXPLOSION),
            IS_FALL, Set.of(DamageTypes.FALL),
            IS_DROWNING, Set.of(DamageTypes.DROWN),
            BYPASSES_INVULNERABILITY, Set.of(DamageTypes.GENERIC_KILL));

    private DamageTypeTags() {
    }

    private static TagKey<DamageType> create(String id) {
        return TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(id));
    }

    static boolean contains(TagKey<DamageType> tag, ResourceKey<DamageType> type) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(type);
    }
}
