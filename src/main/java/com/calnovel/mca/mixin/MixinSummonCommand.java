/*
 * Wraps the summon command's peaceful-difficulty check on the entity type. For a piglin or piglin
 * brute in a source level that uses village rules, the check reports true, so the entity counts as
 * allowed in peaceful. Every other case defers to the original check.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.server.OverworldPiglins;
import com.calnovel.mca.util.McaRegistryCompat;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(SummonCommand.class)
public class MixinSummonCommand {
    /**
     * Allows piglins and piglin brutes to be summoned in peaceful when the source level uses
     * the overworld village rules.
     */
    @WrapOperation(method = "createEntity", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/EntityType;isAllowedInPeaceful()Z"))
    private static boolean mca$allowOverworldSummonInPeaceful(EntityType<?> type,
                                                                Operation<Boolean> original,
                                                                CommandSourceStack source,
                                                                Holder.Reference<EntityType<?>> entityType,
                                                                Vec3 position,
                                                                CompoundTag nbt,
                                                                boolean initialize) {
        // Types are compared by identity against registry lookups made on each call. The
        // parameters after original are the wrapped method's arguments, and only source is used.
        if ((type == McaRegistryCompat.entityType("piglin") || type == McaRegistryCompat.entityType("piglin_brute"))
                && OverworldPiglins.usesVillageRules(source.getLevel())) {
            return true;
        }
        // original.call runs the wrapped check, including any other wrappers on it.
        return original.call(type);
    }
}
