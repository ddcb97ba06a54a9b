/*
 * Exposes the private POI block-state registration so extra states can be attached to an existing
 * POI type.
 */
package com.calnovel.mca.mixin;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(PoiTypes.class)
public interface PoiTypesAccessor {
    @Invoker("registerBlockStates")
    static void mca$registerStates(Holder<PoiType> type, Set<BlockState> states) {
        // Never runs, because Mixin replaces this body with the real call.
        throw new AssertionError();
    }
}
