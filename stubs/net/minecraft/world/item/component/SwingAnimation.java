/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.component;

public enum SwingAnimation {
    DEFAULT, STAB
}
