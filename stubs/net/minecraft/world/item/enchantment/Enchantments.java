/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys of the enchantments; the entries live in the enchantment registry (reached through RegistryAccess.lookupOrThrow). */
public final class Enchantments {
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> MENDING = key("mending");
    public static final ResourceKey<Enchantment> LOYALTY = key("loyalty");

    static {
        bootstrap(net.minecraft.core.MappedRegistry.byKey(Registries.ENCHANTMENT));
    }

    private Enchantments() {
    }

    /** The filled enchantment registry. */
    public static Registry<Enchantment> registry() {
        return net.minecraft.core.MappedRegistry.byKey(Registries.ENCHANTMENT);
    }

    private static ResourceKey<Enchantment> key(String id) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(id));
    }

    /** Fills the enchantment registry; runs once, when this class loads. */
    public static Registry<Enchantment> bootstrap(Registry<Enchantment> registry) {
        // Only these seven exist here; the game loads every enchantment from data packs.
        registry.register(EFFICIENCY.identifier(), new Enchantment(5));
        registry.register(UNBREAKING.identifier(), new Enchantment(3));
        registry.register(SHARPNESS.identifier(), new Enchantment(5));
        registry.register(PROTECTION.identifier(), new Enchantment(4));
        registry.register(POWER.identifier(), new Enchantment(5));
        registry.register(MENDING.identifier(), new Enchantment(1));
        registry.register(LOYALTY.identifier(), new Enchantment(3));
        return registry;
    }
}
