/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

/**
 * A brewable potion: its name and lasting effects. The stand-in has no instant-effect type, so
 * an instant heal (positive) or harm (negative) in half-hearts is kept apart.
 */
public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;
    private final float instantHealth;

    public Potion(String name, float instantHealth, MobEffectInstance... effects) {
        this.name = name;
        this.instantHealth = instantHealth;
        this.effects = List.of(effects);
    }

    public String name() {
        return name;
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }

    public float instantHealth() {
        return instantHealth;
    }
}
