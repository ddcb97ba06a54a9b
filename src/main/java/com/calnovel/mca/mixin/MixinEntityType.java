/*
 * Declares no members and carries no Mixin annotation, so it targets nothing.
 */
package com.calnovel.mca.mixin;

public class MixinEntityType {
}
