package com.calnovel.mca.item;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.relationship.Gender;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * A baby carried as an item. A living baby cannot be thrown away; a baby whose data was
 * invalidated (it has been born into the world or otherwise used up) is only an item.
 */
public class BabyItem extends Item implements SpecialCaseGift {
    /**
     * Custom-data key holding the used-up flag. A stack without it counts as living.
     */
    private static final String INVALIDATED_KEY = "Invalidated";

    private final Gender gender;

    public BabyItem(Gender gender, Item.Properties properties) {
        super(properties);
        this.gender = gender;
    }

    public Gender getGender() {
        return gender;
    }

    public static boolean hasBeenInvalidated(ItemStack stack) {
        // A stack with no custom data reads as not invalidated.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBooleanOr(INVALIDATED_KEY, false);
    }

    /** Marks the baby as used up, so it may be dropped and its loss no longer counts. */
    public static void invalidate(ItemStack stack) {
        // Only this flag is set, and other custom data on the stack is kept.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(INVALIDATED_KEY, true));
    }

    /** A baby is never given away: it stays in the player's arms and the villager says so. */
    @Override
    public InteractionResult handle(ServerPlayer player, VillagerEntityMCA villager) {
        villager.sendChatMessage(player, "gift.baby");
        // FAIL, so the gift is refused and the baby stays with the player.
        return InteractionResult.FAIL;
    }

    /**
     * Called when the player tries to drop the stack; false keeps it in the inventory. Only an
     * invalidated baby may be dropped, so a living baby is never left on the ground.
     */
    public boolean onDropped(ItemStack stack, Player player) {
        if (hasBeenInvalidated(stack)) {
            return true;
        }
        // With no player there is no one to tell, but the drop is still refused.
        if (player != null) {
            // Shown on the action bar, not in chat.
            player.displayClientMessage(Component.translatable("item.mca.baby.no_drop"), true);
        }
        return false;
    }
}
