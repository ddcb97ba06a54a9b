/*
 * When a superflat world builds its structure state, this wraps the preset's structure override
 * set. If that set is non-empty and some layer of positive height holds water, MCA's
 * underwater_village structure set is appended from the registry. Presets with no overrides, an
 * empty override set or no water keep their original value.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.MCA;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.StructureSet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Adds MCA's underwater village structure set to superflat presets that already override
 * structures and have a water layer.
 */
@Mixin(FlatLevelSource.class)
public class MixinFlatLevelSource {
    @ModifyExpressionValue(
        method = "createState",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/levelgen/flat/FlatLevelGeneratorSettings;structureOverrides()Ljava/util/Optional;")
    )
    private Optional<HolderSet<StructureSet>> mca$waterPresetVillages(Optional<HolderSet<StructureSet>> original,
                                                                      HolderLookup<StructureSet> registry,
                                                                      RandomState ignoredRandom,
                                                                      long ignoredSeed) {
        FlatLevelGeneratorSettings settings = ((FlatLevelSource) (Object) this).settings();
        // An empty Optional and an empty set are both returned untouched, so only presets that
        // already list structure sets gain the village.
        if (original.isEmpty() || original.get().size() == 0) {
            return original;
        }
        // A zero-height layer places no blocks, so its water does not count.
        boolean water = settings.getLayersInfo().stream().anyMatch(layer -> layer.getHeight() > 0 && layer.getBlockState().getFluidState().is(FluidTags.WATER));
        if (!water) {
            return original;
        }
        ResourceKey<StructureSet> key = ResourceKey.create(Registries.STRUCTURE_SET, MCA.locate("underwater_village"));
        // distinct drops a duplicate if the preset already lists the underwater village. A missing
        // registry entry adds nothing, because its Optional streams as empty.
        List<Holder<StructureSet>> structures = Stream.concat(original.get().stream(),
            registry.get(key).stream().map(holder -> (Holder<StructureSet>) holder)).distinct().toList();
        // The result is wrapped as a direct set to match the type createState expects from
        // structureOverrides.
        return Optional.of(HolderSet.direct(structures));
    }
}
