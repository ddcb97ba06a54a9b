/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network.protocol;

/** Something sent over a connection; here it is only recorded by the receiving side. */
public interface Packet<T> {
}
