/*
 * Overrides how piglin brutes choose and keep attack targets. Both injections run at the head of
 * the brute AI's static target methods and may cancel them. The first returns a chosen target; the
 * second returns a yes/no verdict for a current target. A piglin that is not a resident keeps
 * vanilla targeting unless a rival is involved. A resident never attacks as a baby, and otherwise
 * targets only players that OverworldPiglins does not block, or guard enemies.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.server.OverworldPiglins;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.PiglinBruteAi;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PiglinBruteAi.class)
abstract class MixinPiglinBruteAi {
    @Inject(method = "findNearestValidAttackTarget", at = @At("HEAD"), cancellable = true)
    private static void mca$defendOverworldVillage(ServerLevel world, AbstractPiglin piglin,
                                                    CallbackInfoReturnable<Optional<? extends LivingEntity>> result) {
        // A non-resident sets a value only when a rival is visible. Returning without a value lets
        // the original vanilla search run.
        if (!OverworldPiglins.resident(piglin)) {
            OverworldPiglins.visibleRival(piglin).ifPresent(rival -> result.setReturnValue(Optional.of(rival)));
            return;
        }
        if (piglin.isBaby()) {
            result.setReturnValue(Optional.empty());
            return;
        }

        // The remembered anger target is kept only if it is an attackable player that blocksAttack
        // does not block, or if it counts as a guard enemy. Because && binds tighter than ||, a
        // guard enemy passes without the canAttack check.
        Optional<LivingEntity> anger = BehaviorUtils.getLivingEntityFromUUIDMemory(piglin, MemoryModuleType.ANGRY_AT)
                .filter(target -> target instanceof Player && !OverworldPiglins.blocksAttack(piglin, target) && piglin.canAttack(target)
                        || OverworldPiglins.guardEnemy(piglin, target));
        // With no anger target kept, the closest visible living entity that is a guard enemy is
        // chosen. An empty result still cancels vanilla, so a resident never falls back to vanilla
        // targeting.
        result.setReturnValue(anger.or(() -> piglin.getBrain().getMemoryInternal(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
                .flatMap(visible -> visible.findClosest(target -> OverworldPiglins.guardEnemy(piglin, target)))));
    }

    @Inject(method = "isNearestValidAttackTarget", at = @At("HEAD"), cancellable = true)
    private static void mca$isValidAttackTarget(ServerLevel world, AbstractPiglin piglin, LivingEntity target,
                                                 CallbackInfoReturnable<Boolean> result) {
        // The rival test runs before the resident test, so a rival target is judged here for any
        // piglin. Babies never accept one.
        if (OverworldPiglins.rival(piglin, target)) {
            result.setReturnValue(!piglin.isBaby() && target.isAlive() && piglin.canAttack(target));
            return;
        }
        if (!OverworldPiglins.resident(piglin)) {
            return;
        }
        // Babies, and targets that are null, dead or not attackable, are rejected first. The later
        // branches can therefore assume a live, attackable target.
        if (piglin.isBaby() || target == null || !target.isAlive() || !piglin.canAttack(target)) {
            result.setReturnValue(false);
        } else if (OverworldPiglins.blocksAttack(piglin, target)) {
            result.setReturnValue(false);
        } else if (OverworldPiglins.guardEnemy(piglin, target)) {
            result.setReturnValue(true);
        } else if (target instanceof Player player) {
            result.setReturnValue(!OverworldPiglins.blocksAttack(piglin, player));
        }
    }
}
