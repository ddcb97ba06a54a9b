/*
 * Wraps every entity's teleport so PortalPursuit sees the entity before it leaves and the entity
 * that comes out, and widens canAddPassenger so VillagerMounts can seat one extra rider.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.server.PortalPursuit;
import com.calnovel.mca.server.VillagerMounts;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.TeleportTransition;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks of every entity: a portal crossing lets its pursuers and followers go after it; a saddled
 * mount seats a villager and a player together.
 */
@Mixin(Entity.class)
abstract class MixinEntity {
    @Inject(method = "teleport", at = @At("HEAD"))
    private void mca$beforeTeleport(TeleportTransition transition, CallbackInfoReturnable<Entity> cir) {
        PortalPursuit.beforeTeleport((Entity) (Object) this, transition);
    }

    @Inject(method = "teleport", at = @At("RETURN"))
    private void mca$afterTeleport(TeleportTransition transition, CallbackInfoReturnable<Entity> cir) {
        // The after hook gets the entity returned by teleport rather than this one, so pursuit can
        // follow whatever arrived on the other side.
        PortalPursuit.afterTeleport((Entity) (Object) this, cir.getReturnValue());
    }

    @ModifyReturnValue(method = "canAddPassenger", at = @At("RETURN"))
    private boolean mca$shareSeat(boolean original, Entity passenger) {
        Entity mount = (Entity) (Object) this;
        // Vanilla approval always stands; otherwise one more rider is allowed only while fewer
        // than two ride and sharesSeat agrees, e.g. one rider seated gives size 1, so a second may
        // join, but a third may not.
        return original || mount.getPassengers().size() < 2 && VillagerMounts.sharesSeat(mount, passenger);
    }
}
