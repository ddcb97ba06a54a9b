/* Stand-in of the multigolem mod (not part of the mod): only what the mod reaches of it. */
package dev.charles.multigolem.attachment;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

/** The variant a golem was built as, attached to the entity. */
public final class GolemVariantAttachment {
    public enum Variant { IRON, ZOMBIE }

    private static final Map<Entity, Variant> VARIANTS = new WeakHashMap<>();

    private GolemVariantAttachment() {
    }

    public static Variant get(Entity entity) {
        return VARIANTS.getOrDefault(entity, Variant.IRON);
    }

    public static void set(Entity entity, Variant variant) {
        VARIANTS.put(entity, variant);
    }
}
