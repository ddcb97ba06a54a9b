/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/** One trade: its costs, result and uses. */
public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemCost costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost costA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = costA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses) {
        this(new ItemCost(costA.getItem(), costA.getCount()), result, maxUses, 0, 0.0F);
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    public Optional<ItemCost> getItemCostB() {
        return costB;
    }

    /**
     * The base cost is given unchanged. In Minecraft, getCostA adds demand times the price
     * multiplier, shifts the count by the special price, and clamps it between one and the stack
     * size.
     */
    public ItemStack getCostA() {
        return baseCostA.itemStack();
    }

    public ItemStack getCostB() {
        return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY);
    }

    public ItemStack getResult() {
        return result;
    }

    public ItemStack assemble() {
        return result.copy();
    }

    public int getUses() {
        return uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public int getXp() {
        return xp;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public void increaseUses() {
        uses++;
    }

    public void resetUses() {
        uses = 0;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    /** True when the two offered stacks pay both costs. */
    public boolean satisfiedBy(ItemStack first, ItemStack second) {
        return pays(first, baseCostA) && (costB.isEmpty() ? true : pays(second, costB.get()));
    }

    private static boolean pays(ItemStack stack, ItemCost cost) {
        return cost.test(stack) && stack.getCount() >= cost.count();
    }

    /** Takes the costs from the stacks when the offer is in stock and they pay; false otherwise. */
    public boolean take(ItemStack first, ItemStack second) {
        if (isOutOfStock() || !satisfiedBy(first, second)) {
            return false;
        }
        first.shrink(baseCostA.count());
        costB.ifPresent(cost -> second.shrink(cost.count()));
        return true;
    }
}
