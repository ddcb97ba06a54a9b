/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** The structure sets a generator may place, fixed when the level starts. */
public record ChunkGeneratorStructureState(RandomState randomState, List<Holder<StructureSet>> possibleStructureSets, long levelSeed) {
}
