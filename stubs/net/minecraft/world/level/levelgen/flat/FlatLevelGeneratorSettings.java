/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.levelgen.flat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** A flat preset: its layers from the bottom up, and the structure sets it names (none means the level's own). */
public class FlatLevelGeneratorSettings {
    private final Optional<HolderSet<StructureSet>> structureOverrides;
    private final List<FlatLayerInfo> layersInfo;

    public FlatLevelGeneratorSettings(Optional<HolderSet<StructureSet>> structureOverrides, List<FlatLayerInfo> layersInfo) {
        this.structureOverrides = structureOverrides;
        this.layersInfo = List.copyOf(layersInfo);
    }

    public Optional<HolderSet<StructureSet>> structureOverrides() {
        return structureOverrides;
    }

    public List<FlatLayerInfo> getLayersInfo() {
        return layersInfo;
    }

    /** One state per block of height, bottom first. */
    public List<BlockState> getLayers() {
        List<BlockState> out = new ArrayList<>();
        for (FlatLayerInfo layer : layersInfo) {
            for (int i = 0; i < layer.getHeight(); i++) {
                out.add(layer.getBlockState());
            }
        }
        return out;
    }
}
