/*
 * Changes hoglin brain decisions for hoglins that VillagerMounts counts as tamed jockey mounts and
 * for any hoglin with a rider. For those, target setting and hurt reactions are cancelled against
 * friendly entities. A tamed mount's own target search always comes back empty. Other hoglins that
 * vanilla leaves without a target are sent after a nearby visible villager.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.server.VillagerMounts;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.hoglin.HoglinAi;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(HoglinAi.class)
abstract class MixinHoglinAi {
    //A tamed or ridden hoglin never targets its rider, players, villagers, golems or other
    //tamed mounts.
    @Inject(method = "setAttackTarget", at = @At("HEAD"), cancellable = true)
    private static void mca$protectAlliesFromHoglin(Hoglin hoglin, LivingEntity target, CallbackInfo callback) {
        // Untamed hoglins with no rider, and null targets, keep vanilla behaviour.
        if (target == null || !VillagerMounts.isTamedJockeyMount(hoglin) && !hoglin.isVehicle()) {
            return;
        }
        if (hoglin.hasPassenger(target) || target instanceof Player || target instanceof VillagerEntityMCA
            || target instanceof Villager || target instanceof IronGolem
            || VillagerMounts.isTamedJockeyMount(target)) {
            callback.cancel();
        }
    }

    /**
     * Cancelling wasHurtBy for the same friendly set stops vanilla's reaction to the hit, so
     * friendly fire does not provoke the mount.
     */
    @Inject(method = "wasHurtBy", at = @At("HEAD"), cancellable = true)
    private static void mca$ignoreFriendlyHurtBy(ServerLevel level, Hoglin hoglin, LivingEntity attacker, CallbackInfo callback) {
        if (attacker == null || !VillagerMounts.isTamedJockeyMount(hoglin) && !hoglin.isVehicle()) {
            return;
        }
        if (hoglin.hasPassenger(attacker) || attacker instanceof Player || attacker instanceof VillagerEntityMCA
            || attacker instanceof Villager || attacker instanceof IronGolem
            || VillagerMounts.isTamedJockeyMount(attacker)) {
            callback.cancel();
        }
    }

    @Inject(method = "findNearestValidAttackTarget", at = @At("RETURN"), cancellable = true)
    private static void mca$findVillagerTarget(ServerLevel level, Hoglin hoglin, CallbackInfoReturnable<Optional<? extends LivingEntity>> callback) {
        // Returning empty instead of the vanilla pick means a tamed mount never gets a target from
        // this search.
        if (VillagerMounts.isTamedJockeyMount(hoglin)) {
            callback.setReturnValue(Optional.empty());
            return;
        }
        // Villagers are looked for only when vanilla found nothing and the hoglin is an adult that
        // is neither pacified nor breeding.
        if (callback.getReturnValue().isPresent() || hoglin.isBaby() || isPacified(hoglin) || isBreeding(hoglin)) {
            return;
        }
        // findClosest picks the nearest visible villager that canAttack allows, skipping MCA
        // villagers whose isHostile is true; if none is found, the empty vanilla result stands.
        hoglin.getBrain().getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
            .flatMap(visible -> visible.findClosest(entity -> entity instanceof Villager && (!(entity instanceof VillagerEntityMCA person) || !person.isHostile()) && hoglin.canAttack(entity)))
            .ifPresent(entity -> callback.setReturnValue(Optional.of(entity)));
    }

    /**
     * These are shadowed vanilla helpers. Their bodies never run, because Mixin binds the calls to
     * the real methods.
     */
    @Shadow
    protected static boolean isPacified(Hoglin hoglin) {
        throw new AssertionError();
    }

    @Shadow
    private static boolean isBreeding(Hoglin hoglin) {
        throw new AssertionError();
    }
}
