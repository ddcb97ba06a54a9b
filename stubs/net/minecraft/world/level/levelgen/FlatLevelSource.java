/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.levelgen;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** Generates flat worlds: the preset's layers from the bottom of the level. */
public class FlatLevelSource {
    private final FlatLevelGeneratorSettings settings;

    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
        this.settings = settings;
    }

    public FlatLevelGeneratorSettings settings() {
        return settings;
    }

    /** The structure sets of this level: the preset's overrides, or else every registered set. */
    @SuppressWarnings("unchecked")
    public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> lookup, RandomState randomState, long seed) {
        Optional<HolderSet<StructureSet>> overrides = settings.structureOverrides();
        List<Holder<StructureSet>> sets = overrides.isPresent()
                ? overrides.get().stream().toList()
                : lookup.listElements().map(holder -> (Holder<StructureSet>) holder).toList();
        return new ChunkGeneratorStructureState(randomState, sets, seed);
    }

    /** Lays the preset's layers over the columns of the area, from the level's lowest height. */
    public void fill(Level level, int minX, int minZ, int maxX, int maxZ) {
        List<BlockState> layers = settings.getLayers();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int i = 0; i < layers.size(); i++) {
                    level.setBlock(new BlockPos(x, level.getMinY() + i, z), layers.get(i), 2);
                }
            }
        }
    }
}
