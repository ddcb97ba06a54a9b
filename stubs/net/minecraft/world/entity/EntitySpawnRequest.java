/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity;

public record EntitySpawnRequest(EntitySpawnReason reason, boolean fromSpawner) {
}
