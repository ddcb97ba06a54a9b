/*
 * Draws the body stored in a corpse block by borrowing the normal entity renderer.
 * extractRenderState builds a living preview entity from the stored appearance tag once and caches
 * it on the block entity. Each frame it then asks the entity render dispatcher for that entity's
 * renderer and living render state, and edits the state so the body lies flat as a corpse. submit
 * then draws that state at the block centre. extractRenderState must run before submit, since
 * submit only draws what it stored.
 */
package com.calnovel.mca.client.render;

import com.calnovel.mca.block.CorpseBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders the body stored in a corpse block, lying flat on the block.
 * MCA villagers are drawn with corpse faces (see {@link CorpseEyeTextures}).
 * Missing or non-living entities draw nothing.
 */
public final class CorpseBlockEntityRenderer implements BlockEntityRenderer<CorpseBlock.Data, CorpseBlockEntityRenderer.State> {
	/** Height of the body above the block's base. */
	private static final double Y_OFFSET = 0.15D;

	public CorpseBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(CorpseBlock.Data entity, State state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(entity, state, partialTicks, cameraPosition, breakProgress);
		// Clear last frame's result first, so each early return leaves submit with nothing to
		// draw.
		state.renderer = null;
		state.person = null;
		if (entity.getLevel() == null) {
			return;
		}
		// Build the preview entity once from the stored appearance and keep it on the block entity.
		if (entity.preview == null) {
			// Load from a copy, so creating the entity never changes the stored body tag; a
			// missing "Appearance" tag gives an empty one.
			CompoundTag appearance = entity.body.getCompound("Appearance").orElseGet(CompoundTag::new).copy();
			Entity spawned = EntityType.create(TagValueInput.create(ProblemReporter.DISCARDING, entity.getLevel().registryAccess(), appearance), entity.getLevel(), new EntitySpawnRequest(EntitySpawnReason.LOAD, false)).orElse(null);
			// If creation fails or gives a non-living entity, nothing is cached, so the next frame
			// tries to build it again.
			if (!(spawned instanceof LivingEntity living)) {
				return;
			}
			// Reset health, death and hurt timers and effects so the preview does not show dying
			// or hurt effects from the saved data.
			living.setHealth(living.getMaxHealth());
			living.deathTime = 0;
			living.hurtTime = 0;
			living.removeAllEffects();
			living.setInvisible(false);
			living.setPose(Pose.SLEEPING);
			// Negative ids keep the preview apart from real entities: the mask keeps 30 bits of
			// the position hash, so ids run from -1,000,000 down to about -1,074,741,823 without
			// overflow (hash 5 gives -1,000,005).
			living.setId(-1_000_000 - (entity.getBlockPos().hashCode() & 0x3FFF_FFFF));
			// Place it at the block centre, at rest.
			living.setDeltaMovement(Vec3.ZERO);
			living.snapTo(entity.getBlockPos().getX() + 0.5D, entity.getBlockPos().getY(), entity.getBlockPos().getZ() + 0.5D);
			// Old position equals the current one, so interpolation at any partial tick gives the
			// same place.
			living.xOld = living.getX();
			living.yOld = living.getY();
			living.zOld = living.getZ();
			entity.preview = living;
		}
		EntityRenderer renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity.preview);
		// A partial tick of 0 is enough because the preview never moves.
		if (!(renderer.createRenderState(entity.preview, 0.0F) instanceof LivingEntityRenderState person)) {
			return;
		}
		// Corpse face: no hurt or scared expression.
		if (person instanceof VillagerRenderState villager) {
			villager.mcaCorpse = true;
			villager.mcaHurtFace = false;
			villager.mcaScaredFace = false;
		}
		// Lay the body flat, facing north, without a name tag.
		person.pose = Pose.SLEEPING;
		person.bedOrientation = Direction.NORTH;
		person.deathTime = 0.0F;
		person.ageInTicks = 0.0F;
		person.nameTag = null;
		// Use the block's light, which the super call at the start filled in.
		person.lightCoords = state.lightCoords;
		state.renderer = renderer;
		state.person = person;
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
		if (state.renderer == null || state.person == null) {
			return;
		}
		pose.pushPose();
		// Centre the body on the block horizontally and raise it by Y_OFFSET; the push/pop pair
		// keeps this out of later draws.
		pose.translate(0.5D, Y_OFFSET, 0.5D);
		state.renderer.submit(state.person, pose, collector, camera);
		pose.popPose();
	}

	public static final class State extends BlockEntityRenderState {
		EntityRenderer renderer;
		LivingEntityRenderState person;
	}
}
