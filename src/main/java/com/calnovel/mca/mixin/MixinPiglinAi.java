/*
 * Reworks vanilla piglin brain targeting so piglins that OverworldPiglins marks as residents act
 * as village defenders, while other piglins also target visible rivals. Residents stay out of
 * group anger and ignore player-triggered retaliation and anger broadcasts. They pick targets only
 * from their anger memory or from guard enemies.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.server.OverworldPiglins;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinAi;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PiglinAi.class)
abstract class MixinPiglinAi {
    @ModifyExpressionValue(method = "angerNearbyPiglins", at = @At(value = "INVOKE", target = "Ljava/util/List;stream()Ljava/util/stream/Stream;"))
    private static Stream<Piglin> mca$keepVillagePiglinsCalm(Stream<Piglin> piglins) {
        // Resident piglins are removed from the stream of nearby piglins, so they never join anger
        // spread by others.
        return piglins.filter(piglin -> !OverworldPiglins.resident(piglin));
    }

    @Inject(method = {"maybeRetaliate", "broadcastAngerTarget"}, at = @At("HEAD"), cancellable = true)
    private static void mca$useVillageWarnings(ServerLevel world, AbstractPiglin piglin, LivingEntity attacker, CallbackInfo result) {
        // Only player attackers are ignored; other attackers go through vanilla handling.
        if (OverworldPiglins.resident(piglin) && attacker instanceof Player) result.cancel();
    }

    @Inject(method = "findNearestValidAttackTarget", at = @At("HEAD"), cancellable = true)
    private static void mca$defendOverworldVillage(ServerLevel world, Piglin piglin, CallbackInfoReturnable<Optional<? extends LivingEntity>> result) {
        // Non-residents use a visible rival when one exists and otherwise fall through to the
        // vanilla search.
        if (!OverworldPiglins.resident(piglin)) {
            OverworldPiglins.visibleRival(piglin).ifPresent(rival -> result.setReturnValue(Optional.of(rival)));
            return;
        }
        if (piglin.isBaby()) {
            result.setReturnValue(Optional.empty());
            return;
        }

        Optional<LivingEntity> anger = BehaviorUtils.getLivingEntityFromUUIDMemory(piglin, MemoryModuleType.ANGRY_AT)
            .filter(target -> target instanceof Player && !OverworldPiglins.blocksAttack(piglin, target) && piglin.canAttack(target) || OverworldPiglins.guardEnemy(piglin, target));
        // With no anger target kept, the closest visible guard enemy is chosen, or else nothing,
        // so residents never use the vanilla search.
        result.setReturnValue(anger.or(() -> piglin.getBrain().getMemoryInternal(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
            .flatMap(visible -> visible.findClosest(target -> OverworldPiglins.guardEnemy(piglin, target)))));
    }

    @Inject(method = "isNearestValidAttackTarget", at = @At("HEAD"), cancellable = true)
    private static void mca$isValidAttackTarget(ServerLevel world, Piglin piglin, LivingEntity target, CallbackInfoReturnable<Boolean> result) {
        // Rivals are judged the same way for residents and non-residents: valid only for an adult
        // piglin against a living target it can attack.
        if (OverworldPiglins.rival(piglin, target)) {
            result.setReturnValue(!piglin.isBaby() && target.isAlive() && piglin.canAttack(target));
            return;
        }
        // Non-resident piglins facing a non-rival fall through to vanilla.
        if (!OverworldPiglins.resident(piglin)) return;
        if (piglin.isBaby() || target == null || !target.isAlive() || !piglin.canAttack(target)) {
            result.setReturnValue(false);
            return;
        }
        if (OverworldPiglins.blocksAttack(piglin, target)) {
            result.setReturnValue(false);
            return;
        }
        // Guard enemies are valid and unblocked players are valid. Any other target is left to
        // vanilla.
        if (OverworldPiglins.guardEnemy(piglin, target)) {
            result.setReturnValue(true);
        } else if (target instanceof Player player) {
            result.setReturnValue(!OverworldPiglins.blocksAttack(piglin, player));
        }
    }
}
