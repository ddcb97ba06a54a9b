/*
 * Exposes an entity's spawn reason; the village-spawn check defaults to false.
 */
package com.calnovel.mca.ducks;

import net.minecraft.world.entity.EntitySpawnReason;

public interface IVillagerEntity {
    EntitySpawnReason mca$getSpawnReason();

    default boolean mca$isVillageSpawn() {
        return false;
    }
}
