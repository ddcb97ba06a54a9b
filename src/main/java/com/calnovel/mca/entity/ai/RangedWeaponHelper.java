package com.calnovel.mca.entity.ai;

import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/** Which ranged weapon a villager holds, in which hand, and how far it reaches. */
public final class RangedWeaponHelper {
    /** Guns reach 32 blocks (the squared distance GunAttackTask fires within). */
    private static final double GUN_RANGE_SQUARED = 32.0 * 32.0;

    private RangedWeaponHelper() {
    }

    /**
     * Only these four kinds count as ranged weapons.
     */
    private static boolean isSupported(ItemStack stack) {
        return stack.is(Items.BOW) || stack.is(Items.CROSSBOW) || stack.is(Items.TRIDENT) || GunCompatibility.isGun(stack);
    }

    /**
     * The hand holding a bow, crossbow, trident or gun, the dominant hand first; null when neither
     * does.
     */
    public static InteractionHand getWeaponHoldingHand(VillagerEntityMCA villager) {
        // When both hands hold one, the dominant hand wins.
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
        // Guns reach at least 32 blocks, and a larger given range wins. For example, passing
        // 20*20=400 yields 1024.
        return GunCompatibility.isGun(villager.getItemInHand(hand)) ? Math.max(rangedRangeSquared, GUN_RANGE_SQUARED) : rangedRangeSquared;
    }

    /**
     * One shot at the target with the held ranged weapon: a crossbow shoots through the item (its
     * mixin aims it), a trident is thrown as a copy tagged mca_archer_trident, a bow looses an arrow
     * at the elevation that lands on the target's body. In water the shot is led through the drag.
     */
    public static void shoot(VillagerEntityMCA archer, LivingEntity target, float power) {
        InteractionHand hand = getWeaponHoldingHand(archer);
        // Projectiles are spawned only on the server; a client-side call does nothing.
        if (hand == null || !(archer.level() instanceof ServerLevel world)) {
            return;
        }
        ItemStack weapon = archer.getItemInHand(hand);
        if (weapon.getItem() instanceof CrossbowItem crossbow) {
            // The crossbow fires its own loaded projectiles, so no arrow is made here.
            crossbow.performShooting(world, archer, hand, weapon, 1.6f, 1.0f, target);
            return;
        }
        AbstractArrow projectile;
        float speed;
        if (weapon.is(Items.TRIDENT)) {
            // Only a copy is thrown and the held stack is not shrunk, so the villager keeps its
            // trident.
            projectile = new ThrownTrident(world, archer, weapon.copyWithCount(1));
            projectile.addTag("mca_archer_trident");
            speed = 2.5f;
        } else if (weapon.is(Items.BOW)) {
            // A new arrow is made for each shot, so no ammunition is taken from the villager.
            projectile = new Arrow(world, archer, new ItemStack(Items.ARROW), weapon);
            // Power is floored at 0.5: power 1 gives speed 1.6, and power 0.2 gives 0.8.
            speed = 1.6f * Math.max(0.5f, power);
        } else {
            // Guns count as supported weapons but are not fired by this method.
            return;
        }
        Vec3 aim;
        if (archer.isInWater()) {
            // Drag per tick is 0.99 for tridents and 0.6 for arrows.
            aim = UnderwaterAim.direction(projectile.position(), target, speed, projectile instanceof ThrownTrident ? 0.99 : 0.6);
        } else {
            // Aims at the centre of the target's box, measured from the projectile's spawn point.
            Vec3 relative = target.getBoundingBox().getCenter().subtract(projectile.position());
            double theta = ArrowTrajectory.elevation(relative.horizontalDistance(), relative.y, speed);
            // Unit vector: the horizontal part is scaled by cos(theta) and the vertical part by
            // sin(theta). With theta 0 it points flat at the target.
            aim = new Vec3(relative.x, 0, relative.z).normalize().scale(Math.cos(theta)).add(0, Math.sin(theta), 0);
        }
        projectile.shoot(aim.x, aim.y, aim.z, speed, 1.0f);
        archer.recordArcherTarget(projectile, target);
        world.addFreshEntity(projectile);
    }
}
