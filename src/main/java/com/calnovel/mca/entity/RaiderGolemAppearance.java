/*
 * Reads and writes a grey-raider flag on any implementing object.
 */
package com.calnovel.mca.entity;

public interface RaiderGolemAppearance {
    boolean mca$isGreyRaider();

    void mca$setGreyRaider(boolean greyRaider);
}
