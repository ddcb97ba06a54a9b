/*
 * Lets a working villager trade for emeralds a player has dropped next to it, without opening the
 * trading menu. On ticks divisible by 10, if the villager is free and its cooldown has passed, it
 * looks within 1.5 blocks for emerald stacks owned by a nearby player. It picks one offer at
 * random whose only cost those emeralds cover, throws the result toward that player, takes the
 * payment and reports the trade. A weak-keyed map stores the next game time at which each villager
 * may trade again.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.google.common.collect.MapMaker;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

public final class DroppedEmeraldTrading {
    /**
     * Next allowed game time for each villager. A missing entry reads as 0, so a villager's first
     * trade is never delayed. Weak keys mean an entry does not keep a villager object reachable.
     */
    private static final Map<VillagerEntityMCA, Long> NEXT = new MapMaker().weakKeys().makeMap();

    private DroppedEmeraldTrading() {
    }

    public static void tick(VillagerEntityMCA villager) {
        // Skips the tick for villagers that are busy with a player's menu, fighting, kidnapped,
        // without AI, unable to trade in their profession, or still cooling down.
        if (!(villager.level() instanceof ServerLevel world)
                || villager.tickCount % 10 != 0
                || !villager.isAlive()
                || villager.isKidnapped()
                || villager.isNoAi()
                || !villager.canTradeWithProfession()
                || villager.getTradingPlayer() != null
                || villager.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                || world.getGameTime() < NEXT.getOrDefault(villager, 0L)) {
            return;
        }

        // An item age of at least 10 ticks ignores emeralds that landed only moments ago.
        for (ItemEntity emerald : world.getEntitiesOfClass(ItemEntity.class,
                villager.getBoundingBox().inflate(1.5),
                item -> item.isAlive() && item.getAge() >= 10 && item.getItem().is(Items.EMERALD))) {
            // Only stacks whose owner is a non-spectating server player in the same level and
            // within 16 blocks (256 squared) are used. Other stacks are skipped and left
            // untouched.
            if (!(emerald.getOwner() instanceof ServerPlayer player)
                    || player.level() != world || player.isSpectator()
                    || player.distanceToSqr(villager) > 16.0D * 16.0D) {
                continue;
            }

            // An offer qualifies only if it is in stock, costs emeralds alone, gives a non-empty
            // result, and the dropped count covers its cost. For example, a 5-emerald stack meets
            // a 3-emerald offer but not a 6-emerald one.
            List<MerchantOffer> offers = villager.getOffers().stream()
                    .filter(offer -> !offer.isOutOfStock()
                            && offer.getCostB().isEmpty()
                            && offer.getCostA().is(Items.EMERALD)
                            && !offer.getResult().isEmpty()
                            && offer.satisfiedBy(emerald.getItem(), ItemStack.EMPTY))
                    .toList();
            if (offers.isEmpty()) {
                continue;
            }

            MerchantOffer offer = offers.get(world.getRandom().nextInt(offers.size()));
            ItemStack result = offer.getResult().copy();
            // The result appears just below the villager's eyes. It moves 0.25 toward the player
            // along the normalized offset, with a 0.2 upward push.
            ItemEntity returned = new ItemEntity(world,
                    villager.getX(), villager.getEyeY() - 0.3D, villager.getZ(), result);
            returned.setDeltaMovement(player.position()
                    .subtract(villager.position())
                    .normalize()
                    .scale(0.25D)
                    .add(0.0D, 0.2D, 0.0D));
            returned.setPickUpDelay(10);
            returned.setThrower(villager);
            // A target UUID restricts pickup of the thrown item to this player.
            returned.setTarget(player.getUUID());

            // The result is spawned before any payment. If the spawn fails, the emeralds are left
            // as they were and this tick ends.
            if (!world.addFreshEntity(returned)) {
                return;
            }

            int cost = offer.getCostA().getCount();
            // take() checks the offer again and removes its cost from the dropped stack, which is
            // why the empty check below works. If take() fails, the thrown result is removed so
            // nothing is given for free.
            if (!offer.take(emerald.getItem(), ItemStack.EMPTY)) {
                returned.discard();
                return;
            }

            villager.take(emerald, cost);
            if (emerald.getItem().isEmpty()) {
                emerald.discard();
            } else {
                // Any leftover emeralds stay on the ground as a copy of the reduced stack.
                emerald.setItem(emerald.getItem().copy());
            }

            // notifyTrade runs with this player set as the trading player. The finally block
            // clears it again even if notifyTrade throws, because the gate above skips villagers
            // that have a trading player.
            villager.setTradingPlayer(player);
            try {
                villager.notifyTrade(offer);
            } finally {
                villager.setTradingPlayer(null);
            }
            // A bought policy is recorded, not handed over: its preview paper is taken back, as
            // the trading menu's sale does.
            if (MedicalInsurance.isPolicy(result)) {
                MedicalInsurance.consumePreview(player, returned.getItem());
            }
            // The 40-tick cooldown, together with the return below, allows at most one trade per
            // check and then a pause.
            NEXT.put(villager, world.getGameTime() + 40L);
            return;
        }
    }
}
