/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** The stand-in's one-box body for the mob renderers the mod's mixins reach (hoglin, spider, chicken). */
class MobBodyModel<S extends LivingEntityRenderState> extends EntityModel<S> {
    MobBodyModel(float width, float height, float length) {
        super(body(width, height, length));
    }

    private static net.minecraft.client.model.geom.ModelPart body(float width, float height, float length) {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("body", CubeListBuilder.create().addBox(-width / 2, 24 - height, -length / 2, width, height, length), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64).bakeRoot();
    }
}
