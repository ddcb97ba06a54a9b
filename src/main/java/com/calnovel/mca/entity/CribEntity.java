/*
 * Holds at most one baby item in a crib entity of a given wood. Right-clicking with a baby item in
 * hand puts one in, and right-clicking with an empty hand hands it back. The wood name and the
 * baby stack are written to the save data and read back from it. Item changes happen only on the
 * server, while both sides return SUCCESS for a handled click.
 */
package com.calnovel.mca.entity;

import com.calnovel.mca.item.BabyItem;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A crib of one wood that can hold one baby item: a player puts a baby in with it in hand and
 * takes it out with an empty hand.
 */
public class CribEntity extends Entity {
    private CribWoodType wood = CribWoodType.OAK;
    private ItemStack baby = ItemStack.EMPTY;

    public CribEntity(EntityType<? extends CribEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public CribWoodType getWoodType() {
        return wood;
    }

    public void setWoodType(CribWoodType wood) {
        this.wood = wood;
    }

    /** The baby item lying in the crib; empty when none. */
    public ItemStack getBaby() {
        return baby;
    }

    public void setBaby(ItemStack baby) {
        // Only one item of the given stack is kept, so placing a stack of several babies stores
        // one; copyWithCount gives a separate stack, so shrinking the held stack afterwards leaves
        // the stored one alone.
        this.baby = baby.copyWithCount(1);
    }

    public boolean hasBaby() {
        return !baby.isEmpty();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        ItemStack held = player.getItemInHand(hand);
        // Placing needs an empty crib; with a baby already inside, a held baby item fails this
        // check and the next one too, because the hand is not empty, so the click passes.
        if (!hasBaby() && held.getItem() instanceof BabyItem) {
            if (!level().isClientSide()) {
                setBaby(held);
                held.shrink(1);
            }
            return InteractionResult.SUCCESS;
        }
        if (hasBaby() && held.isEmpty()) {
            if (!level().isClientSide()) {
                // The stored stack itself goes into the hand, then the field is reset so the crib
                // counts as empty.
                player.setItemInHand(hand, baby);
                baby = ItemStack.EMPTY;
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putString("Wood", wood.name());
        // An empty crib writes no Baby key, and reading then falls back to an empty stack.
        if (hasBaby()) {
            output.store("Baby", ItemStack.CODEC, baby);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        try {
            // A missing key reads as OAK, and a name that matches no constant makes valueOf throw,
            // which also ends at OAK.
            wood = CribWoodType.valueOf(input.getStringOr("Wood", CribWoodType.OAK.name()));
        } catch (IllegalArgumentException unknown) {
            wood = CribWoodType.OAK;
        }
        baby = input.read("Baby", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
