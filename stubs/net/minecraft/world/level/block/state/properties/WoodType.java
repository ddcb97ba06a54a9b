/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block.state.properties;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.SoundType;

/** A kind of wood: its name, block sounds and fence gate sounds. */
public record WoodType(String name, SoundType soundType, SoundEvent fenceGateClose, SoundEvent fenceGateOpen) {
    public static final WoodType OAK = new WoodType("oak", SoundType.WOOD, net.minecraft.sounds.SoundEvents.FENCE_GATE_CLOSE, net.minecraft.sounds.SoundEvents.FENCE_GATE_OPEN);
}
