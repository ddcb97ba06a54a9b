/*
 * Extends every Mob with mod behaviour at the interaction and AI points of the vanilla class.
 * Right-clicks pass through a chain of mod handlers before vanilla interact. Saddle state and
 * steering are redefined for villager and jockey mounts, and hostile mobs gain a goal for hunting
 * villagers. Target vetoes for raiders, gold wearers, guards, prisoners and sleeping mobs are
 * enforced in canAttack, in the setTarget hooks and at the head of serverAiStep, so a blocked
 * target is dropped whether it sits in the target field or in the brain's ATTACK_TARGET memory.
 * The ends of serverAiStep and aiStep hand each tick to the server helpers.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.compat.SickenedCompat;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ItemsMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.GolemAllies;
import com.calnovel.mca.server.GolemDance;
import com.calnovel.mca.server.GolemPolice;
import com.calnovel.mca.server.NativeSocial;
import com.calnovel.mca.server.NeutralMobRules;
import com.calnovel.mca.server.OverworldPiglins;
import com.calnovel.mca.server.PiglinSleep;
import com.calnovel.mca.server.RaiderSocial;
import com.calnovel.mca.server.SkeletonCuring;
import com.calnovel.mca.server.SpawnQueue;
import com.calnovel.mca.server.TacticalCommands;
import com.calnovel.mca.server.VillageWarfare;
import com.calnovel.mca.server.VillagerMounts;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class MixinMob implements OwnableEntity {
    @Shadow
    private LivingEntity target;

    @Shadow
    protected GoalSelector targetSelector;

    /**
     * Set on first install, so each mob instance adds the villager-hunting goal only once, however
     * many AI steps run.
     */
    @Unique
    private boolean mca$villagerTargetInstalled;

    /**
     * The owner reported for every mob comes from the jockey lookup in VillagerMounts.
     */
    @Override
    public @Nullable EntityReference<LivingEntity> getOwnerReference() {
        return VillagerMounts.getJockeyOwnerReference((Mob) (Object) this);
    }

    @Inject(method = "interact(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/InteractionResult;", at = @At("HEAD"), cancellable = true)
    private void mca$nativeConversation(Player player, InteractionHand hand, Vec3 location, CallbackInfoReturnable<InteractionResult> cir) {
        Mob mob = (Mob) (Object) this;
        // Handlers are tried in order, and the first that returns true answers SUCCESS. Later
        // handlers and vanilla interact are then skipped.
        if (SkeletonCuring.interact(mob, player, hand)) {
            cir.setReturnValue(InteractionResult.SUCCESS);
        } else if (OverworldPiglins.interact(mob, player, hand)) {
            cir.setReturnValue(InteractionResult.SUCCESS);
        } else if (VillagerMounts.interactJockeyMount(mob, player, hand)) {
            cir.setReturnValue(InteractionResult.SUCCESS);
        } else if (VillagerMounts.saddled(mob) && VillagerMounts.hasVillager(mob) && mob.getPassengers().size() < 2 && !player.isShiftKeyDown() && player.getItemInHand(hand).isEmpty()) {
            // The client answers SUCCESS without trying to mount. The server answers only if
            // riding starts, and otherwise vanilla interact runs.
            if (mob.level().isClientSide() || player.startRiding(mob, false, true)) cir.setReturnValue(InteractionResult.SUCCESS);
        } else {
            ItemStack item = player.getItemInHand(hand);
            if (item.is(ItemsMCA.VILLAGER_EDITOR) && NativeSocial.supportsEditor(mob)) {
                cir.setReturnValue(item.interactLivingEntity(player, mob, hand));
            } else if (NativeSocial.supported(mob) && !player.isShiftKeyDown() && !item.is(Items.NAME_TAG) && !item.is(Items.LEAD) && !item.is(Items.IRON_INGOT)) {
                // If the conversation fails to open on the server, no return value is set and
                // vanilla interact continues. The client always claims success for supported mobs.
                if (player instanceof ServerPlayer serverPlayer && NativeSocial.open(serverPlayer, mob)) {
                    cir.setReturnValue(InteractionResult.SUCCESS);
                } else if (mob.level().isClientSide()) {
                    cir.setReturnValue(InteractionResult.SUCCESS);
                }
            }
        }
    }

    // Villager and jockey mounts are only steered by their first passenger while saddled.
    @Inject(method = "getControllingPassenger()Lnet/minecraft/world/entity/LivingEntity;", at = @At("HEAD"), cancellable = true)
    private void mca$saddleController(CallbackInfoReturnable<LivingEntity> result) {
        Mob mount = (Mob) (Object) this;
        if (VillagerMounts.hasVillager(mount) || VillagerMounts.isJockeyMount(mount)) {
            // An unsaddled mount reports no controller at all. A saddled mount whose first
            // passenger is not living falls through to vanilla.
            if (!VillagerMounts.saddled(mount)) {
                result.setReturnValue(null);
            } else if (mount.getFirstPassenger() instanceof LivingEntity first) {
                result.setReturnValue(first);
            }
        }
    }

    @ModifyReturnValue(method = "isSaddled()Z", at = @At("RETURN"))
    private boolean mca$allowJockeySaddle(boolean original) {
        // A vanilla true is kept. Only jockey mounts gain the extra saddle sources, and every
        // other mob keeps the vanilla answer.
        if (original) return true;
        Mob mob = (Mob) (Object) this;
        if (VillagerMounts.isJockeyMount(mob)) {
            // Either a saddle in the SADDLE slot or the mca_saddled_mount entity tag counts as
            // saddled.
            return mob.getItemBySlot(EquipmentSlot.SADDLE).is(Items.SADDLE) || mob.entityTags().contains("mca_saddled_mount");
        }
        return false;
    }

    @Inject(method = "playAmbientSound", at = @At("HEAD"), cancellable = true)
    private void mca$suppressQueuedRaiderVoice(CallbackInfo ci) {
        // Raiders still waiting in the spawn queue play no ambient sound.
        if (SpawnQueue.getInstance().isQueuedRaider((Mob) (Object) this)) ci.cancel();
    }

    @Unique
    private static boolean mca$ordinaryVillager(LivingEntity candidate) {
        return candidate instanceof VillagerEntityMCA person
            ? !ProfessionsMCA.isRaider(person.getProfession())
            : candidate instanceof Villager || candidate != null && OverworldPiglins.resident(candidate);
    }

    @Inject(method = "serverAiStep", at = @At("HEAD"))
    private void mca$targetVillagers(CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;
        // Piglins, hoglins and mobs that stay passive until provoked keep their own targeting.
        if (mob instanceof Enemy && !(mob instanceof AbstractPiglin) && !(mob instanceof Hoglin) && !NeutralMobRules.passiveUntilProvoked(mob) && !this.mca$villagerTargetInstalled) {
            this.mca$villagerTargetInstalled = true;
            // The goal has priority 3 with the must-see flag set. Its predicate runs on each scan,
            // so raider protection and hunting rules are checked against current state rather than
            // fixed when the goal is installed.
            this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                mob,
                LivingEntity.class,
                true,
                (candidate, world) -> mca$ordinaryVillager(candidate)
                    && !this.mca$protectedRaider(candidate)
                    && NeutralMobRules.mayHuntVillager(mob, candidate)
            ));
        }
    }

    /**
     * Runs just before MoveControl.tick inside serverAiStep, so conversation steering is applied
     * before this tick's movement. A piglin for which PiglinSleep.beforeMovement returns true
     * skips it.
     */
    @Inject(method = "serverAiStep", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/ai/control/MoveControl;tick()V"))
    private void mca$approachConversationPlayer(CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;
        if (mob instanceof AbstractPiglin piglin && PiglinSleep.beforeMovement(piglin)) return;
        NativeSocial.tickConversation(mob);
    }

    @Inject(method = "serverAiStep", at = @At("TAIL"))
    private void mca$coordinateGolems(CallbackInfo ci) {
        // Every mob ticks its mount state. The three golem helpers then run in this order: allies,
        // dance, tactical commands.
        VillagerMounts.tick((Mob) (Object) this);
        if ((Object) this instanceof IronGolem golem) GolemAllies.tick(golem);
        if ((Object) this instanceof IronGolem golem) GolemDance.tick(golem);
        if ((Object) this instanceof IronGolem golem) TacticalCommands.tickGolem(golem);
    }

    @Inject(method = "aiStep", at = @At("TAIL"))
    private void mca$checkPrisonEnclosure(CallbackInfo ci) {
        // At the tail of aiStep, these helpers run on whichever side aiStep runs, not only inside
        // the server AI step.
        VillagerMounts.tickRiddenEffects((Mob) (Object) this);
        SickenedCompat.tick((Mob) (Object) this);
        SkeletonCuring.tick((Mob) (Object) this);
        OverworldPiglins.tick((Mob) (Object) this);
        NativeSocial.tickAge((Mob) (Object) this);
        if ((Object) this instanceof AbstractPiglin piglin) PiglinSleep.wakeIfNeeded(piglin);
        // Naming is refreshed every 40 ticks, for example at tickCount 0, 40 and 80.
        if (((Mob) (Object) this).tickCount % 40 == 0) NativeSocial.name((Mob) (Object) this);
        GolemPolice.tickPrisoner((Mob) (Object) this);
        if ((Object) this instanceof IronGolem golem) VillageWarfare.tickGolem(golem);
    }

    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void mca$keepWarAllegiance(LivingEntity target, CallbackInfo ci) {
        // A tamed jockey mount never targets players, villagers, golems or another tamed jockey
        // mount, and golems never target tamed jockey mounts or prisoners.
        if (target != null && VillagerMounts.isTamedJockeyMount((Mob) (Object) this) && (target instanceof Player || target instanceof VillagerEntityMCA || target instanceof Villager || target instanceof IronGolem || VillagerMounts.isTamedJockeyMount(target))) {
            ci.cancel();
        } else if (target != null && (Object) this instanceof IronGolem && (VillagerMounts.isTamedJockeyMount(target) || GolemPolice.prisoner(target))) {
            ci.cancel();
        } else if (target != null && (Object) this instanceof IronGolem golem && VillageWarfare.combatRelation(golem, target).filter(enemy -> !enemy).isPresent()) {
            ci.cancel();
        }
    }

    @Inject(method = "setTarget", at = @At("TAIL"))
    private void mca$shareVillagerTargetWithBrain(LivingEntity candidate, CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;
        if ((Object) mob instanceof Enemy && candidate != null && mca$ordinaryVillager(candidate) && !this.mca$protectedRaider(candidate)) {
            // Piglins allowed to hunt the villager are also made angry at it, and that memory
            // expires after 600 ticks.
            if (mob instanceof Piglin && NeutralMobRules.mayHuntVillager(mob, candidate)) mob.getBrain().setMemoryWithExpiry(MemoryModuleType.ANGRY_AT, candidate.getUUID(), 600L);
            mob.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, candidate);
        }
    }

    /**
     * Shields a candidate from this mob in three cases. A ravager never turns on a golem allied
     * with raiders. A vex owned by a raider MCA villager spares that owner's family. Any hostile
     * mob other than a resident piglin spares raider-profession MCA villagers. A null candidate
     * matches none of them.
     */
    @Unique
    private boolean mca$protectedRaider(LivingEntity candidate) {
        if ((Object) this instanceof Ravager && candidate instanceof IronGolem golem) {
            if (GolemAllies.raider(golem)) return true;
        }
        if ((Object) this instanceof Vex vex && vex.getOwner() instanceof VillagerEntityMCA owner) {
            if (candidate != null && ProfessionsMCA.isRaider(owner.getProfession()) && RaiderSocial.isFamily(owner, candidate)) return true;
        }
        return (Object) this instanceof Enemy && !OverworldPiglins.resident((Mob) (Object) this) && candidate instanceof VillagerEntityMCA person && ProfessionsMCA.isRaider(person.getProfession());
    }

    /**
     * A non-resident piglin spares ordinary villagers who wear gold, unless that villager provoked
     * it.
     */
    @Unique
    private boolean mca$goldProtected(LivingEntity person) {
        return (Object) this instanceof Piglin piglin && !OverworldPiglins.resident(piglin) && person != null && mca$ordinaryVillager(person) && NeutralMobRules.wearingGold(person) && !NeutralMobRules.provokedBy(piglin, person);
    }

    /**
     * A single veto shared by canAttack, setTarget and the per-tick cleanup. The guard case
     * applies when this mob is itself an MCA villager protecting an outlaw relative.
     */
    @Unique
    private boolean mca$blockedTarget(LivingEntity candidate) {
        return this.mca$protectedRaider(candidate) || this.mca$goldProtected(candidate)
            || (Object) this instanceof VillagerEntityMCA guard && guard.protectsOutlawRelative(candidate)
            || OverworldPiglins.blocksAttack((Mob) (Object) this, candidate);
    }

    @Inject(method = "canAttack(Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true)
    private void mca$ignoreRaiders(LivingEntity candidate, CallbackInfoReturnable<Boolean> cir) {
        // Sleeping or imprisoned mobs can attack nothing, whatever the candidate.
        if (((Mob) (Object) this).isSleeping() || GolemPolice.prisoner((Mob) (Object) this)) {
            cir.setReturnValue(false);
        } else if (this.mca$blockedTarget(candidate)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void mca$rejectRaiderTarget(LivingEntity candidate, CallbackInfo ci) {
        if (((Mob) (Object) this).isSleeping() || GolemPolice.prisoner((Mob) (Object) this)) {
            // Clears the field before cancelling, so a blocked or disabled mob ends with no target
            // instead of keeping its old one.
            this.target = null;
            ci.cancel();
        } else if (this.mca$blockedTarget(candidate)) {
            this.target = null;
            ci.cancel();
        }
    }

    /**
     * Sweeps targets on every AI step, catching those that never passed through setTarget, such as
     * brain memories.
     */
    @Inject(method = "serverAiStep", at = @At("HEAD"))
    private void mca$forgetRaiderTargets(CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;
        // Sleeping or imprisoned mobs lose both the field target and the brain's attack memory,
        // and no further checks run.
        if (mob.isSleeping() || GolemPolice.prisoner(mob)) {
            this.target = null;
            mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            return;
        }
        if (this.mca$blockedTarget(this.target)) this.target = null;
        // Without an attack memory there is nothing more to clear.
        if (!mob.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) return;
        LivingEntity attackTarget = mob.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (this.mca$blockedTarget(attackTarget)) {
            mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            // For targets that piglin rules block and for guarded outlaw relatives, the mob also
            // drops its walk target and stops navigating, so it does not keep closing in.
            if (OverworldPiglins.blocksAttack(mob, attackTarget) || mob instanceof VillagerEntityMCA guard && guard.protectsOutlawRelative(attackTarget)) {
                mob.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                mob.getNavigation().stop();
            }
        }
    }

    @Inject(method = "checkDespawn", at = @At("HEAD"), cancellable = true)
    private void mca$managePiglinDespawn(CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;
        if (mob instanceof AbstractPiglin piglin && OverworldPiglins.resident(piglin)) {
            // Resident piglins skip the vanilla despawn check entirely and are made persistent
            // once.
            ci.cancel();
            if (!mob.isPersistenceRequired()) mob.setPersistenceRequired();
        }
    }

    @Inject(method = "doHurtTarget(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private void mca$noAttackWhileSleeping(ServerLevel world, Entity target, CallbackInfoReturnable<Boolean> cir) {
        // Sleeping or imprisoned mobs land no melee hit, and the attack reports false.
        if (((Mob) (Object) this).isSleeping() || GolemPolice.prisoner((Mob) (Object) this)) cir.setReturnValue(false);
    }
}
