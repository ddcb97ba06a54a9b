/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * The trading slots: 0 and 1 take the payment, 2 shows the result of the selected offer (the
 * first offer, or the one chosen with setSelectionHint, that the payment satisfies).
 */
public class MerchantContainer extends SimpleContainer {
    private final Merchant merchant;
    private MerchantOffer activeOffer;
    private int selectionHint;

    public MerchantContainer(Merchant merchant) {
        super(3);
        this.merchant = merchant;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        super.setItem(slot, stack);
        if (slot != 2) {
            updateSellItem();
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack out = super.removeItem(slot, amount);
        if (slot != 2) {
            updateSellItem();
        }
        return out;
    }

    public void updateSellItem() {
        activeOffer = null;
        ItemStack first = getItem(0);
        ItemStack second = getItem(1);
        if (first.isEmpty()) {
            first = second;
            second = ItemStack.EMPTY;
        }
        var offers = merchant.getOffers();
        if (!first.isEmpty() && !offers.isEmpty()) {
            MerchantOffer hinted = selectionHint >= 0 && selectionHint < offers.size() ? offers.get(selectionHint) : null;
            MerchantOffer found = hinted != null && hinted.satisfiedBy(first, second) && !hinted.isOutOfStock() ? hinted : null;
            for (int i = 0; found == null && i < offers.size(); i++) {
                MerchantOffer offer = offers.get(i);
                if (offer.satisfiedBy(first, second) && !offer.isOutOfStock()) {
                    found = offer;
                }
            }
            activeOffer = found;
        }
        // Minecraft also reports the new result to the merchant through notifyTradeUpdated and
        // records the offer's experience, while this stub only fills slot 2.
        super.setItem(2, activeOffer == null ? ItemStack.EMPTY : activeOffer.assemble());
    }

    public MerchantOffer getActiveOffer() {
        return activeOffer;
    }

    public void setSelectionHint(int hint) {
        selectionHint = hint;
        updateSellItem();
    }
}
