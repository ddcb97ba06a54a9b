/*
 * Declares one hook that resets an implementer's death state.
 */
package com.calnovel.mca.entity;

public interface RevivalState {
    void mca$resetDeathState();
}
