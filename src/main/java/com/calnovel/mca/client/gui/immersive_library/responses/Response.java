/*
 * Marker interface with no methods; each record shown here implements it.
 */
package com.calnovel.mca.client.gui.immersive_library.responses;

public interface Response {
}
