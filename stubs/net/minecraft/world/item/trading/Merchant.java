/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.trading;

import net.minecraft.world.entity.player.Player;

/** Something a player can trade with. */
public interface Merchant {
    MerchantOffers getOffers();

    void notifyTrade(MerchantOffer offer);

    Player getTradingPlayer();

    void setTradingPlayer(Player player);
}
