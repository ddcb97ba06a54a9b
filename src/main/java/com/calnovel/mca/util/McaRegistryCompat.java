/*
 * Looks up entities, blocks and items in the built-in registries by a bare id placed in the
 * default namespace.
 */
package com.calnovel.mca.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class McaRegistryCompat {
    private McaRegistryCompat() {
    }

    public static <T extends Entity> EntityType<T> entityType(String id) {
        // The cast is unchecked: the caller's type parameter is not verified against the
        // registered entity type.
        return (EntityType<T>) BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace(id));
    }

    public static Block block(String id) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(id));
    }

    public static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id));
    }
}
