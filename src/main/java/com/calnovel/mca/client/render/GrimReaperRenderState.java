package com.calnovel.mca.client.render;

import com.calnovel.mca.entity.ReaperAttackState;

import net.minecraft.client.renderer.entity.state.UndeadRenderState;

/** Render state of the Reaper, including its attack state. */
public class GrimReaperRenderState extends UndeadRenderState {
	/**
	 * Starts idle so a state never read from an entity still draws a resting Reaper.
	 */
	public ReaperAttackState attackState = ReaperAttackState.IDLE;
}
