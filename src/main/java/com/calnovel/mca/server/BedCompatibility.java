/*
 * Bridges MCA's bed handling with vanilla villager homes. isBed accepts any block that is tagged
 * or built as a bed and carries the three bed properties. registerHomeStates adds the head-half
 * states of the "straw_bed" block to the HOME point of interest, so villagers can claim it as a
 * bed. It only works once that block is in the registry.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.mixin.PoiTypesAccessor;

import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

/**
 * Keeps vanilla straw beds interoperable with Minecraft's native POI system.
 */
public final class BedCompatibility {
    private BedCompatibility() {
    }

    public static boolean isBed(BlockState state) {
        // Both checks are needed, since a block tagged as a bed might lack PART, OCCUPIED or
        // FACING, and later reads of those values would fail.
        return (state.is(BlockTags.BEDS) || state.getBlock() instanceof BedBlock) &&
                state.hasProperty(BedBlock.PART) && state.hasProperty(BedBlock.OCCUPIED) && state.hasProperty(BedBlock.FACING);
    }

    public static void registerHomeStates() {
        // Nothing happens if no straw_bed block is registered in the default namespace.
        BuiltInRegistries.BLOCK.get(Identifier.withDefaultNamespace("straw_bed")).ifPresent(block -> {
            Set<BlockState> states = block.value().getStateDefinition().getPossibleStates().stream()
                    .filter(state -> state.hasProperty(BedBlock.PART) && state.getValue(BedBlock.PART) == BedPart.HEAD)
                    .filter(state -> PoiTypes.forState(state).isEmpty())
                    .collect(Collectors.toSet());
            if (!states.isEmpty()) {
                PoiTypesAccessor.mca$registerStates(
                        BuiltInRegistries.POINT_OF_INTEREST_TYPE.getOrThrow(PoiTypes.HOME),
                        states);
            }
        });
    }
}
