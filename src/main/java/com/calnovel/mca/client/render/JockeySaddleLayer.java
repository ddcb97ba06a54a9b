/*
 * A render layer that draws a saddle on a jockey mount. The saddle part is built once, in the
 * constructor, for one of three mount shapes. submit draws it only when the render state
 * implements JockeySaddleState, the mount is not a baby, and the saddle item state is not empty.
 * The part is drawn in the mount's current pose with the vanilla horse saddle texture.
 */
package com.calnovel.mca.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Draws a saddle model on a jockey mount that carries a saddle item. The
 * saddle is not drawn on baby mounts.
 */
public class JockeySaddleLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>> extends RenderLayer<S, M> {
	/** Mount body the saddle model is shaped for. */
	public enum MountShape { HOGLIN, SPIDER, CHICKEN }

	/**
	 * Vanilla horse saddle texture, shared by every shape.
	 */
	private static final Identifier SADDLE_TEXTURE =
			Identifier.withDefaultNamespace("textures/entity/equipment/horse_saddle/saddle.png");

	private final ModelPart saddleModel;

	public JockeySaddleLayer(RenderLayerParent<S, M> parent, MountShape shape) {
		super(parent);
		this.saddleModel = buildSaddleModel(shape);
	}

	private static ModelPart buildSaddleModel(MountShape shape) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// All boxes share one UV start on the 64x64 texture that is set at bake time.
		CubeListBuilder cubes = CubeListBuilder.create().texOffs(26, 0);
		// Each shape has five boxes: a flat seat, a raised ridge at its front and back edges, and
		// a hanging flap on each side; only the sizes and positions differ between shapes.
		switch (shape) {
			case HOGLIN -> cubes
					.addBox(-8.3f, -0.8f, -4.0f, 16.6f, 1.4f, 11.0f)
					.addBox(-7.0f, -1.8f, -4.0f, 14.0f, 1.1f, 2.0f)
					.addBox(-7.0f, -1.8f, 5.0f, 14.0f, 1.1f, 2.0f)
					.addBox(-8.9f, 0.4f, -2.5f, 0.9f, 6.0f, 7.5f)
					.addBox(8.0f, 0.4f, -2.5f, 0.9f, 6.0f, 7.5f);
			case SPIDER -> cubes
					.addBox(-5.2f, 10.6f, 1.5f, 10.4f, 1.2f, 7.5f)
					.addBox(-4.2f, 9.8f, 1.5f, 8.4f, 0.9f, 1.5f)
					.addBox(-4.2f, 9.8f, 7.5f, 8.4f, 0.9f, 1.5f)
					.addBox(-5.6f, 11.4f, 2.5f, 0.8f, 3.8f, 5.0f)
					.addBox(4.8f, 11.4f, 2.5f, 0.8f, 3.8f, 5.0f);
			case CHICKEN -> cubes
					.addBox(-3.3f, 12.6f, -2.8f, 6.6f, 0.8f, 5.6f)
					.addBox(-2.8f, 12.0f, -2.8f, 5.6f, 0.7f, 1.1f)
					.addBox(-2.8f, 12.0f, 1.7f, 5.6f, 0.7f, 1.1f)
					.addBox(-3.7f, 13.2f, -1.8f, 0.6f, 2.6f, 3.6f)
					.addBox(3.1f, 13.2f, -1.8f, 0.6f, 2.6f, 3.6f);
		}
		// Zero pose, so the box coordinates are used as-is in the mount's pose stack.
		root.addOrReplaceChild("saddle", cubes, PartPose.ZERO);
		return LayerDefinition.create(mesh, 64, 64).bakeRoot();
	}

	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight, S renderState, float yRot, float xRot) {
		// Skips babies, and states that cannot supply a saddle item.
		if (renderState.isBaby || !(renderState instanceof JockeySaddleState state)) {
			return;
		}
		ItemStackRenderState saddle = state.mca$getJockeySaddleItem();
		if (saddle.isEmpty()) {
			return;
		}
		// Drawn with a cutout render type and no hurt overlay.
		submitNodeCollector.submitModelPart(this.saddleModel, poseStack, RenderTypes.entityCutout(SADDLE_TEXTURE), packedLight, OverlayTexture.NO_OVERLAY, null);
	}
}
