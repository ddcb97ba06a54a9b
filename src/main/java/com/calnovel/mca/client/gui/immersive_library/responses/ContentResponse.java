/*
 * Response record that wraps a single Content value, nothing else.
 */
package com.calnovel.mca.client.gui.immersive_library.responses;

import com.calnovel.mca.client.gui.immersive_library.types.Content;

public record ContentResponse(Content content) implements Response {
}
