/*
 * Checks two parts of world generation on the shared test level: where village street pieces end
 * up on grassy ground, and which structure sets a superflat generator offers when its top layer is
 * water. placeStreet places a one-block dirt-path template using the placement settings of a pool
 * element for a given template id, so any processing tied to that id decides where the path lands.
 * structureSets builds a flat generator of one bedrock layer under three layers of a chosen block,
 * given an optional override set, and returns the structure sets its generator state would try.
 */
package com.calnovel.mca.server.world;

import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.MCA;
import com.calnovel.mca.TestServer;
import com.mojang.datafixers.util.Either;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.junit.jupiter.api.Test;

class WorldGenTest {
    private static final ServerLevel LEVEL = TestServer.level();

    /** A street block placed as a piece of that template would be, over grass and a plant; the grass position is returned. */
    static BlockPos placeStreet(String templateId, int x) {
        BlockPos ground = new BlockPos(x, 63, -180);
        LEVEL.setBlockAndUpdate(ground, Blocks.GRASS_BLOCK.defaultBlockState());
        LEVEL.setBlockAndUpdate(ground.above(), Blocks.SHORT_GRASS.defaultBlockState());
        // The template holds only a dirt path at its own origin. The placement settings come from
        // a SinglePoolElement for templateId with no processors listed, so any change to where the
        // path lands comes from that id.
        new StructureTemplate(List.of(new StructureTemplate.StructureBlockInfo(BlockPos.ZERO, Blocks.DIRT_PATH.defaultBlockState(), null))).placeInWorld(LEVEL, ground.above(9), ground,
                new SinglePoolElement(Either.left(Identifier.parse(templateId)), List.of(), true).getSettings(Rotation.NONE, null, LiquidSettings.IGNORE_WATERLOGGING, false));
        return ground;
    }

    @Test
    void villageStreetsSettleIntoTheGround() {
        // For both village ids the path ends up on the grass position itself. For the bastion id
        // it stays one block higher, where the plant stood.
        assertTrue(LEVEL.getBlockState(placeStreet("minecraft:village/plains/streets/corner_01", 1700)).is(Blocks.DIRT_PATH));
        assertTrue(LEVEL.getBlockState(placeStreet("mca:village/underwater/streets/a", 1702)).is(Blocks.DIRT_PATH));
        assertTrue(LEVEL.getBlockState(placeStreet("minecraft:bastion/bridge/a", 1704).above()).is(Blocks.DIRT_PATH));
    }

    /**
     * One bedrock layer plus three layers of the given block gives a four-block-deep world; only
     * the top block changes between calls.
     */
    static List<Holder<StructureSet>> structureSets(Block layer, Optional<HolderSet<StructureSet>> overrides) {
        return new FlatLevelSource(new FlatLevelGeneratorSettings(overrides, List.of(new FlatLayerInfo(1, Blocks.BEDROCK), new FlatLayerInfo(3, layer))))
                .createState(LEVEL.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET), RandomState.create(1L), 1L).possibleStructureSets();
    }

    @Test
    void waterSuperflatsGetUnderwaterVillages() {
        // The mod's underwater_village structure set is fetched, and its first structure must be
        // registered under the same id.
        StructureSet underwater = LEVEL.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET).getValue(MCA.locate("underwater_village"));
        assertEquals(MCA.locate("underwater_village"), LEVEL.registryAccess().lookupOrThrow(Registries.STRUCTURE).getKey(underwater.structures().getFirst().value()));
        // The override holds one empty StructureSet, so it contributes a single entry and no
        // structures of its own.
        Optional<HolderSet<StructureSet>> villages = Optional.of(HolderSet.direct(Holder.direct(new StructureSet(List.of()))));
        List<Holder<StructureSet>> water = structureSets(Blocks.WATER, villages);
        // Over water the override's set comes first, and the underwater village set is added after
        // it: two entries, the last being that set.
        assertTrue(water.size() == 2 && water.getLast().value() == underwater);
        // Over stone nothing is added, leaving only the override's one set.
        assertEquals(1, structureSets(Blocks.STONE, villages).size());
        // An empty override yields no sets even over water, so the underwater set only comes
        // alongside others.
        assertTrue(structureSets(Blocks.WATER, Optional.of(HolderSet.direct(List.of()))).isEmpty());
    }
}
