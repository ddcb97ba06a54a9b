/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final Set<TagKey<Fluid>> tags;

    public Fluid(Set<TagKey<Fluid>> tags) {
        this.tags = tags;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    public FluidState defaultFluidState() {
        // Even EMPTY gets 8; Minecraft gives 0.
        return new FluidState(this, 8);
    }
}
