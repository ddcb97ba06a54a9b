/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.levelgen.structure;

/** A kind of generated structure (a village, a monument...); registered under its id in the structure registry. */
public class Structure {
}
