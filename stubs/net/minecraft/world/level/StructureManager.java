/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** The structures generated in one level. */
public class StructureManager {
    private final Level level;
    private final List<StructureStart> starts = new ArrayList<>();

    public StructureManager(Level level) {
        this.level = level;
    }

    /** Records a generated structure (the stand-in generates none by itself). */
    public void addStart(StructureStart start) {
        starts.add(start);
    }

    public List<StructureStart> startsForStructure(Predicate<Holder<Structure>> filter) {
        return starts.stream().filter(start -> start.isValid() && filter.test(holder(start))).toList();
    }

    /** The first structure of the kind whose box holds the position, or the invalid start. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Holder<Structure>> filter) {
        for (StructureStart start : starts) {
            // Tests the whole start's box, unlike Minecraft, which needs one of the start's pieces
            // to hold the position.
            if (start.isValid() && start.getBoundingBox().isInside(pos) && filter.test(holder(start))) {
                return start;
            }
        }
        return StructureStart.INVALID_START;
    }

    private Holder<Structure> holder(StructureStart start) {
        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        return registry.wrapAsHolder(start.getStructure());
    }
}
