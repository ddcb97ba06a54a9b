/*
 * The chores a villager can be assigned, with NONE meaning no chore.
 */
package com.calnovel.mca.entity.ai;

public enum Chore {
    NONE,
    PROSPECT
}
