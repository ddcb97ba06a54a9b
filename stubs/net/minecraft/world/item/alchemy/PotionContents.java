/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The potion an item holds (saved as the potion id). */
public record PotionContents(Optional<Holder<Potion>> potion) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty());
    public static final Codec<PotionContents> CODEC = Codec.of(
            contents -> StringTag.valueOf(contents.potion().map(p -> BuiltInRegistries.POTION.getKey(p.value()).toString()).orElse("")),
            tag -> {
                String id = ((StringTag) tag).value();
                // The potions register when their class loads.
                Potions.WATER.value();
                return id.isEmpty() ? EMPTY : new PotionContents(BuiltInRegistries.POTION.get(Identifier.parse(id)).map(ref -> (Holder<Potion>) ref));
            });

    public PotionContents(Holder<Potion> potion) {
        this(Optional.ofNullable(potion));
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && potion.get().value() == other.value();
    }

    /**
     * Lists only the potion's own effects, as new copies; Minecraft's version also adds the item's
     * custom effects, which this stub does not hold.
     */
    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(p -> p.value().getEffects().forEach(e -> all.add(new MobEffectInstance(e.getEffect(), e.getDuration(), e.getAmplifier()))));
        return all;
    }

    /** Gives the entity the potion's effects, durations scaled, and its instant heal or harm. */
    public void applyToLivingEntity(LivingEntity entity, float durationScale) {
        if (potion.isEmpty()) return;
        Potion value = potion.get().value();
        for (MobEffectInstance effect : value.getEffects()) {
            entity.addEffect(new MobEffectInstance(effect.getEffect(), Math.max(1, (int) (effect.getDuration() * durationScale)), effect.getAmplifier()));
        }
        // Instant healing or harm comes from the stub potion's instantHealth amount, with no
        // undead case, unlike Minecraft, where instant health harms undead.
        float instant = value.instantHealth() * durationScale;
        if (instant > 0) {
            entity.heal(instant);
        } else if (instant < 0 && entity.level() instanceof ServerLevel level) {
            entity.hurtServer(level, level.damageSources().magic(), -instant);
        }
    }
}
