/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The anvil: slot 0 holds the item, slot 1 the material or a second item, slot 2 the result.
 * Repairing with material mends a quarter of the item's durability per material used.
 */
public class AnvilMenu extends AbstractContainerMenu {
    protected final Container inputSlots = new MenuContainer(2);
    protected final Container resultSlots = new SimpleContainer(1);
    protected final ContainerLevelAccess access;
    private int repairItemCountCost;
    private int cost;
    private String itemName;

    public AnvilMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(containerId);
        this.access = access;
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                AnvilMenu.this.onTake(player, stack);
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public void slotsChanged(Container container) {
        if (container == inputSlots) {
            createResult();
        }
    }

    /** Builds the result from the inputs; the vanilla repair divisor is the constant in the loop below. */
    public void createResult() {
        ItemStack first = inputSlots.getItem(0);
        ItemStack second = inputSlots.getItem(1);
        repairItemCountCost = 0;
        cost = 0;
        if (first.isEmpty()) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        ItemStack result = first.copy();
        if (!second.isEmpty() && result.isDamageableItem() && first.isValidRepairItem(second)) {
            // The cost is one level per material used, plus one for a rename. Minecraft also adds
            // the items' prior work penalty and refuses results costing 40 or more levels outside
            // creative mode.
            int repair = Math.min(result.getDamageValue(), result.getMaxDamage() / 4);
            if (repair <= 0) {
                resultSlots.setItem(0, ItemStack.EMPTY);
                return;
            }
            int used;
            for (used = 0; repair > 0 && used < second.getCount(); used++) {
                result.setDamageValue(result.getDamageValue() - repair);
                cost++;
                repair = Math.min(result.getDamageValue(), result.getMaxDamage() / 4);
            }
            repairItemCountCost = used;
        } else if (!second.isEmpty() && result.isDamageableItem() && second.is(result.getItem())) {
            int left = result.getMaxDamage() - first.getDamageValue();
            int right = result.getMaxDamage() - second.getDamageValue();
            int durability = left + right + result.getMaxDamage() * 12 / 100;
            result.setDamageValue(Math.max(0, result.getMaxDamage() - durability));
            cost += 2;
        } else if (!second.isEmpty()) {
            result = ItemStack.EMPTY;
        }
        if (!result.isEmpty() && itemName != null && !itemName.isBlank()) {
            result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
            cost++;
        }
        resultSlots.setItem(0, cost > 0 ? result : ItemStack.EMPTY);
    }

    /** The result was taken: the item is used up, and as much material as the repair needed. */
    protected void onTake(Player player, ItemStack stack) {
        // No levels are charged and the anvil is never damaged here. Minecraft takes the cost in
        // levels and may damage the anvil.
        int used = repairItemCountCost;
        inputSlots.setItem(0, ItemStack.EMPTY);
        ItemStack second = inputSlots.getItem(1);
        if (used > 0 && !second.isEmpty() && second.getCount() > used) {
            second.shrink(used);
            inputSlots.setItem(1, second);
        } else {
            inputSlots.setItem(1, ItemStack.EMPTY);
        }
        cost = 0;
    }

    public boolean setItemName(String name) {
        itemName = name;
        createResult();
        return true;
    }

    public int getCost() {
        return cost;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
