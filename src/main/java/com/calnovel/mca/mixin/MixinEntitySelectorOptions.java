/*
 * Widens the name option of entity selectors for villager-like entities. Besides exact equality, a
 * name can also match through FamilyNames.matchesName.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.entity.FamilyNames;
import com.calnovel.mca.entity.VillagerLike;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.commands.arguments.selector.options.EntitySelectorOptions;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(EntitySelectorOptions.class)
public abstract class MixinEntitySelectorOptions {
    /**
     * Targets the synthetic lambda that holds the name comparison, and widens the String.equals
     * result inside it.
     */
    @ModifyExpressionValue(
            method = "lambda$bootStrap$1",
            at = @At(value = "INVOKE", target = "Ljava/lang/String;equals(Ljava/lang/Object;)Z")
    )
    private static boolean mca$matchFirstName(boolean original, @Local(argsOnly = true) String name, @Local(argsOnly = true) Entity entity) {
        // A true vanilla result is kept, so exact matches behave as before for every entity.
        return original || entity instanceof VillagerLike && FamilyNames.matchesName(entity.getPlainTextName(), name, false);
    }
}
