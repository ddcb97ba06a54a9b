/*
 * After the grindstone menu is constructed, its first three slots are replaced by StaffRepairSlot
 * wrappers bound to the menu's repairSlots container. Result computation is taken over whenever
 * StaffRepairs finds a star among the two inputs. The repaired staff then passes through the
 * grindstone's own removeNonCursesFrom, so it loses non-curse enchantments as an ordinary
 * grindstone result does.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.item.StaffRepairSlot;
import com.calnovel.mca.item.StaffRepairs;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Wraps the grindstone's slots so that a staff can be repaired there with a star.
 */
@Mixin(GrindstoneMenu.class)
public abstract class MixinStaffGrindstone {
    /**
     * The shadowed input container, handed to each wrapper so it works on the same inventory as
     * the slot it replaces.
     */
    @Shadow @Final private Container repairSlots;

    /**
     * Shadow stub: calls are bound to the grindstone's real method, so this body never runs.
     */
    @Shadow
    private ItemStack removeNonCursesFrom(ItemStack stack) {
        throw new AssertionError();
    }

    @Inject(method = "<init>(ILnet/minecraft/world/entity/player/Inventory;" +
            "Lnet/minecraft/world/inventory/ContainerLevelAccess;)V", at = @At("RETURN"))
    private void mca$repairSlots(int syncId, Inventory inventory,
                                  ContainerLevelAccess context, CallbackInfo ci) {
        GrindstoneMenu menu = (GrindstoneMenu) (Object) this;
        // Indexes 0 and 1 are the two inputs and 2 is the output. The boolean passed is true only
        // for the inputs.
        for (int index = 0; index < 3; index++) {
            // Each slot is replaced in place, so the indices and count of slots stay as vanilla
            // set them.
            menu.slots.set(index, new StaffRepairSlot(menu.slots.get(index), this.repairSlots, index < 2));
        }
    }

    @Inject(method = "computeResult", at = @At("HEAD"), cancellable = true)
    private void mca$repairWithStar(ItemStack upper, ItemStack lower,
                                     CallbackInfoReturnable<ItemStack> callback) {
        // starSlot gives a negative value when no star is found. Nothing is set then, and vanilla
        // computes the result.
        if (StaffRepairs.starSlot(upper, lower) >= 0) {
            callback.setReturnValue(this.removeNonCursesFrom(StaffRepairs.repair(upper, lower)));
        }
    }
}
