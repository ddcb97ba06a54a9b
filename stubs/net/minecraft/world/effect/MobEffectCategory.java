/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
