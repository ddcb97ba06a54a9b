/*
 * Builds two point-of-interest types and registers them through the supplied helper. One is
 * matched by every block state of the vanilla furnace, the other by every state of the mod's
 * bakers table, and each has one ticket and a valid range of one.
 */
package com.calnovel.mca.registry;

import com.calnovel.mca.MCA;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.block.Blocks;

public final class PoiTypesMCA {
    private PoiTypesMCA() {}

    public static final ResourceKey<PoiType> MINER = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, MCA.locate("miner"));
    public static final PoiType MINER_TYPE = new PoiType(Set.copyOf(Blocks.FURNACE.getStateDefinition().getPossibleStates()), 1, 1);

    public static final ResourceKey<PoiType> BAKER = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, MCA.locate("baker"));
    public static final PoiType BAKER_TYPE = new PoiType(Set.copyOf(BlocksMCA.BAKERS_TABLE.getStateDefinition().getPossibleStates()), 1, 1);

    public static void register(MCA.RegisterHelper<PoiType> registry) {
        // These paths must stay equal to those used for MINER and BAKER, because those keys are
        // built separately from the same strings.
        registry.register(MCA.locate("miner"), MINER_TYPE);
        registry.register(MCA.locate("baker"), BAKER_TYPE);
    }
}
