/*
 * Makes a furnace turn a baby item into cooked beef and, when that smelt completes on a server,
 * picks a player to blame. The result hook decides the output, and the burn hook tags the result
 * and finds the responsible player before handing them to BabyTragedy.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.item.BabyItem;
import com.calnovel.mca.item.components.BabyParentsComponent;
import com.calnovel.mca.registry.DataComponentsMCA;
import com.calnovel.mca.server.BabyTragedy;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A baby in a furnace cooks into a steak that remembers it was a baby; the baby's player parent
 * (else the nearest player) is blamed, and that player's spouse hears of it.
 */
@Mixin(AbstractFurnaceBlockEntity.class)
abstract class MixinAbstractFurnaceBlockEntity {
    /**
     * Runs on the return of the recipe lookup and replaces whatever it found, even nothing, with
     * one cooked beef whenever the input is a baby.
     */
    @Inject(method = "getSmeltingResult", at = @At("RETURN"), cancellable = true)
    private static void mca$cookBaby(ItemStack input, CallbackInfoReturnable<ItemStack> cir) {
        if (input.getItem() instanceof BabyItem) {
            cir.setReturnValue(new ItemStack(Items.COOKED_BEEF));
        }
    }

    @Inject(method = "burn", at = @At("HEAD"))
    private static void mca$babySmelted(AbstractFurnaceBlockEntity furnace, ItemStack input, ItemStack result, CallbackInfo ci) {
        // This call comes before the baby and server checks, so it runs on every burn.
        BabyTragedy.tagCookedBabySteak(result, input);
        if (!(input.getItem() instanceof BabyItem) || !(furnace.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BabyParentsComponent parents = input.get(DataComponentsMCA.BABY_PARENTS);
        var center = furnace.getBlockPos().getCenter();
        // Mother is tried before father, and the first who is online is taken; with no parents
        // component or neither parent online, the nearest non-spectator within 24 blocks of the
        // furnace centre is taken, and if nobody is found no one is blamed.
        Stream.ofNullable(parents).flatMap(p -> Stream.of(p.mother(), p.father()))
                .map(id -> level.getServer().getPlayerList().getPlayer(id)).filter(Objects::nonNull).findFirst()
                .or(() -> Optional.ofNullable(level.getNearestPlayer(center.x, center.y, center.z, 24.0, p -> !p.isSpectator()))
                        .filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast))
                .ifPresent(BabyTragedy::onBabySmelted);
    }
}
