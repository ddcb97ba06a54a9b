/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;

/** Structures generated together under one placement. */
public record StructureSet(List<Holder<Structure>> structures) {
}
