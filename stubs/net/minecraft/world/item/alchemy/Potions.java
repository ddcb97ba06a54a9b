/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class Potions {
    /**
     * Only a few potions are registered, and healing and harming carry a bare health amount rather
     * than the instant health and instant damage effects Minecraft gives them.
     */
    public static final Holder<Potion> WATER = register("water", 0.0F);
    public static final Holder<Potion> HEALING = register("healing", 4.0F);
    public static final Holder<Potion> STRONG_HEALING = register("strong_healing", 8.0F);
    public static final Holder<Potion> HARMING = register("harming", -6.0F);
    public static final Holder<Potion> REGENERATION = register("regeneration", 0.0F, new MobEffectInstance(MobEffects.REGENERATION, 900));
    public static final Holder<Potion> FIRE_RESISTANCE = register("fire_resistance", 0.0F, new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 3600));
    public static final Holder<Potion> WATER_BREATHING = register("water_breathing", 0.0F, new MobEffectInstance(MobEffects.WATER_BREATHING, 3600));
    public static final Holder<Potion> SWIFTNESS = register("swiftness", 0.0F, new MobEffectInstance(MobEffects.SPEED, 3600));
    public static final Holder<Potion> SLOWNESS = register("slowness", 0.0F, new MobEffectInstance(MobEffects.SLOWNESS, 1800));
    public static final Holder<Potion> POISON = register("poison", 0.0F, new MobEffectInstance(MobEffects.POISON, 900));
    public static final Holder<Potion> WEAKNESS = register("weakness", 0.0F, new MobEffectInstance(MobEffects.WEAKNESS, 1800));
    public static final Holder<Potion> INVISIBILITY = register("invisibility", 0.0F, new MobEffectInstance(MobEffects.INVISIBILITY, 3600));

    private Potions() {
    }

    private static Holder<Potion> register(String id, float instantHealth, MobEffectInstance... effects) {
        Potion potion = Registry.register(BuiltInRegistries.POTION, Identifier.withDefaultNamespace(id), new Potion(id, instantHealth, effects));
        return BuiltInRegistries.POTION.wrapAsHolder(potion);
    }
}
