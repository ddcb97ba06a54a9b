/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Either;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.GravityProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** A village-pool piece made of one template (by id, or given directly), with its processors. */
public class SinglePoolElement {
    protected final Either<Identifier, StructureTemplate> template;
    protected final List<StructureProcessor> processors;
    /** Terrain-matching pieces (streets) follow the ground. */
    private final boolean terrainMatching;

    public SinglePoolElement(Either<Identifier, StructureTemplate> template, List<StructureProcessor> processors, boolean terrainMatching) {
        this.template = template;
        this.processors = List.copyOf(processors);
        this.terrainMatching = terrainMatching;
    }

    /** Fresh settings for one placement; terrain-matching pieces get a gravity processor on the surface heightmap. */
    public StructurePlaceSettings getSettings(Rotation rotation, BoundingBox box, LiquidSettings liquidSettings, boolean keepJigsaws) {
        // keepJigsaws is ignored here; in Minecraft, false adds a processor turning jigsaw blocks
        // into their final blocks.
        StructurePlaceSettings settings = new StructurePlaceSettings();
        settings.setBoundingBox(box);
        settings.setRotation(rotation);
        settings.setLiquidSettings(liquidSettings);
        processors.forEach(settings::addProcessor);
        if (terrainMatching) {
            settings.addProcessor(new GravityProcessor(Heightmap.Types.WORLD_SURFACE_WG, -1));
        }
        return settings;
    }

    /** Places a directly given template; a template named by id needs the template manager the stand-in lacks. */
    public boolean place(ServerLevelAccessor level, BlockPos origin, Rotation rotation, BoundingBox box, LiquidSettings liquidSettings) {
        Optional<StructureTemplate> direct = template.right();
        return direct.isPresent() && direct.get().placeInWorld(level, origin, origin, getSettings(rotation, box, liquidSettings, false));
    }

    @Override
    public String toString() {
        return "Single[" + template + "]";
    }
}
