/*
 * Callback invoked when a skin list has been updated.
 */
package com.calnovel.mca.client.gui;

public interface SkinListUpdateListener {
    void skinListUpdatedCallback();
}
