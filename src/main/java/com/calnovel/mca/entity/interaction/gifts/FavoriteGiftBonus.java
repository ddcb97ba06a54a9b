package com.calnovel.mca.entity.interaction.gifts;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.resources.data.Analysis;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

/**
 * Adds the favorite food/color component line (and bonus points) to a gift analysis.
 *
 * <p>Favorite food grants +10 when the gift's registered item id equals the recipient's favorite
 * food. Color matches grant +10 for a close color, +5 for a similar one; non-dyed items resolve
 * their color from the dye name at the start of their item id.
 */
public final class FavoriteGiftBonus {
    private FavoriteGiftBonus() {}

    public static void addTo(Analysis analysis, VillagerEntityMCA villager, ItemStack stack) {
        String favoriteFoodId = villager.getFavoriteFood();
        // Ids without a namespace are taken as minecraft ids before comparing with the full item
        // key.
        if (!favoriteFoodId.contains(":")) favoriteFoodId = "minecraft:" + favoriteFoodId;
        var itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId.toString().equals(favoriteFoodId)) {
            analysis.add("favorite_food", 10);
        }
        int colorBonus = colorBonus(villager, stack);
        if (colorBonus > 0) {
            // Only a bonus of exactly 10 is reported as the favorite color; 5 is a similar color.
            analysis.add(colorBonus == 10 ? "favorite_color" : "similar_favorite_color", colorBonus);
        }
    }

    public static int colorBonus(VillagerEntityMCA villager, ItemStack stack) {
        DyeColor favorite = null;
        // An unknown favorite color name matches no dye and yields no bonus.
        for (var dye : DyeColor.values()) {
            if (dye.getName().equals(villager.getFavoriteColor())) {
                favorite = dye;
            }
        }
        if (favorite == null) return 0;
        // A dye component takes precedence over any color in the item name.
        DyedItemColor dyed = stack.get(DataComponents.DYED_COLOR);
        if (dyed != null) {
            return FavoriteColorMatch.bonus(favorite.getTextureDiffuseColor(), dyed.rgb());
        }
        String itemName = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        DyeColor itemDye = null;
        for (var dye : DyeColor.values()) {
            String dyeName = dye.getName();
            // The name must equal the dye or start with it plus an underscore; the longest match
            // wins, so light_blue_wool resolves to light_blue rather than a shorter name.
            if (itemName.equals(dyeName) || itemName.startsWith(dyeName + "_")) {
                if (itemDye == null || dyeName.length() > itemDye.getName().length()) {
                    itemDye = dye;
                }
            }
        }
        if (itemDye == null) return 0;
        return FavoriteColorMatch.bonus(favorite.getTextureDiffuseColor(), itemDye.getTextureDiffuseColor());
    }
}
