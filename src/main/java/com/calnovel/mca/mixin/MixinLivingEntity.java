package com.calnovel.mca.mixin;

import com.calnovel.mca.compat.SickenedCompat;
import com.calnovel.mca.entity.RevivalState;
import com.calnovel.mca.server.AdoptionEffects;
import com.calnovel.mca.server.AnvilSquashAdvancement;
import com.calnovel.mca.server.BabyTragedy;
import com.calnovel.mca.server.FamilyDefense;
import com.calnovel.mca.server.FirstJoinSetup;
import com.calnovel.mca.server.HorseHelp;
import com.calnovel.mca.server.OverworldPiglins;
import com.calnovel.mca.server.UnderwaterVillageSupport;
import com.calnovel.mca.server.VillageWarfare;
import com.calnovel.mca.server.VillagerMounts;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks of every living entity: a revival clears its death state; ticks, hurts and deaths reach the
 * mod's underwater villages and anvil advancement.
 */
@Mixin(LivingEntity.class)
abstract class MixinLivingEntity implements RevivalState {
    /**
     * This is written directly by mca$resetDeathState.
     */
    @Shadow
    public int deathTime;

    /**
     * This is written directly by mca$resetDeathState.
     */
    @Shadow
    protected boolean dead;

    /** A player in the first-join setup hovers unharmed. */
    @Inject(method = "tick", at = @At("HEAD"))
    private void mca$playerTick(CallbackInfo ci) {
        // Only server players. The client's copy of a player never runs the setup.
        if ((Object) this instanceof ServerPlayer player) {
            FirstJoinSetup.tick(player);
        }
    }

    /** Underwater villages: breathing for raid members, and the water-movement lease running out. */
    @Inject(method = "tick", at = @At("HEAD"))
    private void mca$underwaterMovement(CallbackInfo ci) {
        // There is no side or type check here, so every living entity on either side is passed on
        // each tick.
        UnderwaterVillageSupport.tickMovement((LivingEntity) (Object) this);
    }

    /** Players and villagers do not drown around an underwater village. */
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void mca$noDrowning(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Returning false at HEAD keeps the damage from being applied, and the caller sees a hit
        // that did not land.
        if (UnderwaterVillageSupport.shouldCancelDrowning((LivingEntity) (Object) this, source)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * First of the death hooks: a golem's lethal hit in a fun war knocks it out instead; a dead golem
     * leaves the war rosters; a player who kills a threat to villagers is thanked by them.
     */
    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void mca$warDeath(DamageSource source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // A client copy of a dying entity is skipped.
        if (!(self.level() instanceof ServerLevel world)) return;
        if (self instanceof IronGolem golem) {
            // When the golem is only knocked out, the death is cancelled before vanilla's death
            // work runs. It also stays on the rosters and earns no thanks.
            if (VillageWarfare.simulateGolemDeath(golem)) {
                ci.cancel();
                return;
            }
            // Only a real golem death removes it from the war rosters.
            VillageWarfare.recordGolemDeath(golem);
        }
        // getEntity is the one responsible for the damage, so a player's projectile counts as the
        // player's kill.
        if (source.getEntity() instanceof ServerPlayer player) FamilyDefense.onThreatKilled(world, player, self);
    }

    /** A hostile's hit on a player calls the player's family to defend them. */
    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void mca$defendPlayer(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // All three conditions are needed: a hit that landed, a server player as victim, and a
        // living attacker.
        if (cir.getReturnValueZ() && (Object) this instanceof ServerPlayer player && source.getEntity() instanceof LivingEntity attacker) {
            FamilyDefense.onPlayerHurt(level, player, attacker);
        }
    }

    /** A hostile squashed by an anvil while fighting a defender earns nearby players an advancement. */
    @Inject(method = "die", at = @At("HEAD"))
    private void mca$anvilSquash(DamageSource source, CallbackInfo ci) {
        // There is no side check here. Every death, on either side, reaches checkKill.
        AnvilSquashAdvancement.checkKill((LivingEntity) (Object) this, source);
    }

    /** A hit that landed: resident piglins react to attacks on villagers and residents; a rider's mount joins its attack. */
    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void mca$afterHurt(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // The victim may be any living entity. Hits that failed, or that came without a living
        // attacker, are ignored.
        if (cir.getReturnValueZ() && source.getEntity() instanceof LivingEntity attacker) {
            LivingEntity victim = (LivingEntity) (Object) this;
            OverworldPiglins.onHurt(level, victim, attacker);
            // Only an attacker that is riding passes the fight on to its mount.
            if (attacker.isPassenger()) VillagerMounts.onRiderAttacked(level, attacker, victim);
        }
    }

    /** A landed hit may pass the sickened mod's sickness on to a villager or zombie. */
    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void mca$sicknessOnHurt(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Every landed hit is passed on, whatever its source.
        if (cir.getReturnValueZ()) SickenedCompat.onHurt((LivingEntity) (Object) this, source);
    }

    /** A real death (no handler took it over) drops a sickened villager's withered flesh. */
    @Inject(method = "die", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;broadcastEntityEvent(Lnet/minecraft/world/entity/Entity;B)V"))
    private void mca$sickenedLoot(DamageSource source, CallbackInfo ci) {
        // This runs only when die reaches this ServerLevel call, so a death cancelled by a HEAD
        // hook drops nothing. The target being ServerLevel's call is what makes the cast hold
        // here.
        SickenedCompat.dropFlesh((LivingEntity) (Object) this, (ServerLevel) ((LivingEntity) (Object) this).level());
    }

    /**
     * A zombie's lethal hit on a protected piglin zombifies it instead of killing it; a resident
     * piglin's death is recorded; a dead horse is forgotten by its villager owner.
     */
    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void mca$creatureDeath(DamageSource source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self.level() instanceof ServerLevel world)) return;
        // The zombification check comes first, so a zombified piglin is never recorded as dead.
        if (OverworldPiglins.onLethalZombieHit(self, source)) {
            ci.cancel();
        } else if (self instanceof AbstractPiglin piglin && OverworldPiglins.resident(piglin)) {
            OverworldPiglins.recordDeath(world, piglin);
        } else if (self instanceof Horse horse) {
            // Reached only for entities that are neither zombified nor resident piglins.
            HorseHelp.horseDied(horse);
        }
    }

    /** A player who kills a parent is noted, so that player may not adopt the orphans. */
    @Inject(method = "die", at = @At("HEAD"))
    private void mca$parentDeath(DamageSource source, CallbackInfo ci) {
        // Server only. The death source goes along so that the killer can be found.
        if (((LivingEntity) (Object) this).level() instanceof ServerLevel world) {
            AdoptionEffects.recordParentDeath(world, (LivingEntity) (Object) this, source);
        }
    }

    /** A player who finishes eating a cooked baby horrifies the villagers who see it. */
    @Inject(method = "completeUsingItem", at = @At("HEAD"))
    private void mca$ateCookedBaby(CallbackInfo ci) {
        // At HEAD the item is not yet used up, so getUseItem still holds the steak.
        if ((Object) this instanceof ServerPlayer player && BabyTragedy.isCookedBabySteak(player.getUseItem())) {
            BabyTragedy.onCookedBabyEaten(player);
        }
    }

    /** Chickens, spiders and hoglins under a player take the player's keys and their own ridden speed. */
    @Inject(method = "getRiddenInput", at = @At("HEAD"), cancellable = true)
    private void mca$jockeyInput(Player controller, Vec3 selfInput, CallbackInfoReturnable<Vec3> cir) {
        // For jockey mounts the player's input replaces vanilla's entirely. Every other entity
        // keeps vanilla input.
        if (VillagerMounts.isJockeyMount((LivingEntity) (Object) this)) cir.setReturnValue(VillagerMounts.getJockeyRiddenInput(controller));
    }

    @Inject(method = "getRiddenSpeed", at = @At("HEAD"), cancellable = true)
    private void mca$jockeySpeed(Player controller, CallbackInfoReturnable<Float> cir) {
        // Only Mob mounts get the jockey speed. Everything else keeps vanilla's ridden speed.
        if ((Object) this instanceof Mob mount && VillagerMounts.isJockeyMount(mount)) cir.setReturnValue(VillagerMounts.getJockeyRiddenSpeed(mount));
    }

    /** The dying animation, the dead flag and the lying pose are undone, so the entity lives on. */
    @Override
    public void mca$resetDeathState() {
        // The dead flag and deathTime are cleared together. deathTime goes back to 0 so that a
        // later death starts its animation from the beginning.
        dead = false;
        deathTime = 0;
        ((LivingEntity) (Object) this).setPose(Pose.STANDING);
    }
}
