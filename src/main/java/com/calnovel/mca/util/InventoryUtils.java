package com.calnovel.mca.util;

import java.util.function.Predicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public final class InventoryUtils {
    private InventoryUtils() {
    }

    /** The container's stacks, live (changing one changes the container). */
    public static Stream<ItemStack> stream(Container container) {
        // The container's size is read when the stream is made.
        return IntStream.range(0, container.getContainerSize()).mapToObj(container::getItem);
    }

    /** The first slot whose stack matches, or -1 when none does. */
    public static int getFirstSlotContainingItem(Container container, Predicate<ItemStack> predicate) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (predicate.test(container.getItem(i))) {
                return i;
            }
        }
        // Callers must check for -1 before using the slot.
        return -1;
    }

    /** Replaces the container's content with the "Inventory" list of the tag (entries carry their Slot). */
    public static void readFromNBT(RegistryAccess registries, SimpleContainer inventory, CompoundTag tag) {
        // Cleared first, so slots missing from the tag end up empty.
        inventory.clearContent();
        var ops = registries.createSerializationContext(NbtOps.INSTANCE);
        ListTag list = tag.getListOrEmpty("Inventory");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompoundOrEmpty(i);
            // An entry without a Slot reads as -1 and is skipped, like slots beyond the container.
            int slot = entry.getIntOr("Slot", -1);
            if (slot >= 0 && slot < inventory.getContainerSize()) {
                // A stack that fails to parse is dropped and its slot left empty.
                ItemStack.CODEC.parse(ops, entry).result().ifPresent(stack -> inventory.setItem(slot, stack));
            }
        }
    }

    /** Writes the non-empty stacks with their slot as the "Inventory" list of the tag. */
    public static void saveToNBT(RegistryAccess registries, SimpleContainer inventory, CompoundTag tag) {
        var ops = registries.createSerializationContext(NbtOps.INSTANCE);
        ListTag list = new ListTag();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            // Empty stacks are left out; reading clears first, so they come back empty.
            if (!stack.isEmpty()) {
                // An effectively final copy of i for the lambda.
                int slot = i;
                ItemStack.CODEC.encodeStart(ops, stack).result().ifPresent(encoded -> {
                    // An item stack encodes to a compound, which gets the Slot added.
                    CompoundTag entry = (CompoundTag) encoded;
                    entry.putInt("Slot", slot);
                    list.add(entry);
                });
            }
        }
        tag.put("Inventory", list);
    }
}
