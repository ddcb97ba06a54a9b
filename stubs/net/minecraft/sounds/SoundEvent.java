/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier id) {
        // No fixed range is kept here; the game's SoundEvent also holds an optional one.
        return new SoundEvent(id);
    }
}
