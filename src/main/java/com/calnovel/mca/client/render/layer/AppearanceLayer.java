/*
 * Draws one skin layer on a villager's humanoid model: the main skin when slot is negative,
 * otherwise the accessory at that index. submit skips blank ids and waits until a library main
 * skin is complete. prepareModel decides which model parts are visible. getColor tints the main
 * skin purple as sickness rises. getSkin turns the id into a texture: library ids go through
 * SkinCache, other ids are parsed and cached, and a corpse's main skin gets closed eyes.
 */
package com.calnovel.mca.client.render.layer;

import com.calnovel.mca.client.gui.immersive_library.SkinCache;
import com.calnovel.mca.client.render.CorpseEyeTextures;
import com.calnovel.mca.client.render.VillagerRenderState;
import com.calnovel.mca.client.render.VillagerVisuals;
import com.calnovel.mca.client.resources.ColorPalette;
import com.calnovel.mca.util.ImmersiveLibraryIds;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.OptionalInt;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;

public final class AppearanceLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>> extends SkinLayer<S, M> {
	private final int slot;

	public AppearanceLayer(RenderLayerParent<S, M> parent, M model, int slot) {
		super(parent, model);
		this.slot = slot;
	}

	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yaw, float pitch) {
		VillagerVisuals visuals = VillagerVisuals.require(state);
		// A non-negative slot indexes the accessories list.
		String skinId = slot < 0 ? visuals.classicSkin() : visuals.accessories().get(slot);
		if (skinId.isBlank()) {
			return;
		}
		// Only the main skin waits until its texture is ready.
		if (slot < 0 && !classicReady(skinId)) {
			return;
		}
		super.submit(poseStack, collector, light, state, yaw, pitch);
	}

	/** Whether the main skin can be drawn: plain ids always, library ids once their skin is complete. */
	public static boolean classicReady(String skinId) {
		if (skinId.isBlank()) {
			return false;
		}
		// Ids without a library content id are plain texture ids and need no download.
		OptionalInt contentId = ImmersiveLibraryIds.contentId(skinId);
		if (contentId.isEmpty()) {
			return true;
		}
		// Asks the cache for the texture so it gets requested.
		SkinCache.getTextureIdentifier(contentId.getAsInt());
		return SkinCache.isCompleteSkin(contentId.getAsInt());
	}

	@Override
	protected void prepareModel(S state) {
		// The main skin keeps the parent's model setup and then shows every part.
		if (slot < 0) {
			super.prepareModel(state);
			setAllVisible(model, true);
			return;
		}
		setAllVisible(model, false);
		// Slot 3 shows only the body; every other accessory slot shows only head and hat.
		if (slot == 3) {
			model.body.visible = true;
		} else {
			model.head.visible = true;
			model.hat.visible = true;
		}
	}

	@Override
	public int getColor(S state, float tickDelta) {
		VillagerVisuals visuals = VillagerVisuals.require(state);
		// Written with a negated comparison so zero, negative or NaN progress all give plain
		// white; accessories are never tinted.
		if (slot >= 0 || !(visuals.sicknessProgress() > 0f)) {
			return 0xFFFFFFFF;
		}
		return ColorPalette.applyPurpleShift(0xFFFFFFFF, visuals.sicknessProgress());
	}

	@Override
	public Identifier getSkin(S state) {
		VillagerVisuals visuals = VillagerVisuals.require(state);
		String skinId = slot < 0 ? visuals.classicSkin() : visuals.accessories().get(slot);
		if (skinId.isBlank()) {
			return null;
		}
		OptionalInt contentId = ImmersiveLibraryIds.contentId(skinId);
		// Library ids resolve through the skin cache; other ids are parsed once and reused from
		// the layer's cache.
		Identifier texture = contentId.isPresent()
				? SkinCache.getTextureIdentifier(contentId.getAsInt())
				: cached(skinId, Identifier::parse);
		// A corpse's main skin is drawn with closed eyes.
		if (slot < 0 && state instanceof VillagerRenderState mcaState && mcaState.mcaCorpse) {
			return CorpseEyeTextures.closed(skinId, texture);
		}
		return texture;
	}
}
