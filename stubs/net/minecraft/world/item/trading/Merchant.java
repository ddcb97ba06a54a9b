/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.trading;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;

/** Something a player can trade with. */
public interface Merchant {
    MerchantOffers getOffers();

    void notifyTrade(MerchantOffer offer);

    Player getTradingPlayer();

    void setTradingPlayer(Player player);

    /** Opens the trading menu on the player, in place of any other (the name and level are for the client's screen). */
    default void openTradingScreen(Player player, Component name, int level) {
        player.closeContainer();
        // Id 0 always; the game assigns the next.
        player.containerMenu = new MerchantMenu(0, player.getInventory(), this);
    }
}
