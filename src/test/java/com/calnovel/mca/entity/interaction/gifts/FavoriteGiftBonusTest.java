/*
 * Sets a villager's favourite food and colour through editor data. A sneaking player then hands
 * over three gifts in a row, and the heart total is checked after each one. Bread matches the
 * food, an apple dyed red matches the colour, and a plain apple matches neither.
 */
package com.calnovel.mca.entity.interaction.gifts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FavoriteGiftBonusTest {
    @Test
    void aGiftOfTheFavouriteFoodOrColourIsWorthTenHeartsMore() {
        BlockPos center = BrainKit.area();
        VillagerEntityMCA person = BrainKit.person(center);
        CompoundTag data = new CompoundTag();
        CompoundTag mca = new CompoundTag();
        mca.putString("favoriteFood", "bread");
        mca.putString("favoriteColor", "red");
        // The two favourites are nested under the MCAData key of the compound that is passed to
        // syncFromEditor.
        data.put("MCAData", mca);
        person.syncFromEditor(data);
        ServerPlayer player = TestServer.join("brainGiver", Vec3.atBottomCenterOf(center.offset(1, 0, 0)));
        player.setShiftKeyDown(true);
        ItemStack red = new ItemStack(Items.APPLE);
        // The apple's dye component is set to the red dye's texture colour, which is what makes it
        // count as the favourite colour.
        red.set(DataComponents.DYED_COLOR, new DyedItemColor(DyeColor.RED.getTextureDiffuseColor()));
        // Any gift is worth 5: bread and the red apple 10 more each, the plain apple nothing more.
        ItemStack[] gifts = {new ItemStack(Items.BREAD), red, new ItemStack(Items.APPLE)};
        // These are running totals, not per-gift values: bread gives 5 + 10 = 15, the red apple
        // brings it to 15 + 5 + 10 = 30, and the plain apple to 30 + 5 = 35.
        int[] totals = {15, 30, 35};
        for (int i = 0; i < gifts.length; i++) {
            player.setItemInHand(InteractionHand.MAIN_HAND, gifts[i]);
            person.mobInteract(player, InteractionHand.MAIN_HAND);
            assertEquals(totals[i], person.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
        }
        // Sneaking is turned off again so the player does not keep that state after the test.
        player.setShiftKeyDown(false);
    }
}
