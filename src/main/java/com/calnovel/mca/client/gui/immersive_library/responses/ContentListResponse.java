/*
 * Response record that wraps an array of lightweight content entries.
 */
package com.calnovel.mca.client.gui.immersive_library.responses;

import com.calnovel.mca.client.gui.immersive_library.types.LiteContent;

public record ContentListResponse(LiteContent[] contents) implements Response {
}
