/*
 * Gives implementers an asEntity view that casts this to Mob, throwing ClassCastException
 * otherwise.
 */
package com.calnovel.mca.entity;

import net.minecraft.world.entity.Mob;

public interface EntityWrapper {
    default Mob asEntity() {
        return (Mob) this;
    }
}
