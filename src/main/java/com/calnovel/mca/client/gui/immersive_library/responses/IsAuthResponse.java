/*
 * Response record that carries one boolean flag: whether authenticated.
 */
package com.calnovel.mca.client.gui.immersive_library.responses;

public record IsAuthResponse(boolean authenticated) implements Response {
}
