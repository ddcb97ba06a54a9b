/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob implements net.minecraft.world.item.trading.Merchant {
    private final SimpleContainer inventory = new SimpleContainer(8);
    protected MerchantOffers offers;
    private Player tradingPlayer;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    public MerchantOffers getOffers() {
        // A new list stays empty here; the game fills it with trades, and refuses to build it on
        // the client.
        if (offers == null) {
            offers = new MerchantOffers();
        }
        return offers;
    }

    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    public void setTradingPlayer(Player player) {
        tradingPlayer = player;
    }

    public boolean isTrading() {
        return tradingPlayer != null;
    }

    public void notifyTrade(MerchantOffer offer) {
        offer.increaseUses();
    }
}
