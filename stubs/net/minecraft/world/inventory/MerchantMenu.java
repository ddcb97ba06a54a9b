/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;

/**
 * The trading menu: slots 0 and 1 take the payment, slot 2 gives the offer's result, then the
 * player's inventory. Closing it gives back the payment and ends the merchant's trade.
 */
public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final MerchantContainer tradeContainer;

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(containerId);
        this.trader = trader;
        this.tradeContainer = new MerchantContainer(trader);
        addSlot(new Slot(tradeContainer, 0, 136, 37));
        addSlot(new Slot(tradeContainer, 1, 162, 37));
        addSlot(new MerchantResultSlot(inventory.player, trader, tradeContainer, 2, 220, 37));
        addStandardInventorySlots(inventory, 108, 84);
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.getTradingPlayer() == player;
    }

    @Override
    public void removed(Player player) {
        trader.setTradingPlayer(null);
        // Unlike Minecraft, the payment is placed back even when the player is dead.
        for (int i = 0; i < 2; i++) {
            player.getInventory().placeItemBackInInventory(tradeContainer.removeItemNoUpdate(i));
        }
    }
}
