/*
 * Response record that wraps a single User value, nothing else.
 */
package com.calnovel.mca.client.gui.immersive_library.responses;

import com.calnovel.mca.client.gui.immersive_library.types.User;

public record UserResponse(User user) implements Response {
}
