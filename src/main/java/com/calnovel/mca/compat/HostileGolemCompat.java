/*
 * Decides whether an entity counts as a hostile golem, and only when SickenedCompat reports
 * enabled and the entity is an IronGolem. It checks the entity type id first, then the
 * "sickened_mob" tag, then, if the multigolem mod is loaded, asks MultiGolem reflectively for the
 * golem's variant and treats an enum named ZOMBIE as hostile. Variant answers are cached per
 * entity in a weak map, and one reflection failure turns off variant lookups from then on.
 */
package com.calnovel.mca.compat;

import com.calnovel.mca.MCA;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.golem.IronGolem;

public final class HostileGolemCompat {
    private HostileGolemCompat() {}

    /**
     * MultiGolem variant results, cached per entity for 20 ticks.
     */
    private static final Map<Entity, Cached> VARIANTS = new WeakHashMap<>();
    /**
     * Resolved lazily on the first variant lookup and reused afterwards.
     */
    private static Method variantGetter;
    private static boolean unavailable;

    public static boolean hostileType(String id) {
        // Known hostile golem entity ids.
        return id.equals("sickmob:sickened_iron_golem") || id.equals("minecraft:zombie_golem")
                || id.equals("minecraft:zombie_goelm") || id.equals("multigolem:zombie_golem");
    }

    public static boolean hostile(Entity entity) {
        if (!SickenedCompat.enabled() || !(entity instanceof IronGolem))
            return false;
        if (hostileType(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString())) {
            return true;
        }
        // Golems carrying the Sickened mob tag are hostile too.
        if (SickenedCompat.enabled() && entity.entityTags().contains("sickened_mob"))
            return true;
        if (!MCA.platformHelper.isModLoaded("multigolem") || unavailable)
            return false;

        Cached cached = VARIANTS.get(entity);
        // A result stored at tickCount 100 has until 120, so it is reused on ticks 100 to 119 and
        // looked up again from tick 120.
        if (cached != null && entity.tickCount < cached.until())
            return cached.zombie();

        boolean zombie = false;
        try {
            if (variantGetter == null) {
                // Looked up reflectively once; MultiGolem is optional.
                variantGetter = Class.forName("dev.charles.multigolem.attachment.GolemVariantAttachment")
                        .getMethod("get", Entity.class);
            }
            Object variant = variantGetter.invoke(null, entity);
            zombie = variant instanceof Enum<?> value && value.name().equals("ZOMBIE");
        } catch (ReflectiveOperationException | LinkageError e) {
            unavailable = true; // stops further MultiGolem variant lookups
        }
        // Failed lookups are cached too, as not hostile.
        VARIANTS.put(entity, new Cached(entity.tickCount + 20, zombie));
        return zombie;
    }

    private record Cached(int until, boolean zombie) {}
}
