/*
 * Every fifth tick on the server, a villager's previous coil swap is undone. Then the best-scoring
 * coil from its inventory is put in the opposing hand, with short potion effects to match. Scores
 * are regeneration 5 when hurt, fusion 4 when moving or falling, gravity 3 when falling or moving
 * into a wall, and speed 2 when moving. `HELD` carries each swap to the next pass, and effect
 * strengths come from the coil mod's config when it can be read reflectively.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.ItemStack;

/** Optional Power Coils support: villagers hold and use coils from their inventory. */
public final class PowerCoilCompatibility {
    /**
     * Holds the coil put in the opposing hand, the item it replaced, and the inventory slot where
     * that item waits meanwhile, so each stack is in one place only.
     */
    private record Held(ItemStack coil, ItemStack previous, int slot) {}
    /**
     * Weak keys, one record per villager, cleared at the start of every pass.
     */
    private static final Map<VillagerEntityMCA, Held> HELD = new WeakHashMap<>();

    private PowerCoilCompatibility() {}

    /**
     * Returns the item's id path only for the pcoil namespace, otherwise a value no coil case
     * matches.
     */
    private static String kind(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.getNamespace().equals("pcoil") ? id.getPath() : "";
    }

    /**
     * Tries each of two config class locations, reading a static field by name and calling its
     * `get()`. If both fail, or the value is not a Number, the fallback is returned.
     */
    private static double setting(String name, double fallback) {
        for (String prefix : List.of("com.calnovel.pcoil.configuration.",
                "com.calnovel.pcoil.shared.configuration.")) {
            try {
                Object value = Class.forName(prefix + "PowerCoilsServerConfigConfiguration")
                        .getField(name).get(null);
                return ((Number) value.getClass().getMethod("get").invoke(value)).doubleValue();
            } catch (ReflectiveOperationException | ClassCastException ignored) {
            }
        }
        return fallback;
    }

    public static void tick(VillagerEntityMCA person) {
        // Only the server acts, on ticks that are multiples of 5.
        if (person.level().isClientSide() || person.tickCount % 5 != 0) return;
        // The held coil goes back to its slot, and the replaced item back to the hand, before the
        // choice; if either was moved meanwhile, both stay where they are.
        Held old = HELD.remove(person);
        // Checked by identity, so the swap is undone only when the very same stacks are still in
        // place.
        if (old != null && person.getItemBySlot(person.getOpposingSlot()) == old.coil()
                && person.getInventory().getItem(old.slot()) == old.previous()) {
            person.getInventory().setItem(old.slot(), old.coil());
            person.setItemSlot(person.getOpposingSlot(), old.previous());
        }
        boolean moving = person.isSprinting() || person.getNavigation().isInProgress()
                || person.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET);
        // Falling means airborne, dropping faster than 0.15 per tick, and not in water.
        boolean falling = !person.onGround() && person.getDeltaMovement().y < -0.15
                && !person.isInWater();
        ItemStack chosen = ItemStack.EMPTY; int best = 0, chosenSlot = -1;
        // No coil is chosen while sleeping, kidnapped, dead or blocking, or while the opposing
        // hand holds a death-protection item.
        if (!person.isSleeping() && !person.isKidnapped() && person.isAlive()
                && !person.getItemBySlot(person.getOpposingSlot()).has(DataComponents.DEATH_PROTECTION)
                && !person.isBlocking()) {
            for (int slot = 0; slot < person.getInventory().getContainerSize(); ++slot) {
                ItemStack stack = person.getInventory().getItem(slot);
                int score = switch (kind(stack)) {
                    case "regeneration_coil" -> person.getHealth() < person.getMaxHealth() ? 5 : 0;
                    case "fusion_coil" -> moving || falling ? 4 : 0;
                    case "gravity_coil", "snowy_gravity_coil" -> falling
                            || person.horizontalCollision && moving ? 3 : 0;
                    case "speed_coil" -> moving ? 2 : 0;
                    default -> 0;
                };
                // Strict `>` means the first slot wins a tie and a score of 0 is never chosen.
                if (score > best) { best = score; chosen = stack; chosenSlot = slot; }
            }
        }
        if (chosen.isEmpty()) return;
        // The coil and the hand's item change places.
        ItemStack previous = person.getItemBySlot(person.getOpposingSlot());
        // The replaced hand item takes the coil's slot until the next pass.
        person.getInventory().setItem(chosenSlot, previous);
        HELD.put(person, new Held(chosen, previous, chosenSlot));
        person.setItemSlot(person.getOpposingSlot(), chosen);
        String kind = kind(chosen);
        if (kind.equals("speed_coil") || kind.equals("fusion_coil")) {
            String config = kind.equals("fusion_coil") ? "FUSION_COIL_SPEED" : "SPEED_COIL_SPEED";
            // Lasting 6 ticks, the effect spans the 5-tick gap while the coil keeps being chosen.
            // The amplifier is the setting minus 1, not below 0; the default 5 gives amplifier 4.
            person.addEffect(new MobEffectInstance(MobEffects.SPEED, 6,
                    Math.max(0, (int) setting(config, 5) - 1), false, false));
        }
        if (kind.contains("gravity") || kind.equals("fusion_coil")) {
            // Fusion, snowy gravity and plain gravity coils each read their own jump setting,
            // default 3, so amplifier 2.
            String config = kind.equals("fusion_coil") ? "FUSION_COIL_JUMP" : kind.equals("snowy_gravity_coil")
                    ? "SNOWY_GRAVITY_COIL_JUMP" : "GRAVITY_COIL_JUMP";
            person.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 6,
                    Math.max(0, (int) setting(config, 3) - 1), false, false));
            if (falling) {
                // While falling, fall distance is reset and slow falling is added.
                person.fallDistance = 0;
                person.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 6, 0, false, false));
            }
        }
        // Passes fall on multiples of 5, so this heals on every other pass. The amount is half the
        // setting, so the default 2.0 heals 1.0.
        if (kind.equals("regeneration_coil") && person.tickCount % 10 == 0)
            person.heal((float) setting("REGEN_COIL_HEAL", 2.0) / 2.0F);
    }
}
