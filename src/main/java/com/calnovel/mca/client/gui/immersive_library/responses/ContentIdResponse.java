/*
 * Response record that holds only an integer content id.
 */
package com.calnovel.mca.client.gui.immersive_library.responses;

public record ContentIdResponse(int contentid) implements Response {
}
