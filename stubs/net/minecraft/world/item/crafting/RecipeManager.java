/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** The server's recipes; the stand-in knows the furnace recipes of the ores and meats the code cooks. */
public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    /**
     * Holds just these eight furnace recipes, each cooking in 200 ticks; Minecraft's manager loads
     * its recipes, of many types, from data packs.
     */
    public RecipeManager() {
        smelting("iron_ingot_from_raw_iron", Items.RAW_IRON, Items.IRON_INGOT, 0.7F);
        smelting("gold_ingot_from_raw_gold", Items.RAW_GOLD, Items.GOLD_INGOT, 1.0F);
        smelting("copper_ingot_from_raw_copper", Items.RAW_COPPER, Items.COPPER_INGOT, 0.7F);
        smelting("cooked_beef", Items.BEEF, Items.COOKED_BEEF, 0.35F);
        smelting("cooked_porkchop", Items.PORKCHOP, Items.COOKED_PORKCHOP, 0.35F);
        smelting("cooked_chicken", Items.CHICKEN, Items.COOKED_CHICKEN, 0.35F);
        smelting("cooked_mutton", Items.MUTTON, Items.COOKED_MUTTON, 0.35F);
        smelting("cooked_rabbit", Items.RABBIT, Items.COOKED_RABBIT, 0.35F);
    }

    private void smelting(String id, Item input, Item result, float experience) {
        add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.withDefaultNamespace(id)), new SmeltingRecipe(input, new ItemStack(result), experience, 200)));
    }

    public void add(RecipeHolder<?> recipe) {
        recipes.add(recipe);
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }
}
