/*
 * Response record that pairs an integer error code with a message.
 */
package com.calnovel.mca.client.gui.immersive_library.responses;

public record ErrorResponse(int code, String message) implements Response {
}
