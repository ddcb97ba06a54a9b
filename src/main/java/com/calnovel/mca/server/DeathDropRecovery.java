/*
 * Tags dropped items with the UUID of the villager they came from and, while that villager lives,
 * puts them back in its inventory. tick polls each tagged item every 40 ticks, looks for the owner
 * in every level and hands the item to recover.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;

public final class DeathDropRecovery {
    private static final String PREFIX = "mca_death_drop:";

    private DeathDropRecovery() {
    }

    /**
     * Returns the first tag with the prefix that parses as a UUID; malformed tags are skipped.
     */
    public static Optional<UUID> owner(ItemEntity item) {
        for (String tag : item.entityTags()) {
            if (tag.startsWith(PREFIX)) {
                try {
                    return Optional.of(UUID.fromString(tag.substring(PREFIX.length())));
                } catch (IllegalArgumentException ignored) {
                    // Not a valid UUID; try the next tag.
                }
            }
        }
        return Optional.empty();
    }

    public static void mark(ItemEntity item, VillagerEntityMCA owner) {
        item.addTag(PREFIX + owner.getUUID());
    }

    /**
     * Two unowned items also match, since both give empty.
     */
    public static boolean mayMerge(ItemEntity first, ItemEntity second) {
        return owner(first).equals(owner(second));
    }

    public static void recover(ItemEntity item, VillagerEntityMCA person) {
        if (item.isRemoved() || !person.isAlive() || owner(item).filter(person.getUUID()::equals).isEmpty()) return;
        // addItem returns what did not fit, and the item entity keeps only that remainder.
        var remaining = person.getInventory().addItem(item.getItem().copy());
        if (remaining.isEmpty()) {
            item.discard();
        } else {
            item.setItem(remaining);
        }
    }

    public static void tick(ItemEntity item) {
        // Adding the entity id spreads different items' checks across the 40-tick cycle; floorMod
        // keeps negative sums in range.
        if (!(item.level() instanceof ServerLevel world) || Math.floorMod(item.tickCount + item.getId(), 40) != 0) {
            return;
        }
        Optional<UUID> id = owner(item);
        if (id.isEmpty()) {
            return;
        }
        for (ServerLevel level : world.getServer().getAllLevels()) {
            if (level.getEntity(id.get()) instanceof VillagerEntityMCA person && person.isAlive()) {
                recover(item, person);
                return;
            }
        }
    }
}
