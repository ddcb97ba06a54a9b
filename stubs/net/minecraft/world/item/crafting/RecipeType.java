/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class RecipeType<T extends Recipe<?>> {
    /**
     * Only smelting exists here; the game has many types.
     */
    public static final RecipeType<SmeltingRecipe> SMELTING = register("smelting");

    private final String name;

    private RecipeType(String name) {
        this.name = name;
    }

    private static <T extends Recipe<?>> RecipeType<T> register(String id) {
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, Identifier.withDefaultNamespace(id), new RecipeType<>(id));
    }

    @Override
    public String toString() {
        return name;
    }
}
