/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
