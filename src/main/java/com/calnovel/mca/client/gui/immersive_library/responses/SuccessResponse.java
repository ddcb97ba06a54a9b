/*
 * Response record with no fields, so it holds no data.
 */
package com.calnovel.mca.client.gui.immersive_library.responses;

public record SuccessResponse() implements Response {
}
