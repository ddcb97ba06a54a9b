/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.core.particles;

import net.minecraft.world.item.Item;

/** Item crumbs: the particle type and the item shown. */
public record ItemParticleOption(ParticleType<ItemParticleOption> type, Item item) implements ParticleOptions {
    @Override
    public ParticleType<ItemParticleOption> getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + "(" + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item) + ")";
    }
}
