/*
 * Widens Drowned targeting and ranged attacks toward villagers. okTarget's result is widened so
 * any villager counts, unless it is an MCA villager with a raider profession. A ranged attack on a
 * swimming MCA villager is replaced by a trident thrown along a direction from UnderwaterAim.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.UnderwaterAim;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

//Has Drowned attack villagers
@Mixin(Drowned.class)
public class MixinDrowned {
    @ModifyReturnValue(
            method = "okTarget(Lnet/minecraft/world/entity/LivingEntity;)Z",
            at = @At("RETURN")
    )
    private boolean mca$alwaysHostileToVillagers(boolean original, LivingEntity target) {
            // A vanilla yes is kept; only a vanilla no is reconsidered.
            if(original) {
                return true;
            } else {
                return target instanceof AbstractVillager &&
                        !(target instanceof VillagerEntityMCA person && ProfessionsMCA.isRaider(person.getProfession()));
            }
    }

    @Inject(
            method = "performRangedAttack(Lnet/minecraft/world/entity/LivingEntity;F)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void mca$aimAtSwimmingPerson(LivingEntity target, float velocity, CallbackInfo callback) {
        Drowned drowned = (Drowned) (Object) this;
        // Non-MCA targets, targets that are not swimming, and client-side calls fall through to
        // vanilla's throw.
        if (!(target instanceof VillagerEntityMCA) || !target.isSwimming() || !(drowned.level() instanceof ServerLevel world)) {
            return;
        }
        // The held trident is used when there is one; otherwise a fresh trident stack gives the
        // thrown entity an item.
        ItemStack item = drowned.getMainHandItem().is(net.minecraft.world.item.Items.TRIDENT) ? drowned.getMainHandItem() : new ItemStack(net.minecraft.world.item.Items.TRIDENT);
        ThrownTrident projectile = new ThrownTrident(world, drowned, item);
        // Speed 1.6 matches the power passed to spawnProjectileUsingShoot, and 0.99 is the same
        // factor the crossbow hook uses for tridents.
        Vec3 direction = UnderwaterAim.direction(projectile.position(), target, 1.6, 0.99);
        Projectile.spawnProjectileUsingShoot(projectile, world, item, direction.x, direction.y, direction.z, 1.6F, 2.0F);
        drowned.playSound(net.minecraft.sounds.SoundEvents.DROWNED_SHOOT, 1.0F, 1.0F);
        // Cancelling stops vanilla from throwing a second trident.
        callback.cancel();
    }
}
