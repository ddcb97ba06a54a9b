/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The grindstone: slots 0 and 1 take damageable or enchanted items, slot 2 gives the input
 * without its enchantments, or two like items merged with 5% bonus durability. Taking the result
 * clears both inputs.
 */
public class GrindstoneMenu extends AbstractContainerMenu {
    private final Container resultSlots = new SimpleContainer(1);
    private final Container repairSlots;
    private final ContainerLevelAccess access;

    public GrindstoneMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public GrindstoneMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(containerId);
        this.repairSlots = new MenuContainer(2);
        this.access = access;
        addSlot(new Slot(repairSlots, 0, 49, 19) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.isDamageableItem() || stack.isEnchanted();
            }
        });
        addSlot(new Slot(repairSlots, 1, 49, 40) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.isDamageableItem() || stack.isEnchanted();
            }
        });
        addSlot(new Slot(resultSlots, 0, 129, 34) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // Taking the result gives no experience here. Minecraft drops experience for the
                // enchantments removed.
                repairSlots.setItem(0, ItemStack.EMPTY);
                repairSlots.setItem(1, ItemStack.EMPTY);
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public void slotsChanged(Container container) {
        if (container == repairSlots) {
            createResult();
        }
    }

    private void createResult() {
        resultSlots.setItem(0, computeResult(repairSlots.getItem(0), repairSlots.getItem(1)));
    }

    private ItemStack computeResult(ItemStack upper, ItemStack lower) {
        boolean hasUpper = !upper.isEmpty();
        boolean hasLower = !lower.isEmpty();
        if (!hasUpper && !hasLower) {
            return ItemStack.EMPTY;
        }
        if (hasUpper && hasLower) {
            return mergeItems(upper, lower);
        }
        ItemStack input = hasUpper ? upper : lower;
        return input.isEnchanted() ? removeNonCursesFrom(input.copy()) : ItemStack.EMPTY;
    }

    private ItemStack mergeItems(ItemStack upper, ItemStack lower) {
        if (!upper.is(lower.getItem()) || !upper.isDamageableItem()) {
            return ItemStack.EMPTY;
        }
        int max = upper.getMaxDamage();
        int durability = (max - upper.getDamageValue()) + (max - lower.getDamageValue()) + max * 5 / 100;
        ItemStack result = upper.copyWithCount(1);
        result.setDamageValue(Math.max(max - durability, 0));
        return removeNonCursesFrom(result);
    }

    /** The stand-in has no curses: every enchantment goes. */
    private ItemStack removeNonCursesFrom(ItemStack stack) {
        ItemStack result = stack.copy();
        result.remove(DataComponents.ENCHANTMENTS);
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // This stub never closes the menu. Minecraft checks that the player is still near a
        // grindstone block.
        return true;
    }
}
