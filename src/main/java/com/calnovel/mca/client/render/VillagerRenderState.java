package com.calnovel.mca.client.render;

import java.util.UUID;

import net.minecraft.client.renderer.entity.state.ZombieRenderState;

/** Extracted per-frame villager state read by the renderer. */
public class VillagerRenderState extends ZombieRenderState {
	/**
	 * Identifies which animation is playing.
	 */
	public UUID mcaAnimationId;
	public boolean mcaRunning;
	public boolean mcaClimbing;
	public boolean mcaInWater;
	public boolean mcaFalling;
	public boolean mcaSleeping;
	public boolean mcaSwinging;
	public boolean mcaHurtFace;
	public boolean mcaScaredFace;
	public boolean mcaProcreating;
	/** Set when the villager is drawn as a corpse. */
	public boolean mcaCorpse;
	/**
	 * Pose index used while eating or drinking; mcaConsumeLeft picks the hand.
	 */
	public int mcaConsumePose;
	public boolean mcaConsumeLeft;
	public boolean isVillageDancing;
	public int danceStyle;
	/**
	 * Phase of the dance cycle for the chosen danceStyle.
	 */
	public float dancePhase;

	public boolean isCastingSpell;
	public boolean isKidnapped;
	public float panicAnimationProgress;
}
