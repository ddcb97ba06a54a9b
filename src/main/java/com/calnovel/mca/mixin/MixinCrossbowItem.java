/*
 * After a crossbow fires, an MCA villager shooter records its projectile and target. When that
 * shooter is in water, an arrow is re-aimed with UnderwaterAim.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.UnderwaterAim;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CrossbowItem.class)
public class MixinCrossbowItem {
    @Inject(
            method = "shootProjectile(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/projectile/Projectile;IFFFLnet/minecraft/world/entity/LivingEntity;)V",
            at = @At("TAIL")
    )
    private void mca$prepareVillagerShot(LivingEntity shooter, Projectile projectile, int index, float power, float uncertainty, float launchAngle, LivingEntity target, CallbackInfo callback) {
        // Non-villager shooters, and shots with no target, keep vanilla behaviour.
        if (!(shooter instanceof VillagerEntityMCA archer) || target == null) {
            return;
        }
        archer.recordArcherTarget(projectile, target);
        if (!shooter.isInWater() || !(projectile instanceof AbstractArrow)) {
            return;
        }
        // The last factor passed to UnderwaterAim is 0.99 for tridents and 0.6 for other arrows.
        Vec3 aim = UnderwaterAim.direction(projectile.position(), target, power, projectile instanceof ThrownTrident ? 0.99 : 0.6);
        // The launch angle is in degrees and is turned into a radian yaw rotation so angled shots
        // keep their offset; 10 degrees gives about -0.1745 radians.
        aim = aim.yRot(-launchAngle * (float) Math.PI / 180.0F);
        // Shooting again replaces vanilla's velocity with the corrected aim, at the same power
        // with an inaccuracy of 2.0.
        projectile.shoot(aim.x, aim.y, aim.z, power, 2.0F);
    }
}
