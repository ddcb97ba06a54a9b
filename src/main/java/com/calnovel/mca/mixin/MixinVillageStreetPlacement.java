/*
 * After a jigsaw single-piece element builds its placement settings, this hook swaps the gravity
 * processors of village pieces for VillageStreetGravityProcessor. A piece qualifies only when its
 * template is given by id, with namespace minecraft or mca and a path containing village/. Pieces
 * given as a built template are skipped. The returned settings object is edited in place, so the
 * change reaches whatever uses those settings.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.server.world.VillageStreetGravityProcessor;
import com.mojang.datafixers.util.Either;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.GravityProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SinglePoolElement.class)
public abstract class MixinVillageStreetPlacement {

    /**
     * Either an id (left) or a built template (right); only the id form can be matched by name.
     */
    @Shadow @Final protected Either<Identifier, StructureTemplate> template;

    @Inject(method = "getSettings", at = @At("RETURN"))
    private void mca$streetGround(Rotation rotation, BoundingBox box, LiquidSettings liquidSettings, boolean keepJigsaws, CallbackInfoReturnable<StructurePlaceSettings> cir) {
        // isEmpty is true when the template is not an id or the id does not match, and such pieces
        // return untouched. For example, minecraft:village/plains/streets/corner_01 qualifies,
        // while minecraft:bastion/units/base qualifies under neither rule.
        if (template.left().filter(id -> (id.getNamespace().equals("minecraft") || id.getNamespace().equals("mca")) &&
                id.getPath().contains("village/")).isEmpty()) return;

        // Swap vanilla gravity processors of village pieces for the street variant
        List<StructureProcessor> processors = cir.getReturnValue().getProcessors();
        // Replaces matching entries by index, in place, keeping the order of all other processors.
        for (int i = 0; i < processors.size(); i++) {
            // Any GravityProcessor, subclasses included, is swapped for the shared INSTANCE unless
            // it already is the street variant, so running this again changes nothing.
            if (processors.get(i) instanceof GravityProcessor
                    && !(processors.get(i) instanceof VillageStreetGravityProcessor)) {
                processors.set(i, VillageStreetGravityProcessor.INSTANCE);
            }
        }
    }
}
