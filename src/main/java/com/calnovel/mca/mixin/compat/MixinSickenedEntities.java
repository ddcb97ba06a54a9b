/*
 * Blocks the optional mod's zombie conversion for villager-like zombies while compat is enabled,
 * leaving those entities to this mod.
 */
package com.calnovel.mca.mixin.compat;

import com.calnovel.mca.compat.SickenedCompat;
import com.calnovel.mca.entity.VillagerLike;

import net.minecraft.world.entity.monster.zombie.Zombie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.calnovel.sickenedmobs.SickenedEntities", remap = false)
public abstract class MixinSickenedEntities {
    @Inject(method = "convertZombie", at = @At("HEAD"), cancellable = true, remap = false)
    private static void mca$keepPersonType(Zombie source, boolean sickened, boolean restoreHealth,
                                           CallbackInfoReturnable<Zombie> cir) {
        // Other zombies, or any zombie with compat disabled, go through the original conversion
        // untouched.
        if (SickenedCompat.enabled() && source instanceof VillagerLike) {
            // Returning null at HEAD cancels convertZombie's body, so no converted zombie is
            // produced and callers receive null.
            cir.setReturnValue(null);
        }
    }
}
