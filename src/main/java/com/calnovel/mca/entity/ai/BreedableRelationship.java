package com.calnovel.mca.entity.ai;

import com.calnovel.mca.entity.FamilyNames;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.server.NativeSocial;
import com.calnovel.mca.server.RaiderSocial;
import com.calnovel.mca.entity.ai.relationship.RelationshipState;
import com.calnovel.mca.entity.interaction.gifts.FavoriteGiftBonus;
import com.calnovel.mca.item.SpecialCaseGift;
import com.calnovel.mca.resources.data.Analysis;
import com.calnovel.mca.server.BabyTragedy;

import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** A villager's family ties: partner, parents, marriage and gifts. */
public class BreedableRelationship extends Relationship<VillagerEntityMCA> {
    /** Hearts any gift is worth before the favourites are added. */
    private static final int BASE_GIFT_HEARTS = 5;

    public BreedableRelationship(VillagerEntityMCA entity) {
        super(entity);
    }

    /**
     * The nil UUID marks no partner, so it maps to empty.
     */
    public Optional<UUID> getPartnerUUID() {
        UUID partner = getFamilyEntry().partner();
        return Util.NIL_UUID.equals(partner) ? Optional.empty() : Optional.of(partner);
    }

    /**
     * Empty both when unmarried and when the partner is not loaded in any of the server's levels.
     */
    public Optional<Entity> getPartner() {
        return getPartnerUUID().map(this::find);
    }

    /**
     * Parents not loaded in any level are left out.
     */
    public Stream<Entity> getParents() {
        return getFamilyEntry().streamParents().map(this::find).filter(e -> e != null);
    }

    /**
     * Every level of the server is searched, so a partner in another dimension is still found.
     * Server side only: the level is cast to ServerLevel.
     */
    private Entity find(UUID id) {
        for (ServerLevel level : ((ServerLevel) entity.level()).getServer().getAllLevels()) {
            Entity found = level.getEntity(id);
            if (found != null) return found;
        }
        return null;
    }

    public boolean isMarried() {
        return getPartnerUUID().isPresent();
    }

    public boolean isMarriedTo(UUID id) {
        return getPartnerUUID().filter(id::equals).isPresent();
    }

    /** Marrying also gives both spouses one surname. */
    public void marry(ServerPlayer player) {
        getFamilyEntry().setPartner(player.getUUID(), RelationshipState.MARRIED_TO_PLAYER);
        FamilyNames.shareSurname(this, player);
        RaiderSocial.onMarriage(entity, player, false);
    }

    public void endRelationShip(RelationshipState state) {
        // The nil UUID clears the partner, and the given state is stored with it.
        getFamilyEntry().setPartner(Util.NIL_UUID, state);
    }

    /** The player gives the item in hand: one is taken, and the hearts it earns are added to the memories. */
    public void giveGift(ServerPlayer player, Memories memory) {
        ItemStack stack = player.getMainHandItem();
        // An empty hand gives nothing and changes no hearts.
        if (stack.isEmpty()) {
            return;
        }
        // Some items take over being given (see SpecialCaseGift).
        if (stack.getItem() instanceof SpecialCaseGift special) {
            special.handle(player, entity);
            return;
        }
        // The sickened mod's stew cures a sick villager instead of being a gift.
        if (com.calnovel.mca.compat.SickenedCompat.cureGift(player, entity, stack)) {
            return;
        }
        // A cooked baby is no gift: it is taken, and the villager is outraged instead of pleased.
        if (BabyTragedy.isCookedBabySteak(stack)) {
            BabyTragedy.onCookedBabyGifted(entity, player, stack);
            stack.shrink(1);
            return;
        }
        // Worked example: base 5 plus a favourite bonus of 3 gives 8 hearts. That is over 5, so
        // the villager calls it great.
        Analysis analysis = new Analysis();
        analysis.add("base", BASE_GIFT_HEARTS);
        FavoriteGiftBonus.addTo(analysis, entity, stack);
        memory.modHearts(analysis.getTotal());
        RaiderSocial.onInteraction(entity, player, analysis.getTotal());
        // The villager keeps one of the item even in creative, where the player's stack is not
        // shrunk.
        NativeSocial.giftInventory(entity).addItem(stack.copyWithCount(1));
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // Only a bonus above zero makes it great; a bonus of zero or less gets the plain reply.
        entity.sendChatMessage(player, analysis.getTotal() > BASE_GIFT_HEARTS ? "gift.great" : "gift.good");
    }
}
