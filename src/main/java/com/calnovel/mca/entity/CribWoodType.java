/*
 * Enumerates eleven wood variants; declaration order fixes each constant's ordinal.
 */
package com.calnovel.mca.entity;

public enum CribWoodType {
    OAK,
    SPRUCE,
    ACACIA,
    BIRCH,
    CHERRY,
    CRIMSON,
    DARK_OAK,
    JUNGLE,
    MANGROVE,
    WARPED,
    BAMBOO,
}
