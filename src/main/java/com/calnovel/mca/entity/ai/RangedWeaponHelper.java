package com.calnovel.mca.entity.ai;

import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Which ranged weapon a villager holds, in which hand, and how far it reaches. */
public final class RangedWeaponHelper {
    /** Guns reach 32 blocks (the squared distance GunAttackTask fires within). */
    private static final double GUN_RANGE_SQUARED = 32.0 * 32.0;

    private RangedWeaponHelper() {
    }

    private static boolean isSupported(ItemStack stack) {
        return stack.is(Items.BOW) || stack.is(Items.CROSSBOW) || stack.is(Items.TRIDENT) || GunCompatibility.isGun(stack);
    }

    /**
     * The hand holding a bow, crossbow, trident or gun, the dominant hand first; null when neither
     * does.
     */
    public static InteractionHand getWeaponHoldingHand(VillagerEntityMCA villager) {
        if (isSupported(villager.getItemInHand(villager.getDominantHand()))) {
            return villager.getDominantHand();
        }
        return isSupported(villager.getItemInHand(villager.getOpposingHand())) ? villager.getOpposingHand() : null;
    }

    /** The hand holding a trident, the dominant hand first; null when neither does. */
    public static InteractionHand getTridentHoldingHand(VillagerEntityMCA villager) {
        if (villager.getItemInHand(villager.getDominantHand()).is(Items.TRIDENT)) {
            return villager.getDominantHand();
        }
        return villager.getItemInHand(villager.getOpposingHand()).is(Items.TRIDENT) ? villager.getOpposingHand() : null;
    }

    public static boolean isHoldingSupportedWeapon(VillagerEntityMCA villager) {
        return getWeaponHoldingHand(villager) != null;
    }

    /**
     * A target is valid while it is alive, in the villager's level, attackable, and not a player in
     * creative or spectator mode.
     */
    public static boolean isValidAttackTarget(VillagerEntityMCA villager, LivingEntity target) {
        return target != null && target.isAlive() && !target.isRemoved() && target.level() == villager.level()
                && villager.canAttack(target)
                && !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
    }

    /**
     * The squared reach of the held ranged weapon: the given range for bows, crossbows and
     * tridents, 32 blocks for guns, and 0 (melee) without one.
     */
    public static double getAttackRangeSquared(VillagerEntityMCA villager, double rangedRangeSquared) {
        InteractionHand hand = getWeaponHoldingHand(villager);
        if (hand == null) {
            return 0.0;
        }
        return GunCompatibility.isGun(villager.getItemInHand(hand)) ? Math.max(rangedRangeSquared, GUN_RANGE_SQUARED) : rangedRangeSquared;
    }
}
