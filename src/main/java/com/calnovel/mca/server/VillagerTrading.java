/*
 * Lets villagers spend emeralds on better armour, or on better pickaxes when they are miners, from
 * nearby villagers who trade. tick acts every 20 ticks for each buyer. With no visit active, it
 * searches at most once every 200 ticks for the nearest seller with a useful offer and records a
 * Visit. Later calls walk the buyer toward that seller until it is within 3 blocks and in sight.
 * Then one purchase is tried and the visit ends. purchase simulates the exchange on copies of both
 * inventories before changing anything real. NEXT and VISITS use Guava weak keys, so their entries
 * do not keep unloaded villagers in memory.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.google.common.collect.MapMaker;

import java.util.Comparator;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.item.trading.MerchantOffer;

public final class VillagerTrading {

    /**
     * Game time before which a buyer may not start another search: now + 200 after a search
     * starts, now + 1200 after a purchase.
     */
    private static final Map<VillagerEntityMCA, Long> NEXT = new MapMaker().weakKeys().makeMap();
    /**
     * The visit a buyer is currently making, if any; finish removes it.
     */
    private static final Map<VillagerEntityMCA, Visit> VISITS = new MapMaker().weakKeys().makeMap();

    private static final class Visit {
        final VillagerEntityMCA seller;
        final long expires;
        /**
         * The walk target this visit last set; finish compares it by reference.
         */
        WalkTarget walk;

        Visit(VillagerEntityMCA seller, long now) {
            this.seller = seller;
            // A visit lasts at most 600 ticks.
            this.expires = now + 600L;
        }
    }

    private VillagerTrading() {
    }

    /**
     * Used for both buyer and seller: each must be alive, driven by AI and free of other activity
     * such as sleeping, trading, panicking, fighting, being kidnapped or talking with a player.
     */
    private static boolean available(VillagerEntityMCA villager) {
        return villager.isAlive()
                && !villager.isRemoved()
                && !villager.isNoAi()
                && !villager.isKidnapped()
                && !villager.isSleeping()
                && !villager.isTrading()
                && !villager.getVillagerBrain().isPanicking()
                && !ProfessionsMCA.isRaider(villager.getProfession())
                && !villager.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                && villager.getInteractions().getInteractingPlayer().isEmpty();
    }

    public static void tick(VillagerEntityMCA buyer) {
        // The cadence follows the buyer's own tickCount, so different villagers run on different
        // ticks.
        if (!(buyer.level() instanceof ServerLevel world) || buyer.tickCount % 20 != 0) {
            return;
        }

        Visit visit = VISITS.get(buyer);
        // A busy buyer drops its current visit, so a leftover walk target stops pulling it toward
        // the seller.
        if (!available(buyer)
                || buyer.getAgeState() == AgeState.BABY
                || buyer.getVillagerBrain().getMoveState() != MoveState.MOVE
                || buyer.getVillagerBrain().getCurrentJob() != Chore.NONE
                || ClericAid.isHelping(buyer)
                || CaptiveRescue.isHelping(buyer)
                || VillageWarfare.isFighting(buyer)) {
            if (visit != null) {
                finish(buyer);
            }
            return;
        }

        long now = world.getGameTime();
        if (visit == null) {
            if (now < NEXT.getOrDefault(buyer, 0L)) {
                return;
            }
            // NEXT is set before the emerald and seller checks, so a buyer with no emeralds or no
            // good seller still waits 200 ticks before searching again.
            NEXT.put(buyer, now + 200L);
            if (buyer.getInventory().countItem(Items.EMERALD) == 0) {
                return;
            }

            // Nearest visible trader that has something worth buying
            VillagerEntityMCA best = world.getEntitiesOfClass(VillagerEntityMCA.class, buyer.getBoundingBox().inflate(16.0),
                            villager -> villager != buyer && available(villager) && villager.canTradeWithProfession()
                                    && villager.distanceToSqr(buyer) <= 256.0 && buyer.hasLineOfSight(villager))
                    .stream()
                    .sorted(Comparator.comparingDouble(buyer::distanceToSqr))
                    .filter(villager -> findOffer(buyer, villager) != null)
                    .findFirst()
                    .orElse(null);
            if (best == null) {
                return;
            }

            visit = new Visit(best, now);
            VISITS.put(buyer, visit);
        }

        VillagerEntityMCA seller = visit.seller;
        // The visit is abandoned if the seller becomes unavailable, changes level or stops
        // trading, if 600 ticks pass, or if the buyer is more than 24 blocks away (576 = 24²).
        if (!available(seller) || seller.level() != world || !seller.canTradeWithProfession()
                || now >= visit.expires || buyer.distanceToSqr(seller) > 576.0) {
            finish(buyer);
            return;
        }

        // Beyond 3 blocks (9 = 3²) or out of sight, the buyer is set to IDLE and given a walk
        // target that follows the seller at speed 0.5 and stops within 2 blocks. The target is set
        // again on every run.
        if (buyer.distanceToSqr(seller) > 9.0 || !buyer.hasLineOfSight(seller)) {
            buyer.getBrain().setActiveActivityIfPossible(Activity.IDLE);
            visit.walk = new WalkTarget(new EntityTracker(seller, false), 0.5F, 2);
            buyer.getBrain().setMemory(MemoryModuleType.WALK_TARGET, visit.walk);
            return;
        }

        MerchantOffer offer = findOffer(buyer, seller);
        // Only a successful purchase pushes the next search to 1200 ticks away; either way the
        // visit ends, so each visit tries one purchase.
        if (offer != null && purchase(buyer, seller, offer)) {
            NEXT.put(buyer, now + 1200L);
        }
        finish(buyer);
    }

    private static MerchantOffer findOffer(VillagerEntityMCA buyer, VillagerEntityMCA seller) {
        // An offer qualifies only if it is in stock, is paid in emeralds alone, costs no more than
        // the buyer holds, and gives a useful result. The cheapest one wins. Example: with 10
        // emeralds and offers costing 12, 5 and 7, the 12 is excluded and the 5 is picked.
        int emeralds = buyer.getInventory().countItem(Items.EMERALD);
        return seller.getOffers().stream()
                .filter(offer -> !offer.isOutOfStock()
                        && offer.getCostB().isEmpty()
                        && offer.getCostA().is(Items.EMERALD)
                        && offer.getCostA().getCount() > 0
                        && offer.getCostA().getCount() <= emeralds
                        && offer.satisfiedBy(new ItemStack(Items.EMERALD, offer.getCostA().getCount()), ItemStack.EMPTY)
                        && useful(buyer, offer.getResult()))
                .min(Comparator.comparingInt(offer -> offer.getCostA().getCount()))
                .orElse(null);
    }

    /**
     * Only four armour slots and, for a miner, pickaxes can be useful; any other equippable item
     * or other result is rejected.
     */
    private static boolean useful(VillagerEntityMCA buyer, ItemStack result) {
        if (result.isEmpty()) {
            return false;
        }

        Equippable equippable = result.get(DataComponents.EQUIPPABLE);
        if (equippable != null) {
            EquipmentSlot slot = equippable.slot();
            if (slot == EquipmentSlot.HEAD || slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET) {
                // Worth buying only if more durable than anything worn or carried for that slot
                int best = buyer.getItemBySlot(slot).getMaxDamage();
                for (int i = 0; i < buyer.getInventory().getContainerSize(); i++) {
                    ItemStack stack = buyer.getInventory().getItem(i);
                    Equippable stored = stack.get(DataComponents.EQUIPPABLE);
                    if (stored != null && stored.slot() == slot) {
                        best = Math.max(best, stack.getMaxDamage());
                    }
                }
                return result.getMaxDamage() > best;
            }
            return false;
        }

        if (buyer.getProfession() == ProfessionsMCA.MINER && result.is(ItemTags.PICKAXES)) {
            // The baseline is an iron pickaxe's durability, so a miner buys only a pickaxe
            // stronger than iron, even when it carries none.
            int best = new ItemStack(Items.IRON_PICKAXE).getMaxDamage();
            for (int i = 0; i < buyer.getInventory().getContainerSize(); i++) {
                ItemStack stack = buyer.getInventory().getItem(i);
                if (stack.is(ItemTags.PICKAXES)) {
                    best = Math.max(best, stack.getMaxDamage());
                }
            }
            return result.getMaxDamage() > best;
        }

        return false;
    }

    /**
     * Each stack is copied into a container of the same size, so the simulation leaves the real
     * stacks untouched and the results can be written back slot for slot.
     */
    private static SimpleContainer copy(SimpleContainer inventory) {
        SimpleContainer copy = new SimpleContainer(inventory.getContainerSize());
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            copy.setItem(i, inventory.getItem(i).copy());
        }
        return copy;
    }

    private static boolean purchase(VillagerEntityMCA buyer, VillagerEntityMCA seller, MerchantOffer offer) {
        ItemStack result = offer.getResult().copy();
        ItemStack payment = offer.getCostA().copy();
        if (!offer.satisfiedBy(payment, ItemStack.EMPTY)) {
            return false;
        }

        // Simulate the exchange on copies so nothing changes unless both sides have room
        SimpleContainer buyerAfter = copy(buyer.getInventory());
        SimpleContainer sellerAfter = copy(seller.getInventory());
        // The simulation fails if the full emerald price cannot be removed, the result does not
        // fully fit the buyer, or the payment does not fully fit the seller. The real inventories
        // are unchanged in each case.
        if (buyerAfter.removeItemType(Items.EMERALD, payment.getCount()).getCount() != payment.getCount()
                || !buyerAfter.addItem(result.copy()).isEmpty()
                || !sellerAfter.addItem(payment.copy()).isEmpty()) {
            return false;
        }

        // offer.take runs only after the simulation succeeds; if it refuses, nothing has been
        // written yet.
        if (!offer.take(payment, ItemStack.EMPTY)) {
            return false;
        }

        // The simulated contents replace each real slot of the buyer and the seller.
        for (int i = 0; i < buyerAfter.getContainerSize(); i++) {
            buyer.getInventory().setItem(i, buyerAfter.getItem(i));
        }
        for (int i = 0; i < sellerAfter.getContainerSize(); i++) {
            seller.getInventory().setItem(i, sellerAfter.getItem(i));
        }

        seller.notifyVillagerTrade(offer);
        Equippable equippable = result.get(DataComponents.EQUIPPABLE);
        if (equippable != null) {
            buyer.getVillagerBrain().setArmorWear(true);
            // Bought armour is put on directly, so the copy added to the inventory is taken out.
            ItemStack worn = buyer.getItemBySlot(equippable.slot());
            buyer.setItemSlot(equippable.slot(), result.copy());
            buyer.getInventory().removeItemType(result.getItem(), result.getCount());
            if (!worn.isEmpty()) {
                buyer.getInventory().addItem(worn);
            }
        }
        buyer.swing(buyer.getDominantHand(), SwingAnimation.DEFAULT);
        seller.swing(seller.getDominantHand(), SwingAnimation.DEFAULT);
        return true;
    }

    private static void finish(VillagerEntityMCA buyer) {
        Visit visit = VISITS.remove(buyer);
        // Only clear the walk target if it is still the one set for this visit
        if (visit != null && buyer.getBrain().getMemoryInternal(MemoryModuleType.WALK_TARGET).orElse(null) == visit.walk) {
            buyer.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            buyer.getNavigation().stop();
            buyer.getBrain().updateActivityFromSchedule(buyer.level().environmentAttributes(), buyer.level().getGameTime(), buyer.position());
        }
    }
}
