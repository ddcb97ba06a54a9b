/*
 * Replaces the constant 4 in anvil result code with a divisor from StaffRepairs, which sees both
 * input items. One injection targets the vanilla method and the other a NeoForge method name.
 * require = 0 lets either target be absent without failing.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.item.StaffRepairs;

import net.minecraft.world.inventory.AnvilMenu;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Replaces the anvil's repair divisor so that staves can be recharged with a single star.
 */
@Mixin(AnvilMenu.class)
public abstract class MixinStaffAnvil {
    @ModifyConstant(method = "createResult()V", constant = @Constant(intValue = 4), require = 0)
    private int mca$rechargeWithOneStar(int vanilla) {
        AnvilMenu menu = (AnvilMenu) (Object) this;
        // Slot 0 is the left input and slot 1 the right. StaffRepairs receives the vanilla 4 along
        // with both inputs.
        return StaffRepairs.anvilDivisor(vanilla, menu.getSlot(0).getItem(), menu.getSlot(1).getItem());
    }

    @ModifyConstant(method = "createResultInternal()V", constant = @Constant(intValue = 4), require = 0, remap = false)
    @Dynamic("NeoForge AnvilMenu recipe implementation")
    private int mca$rechargeWithOneStarNeoForge(int vanilla) {
        AnvilMenu menu = (AnvilMenu) (Object) this;
        return StaffRepairs.anvilDivisor(vanilla, menu.getSlot(0).getItem(), menu.getSlot(1).getItem());
    }
}
