/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/** Every attribute an entity has, each made at its default when first asked for. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute));
    }

    /** Every attribute is there at its default; an entity has them all. */
    public boolean hasAttribute(Holder<Attribute> attribute) {
        // True here for any holder; Minecraft checks the entity's attributes.
        return attribute != null;
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }
}
