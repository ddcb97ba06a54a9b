package com.calnovel.mca.client.render;

import net.minecraft.client.renderer.item.ItemStackRenderState;

/** Gives the saddle layer access to a jockey mount's saddle item. */
public interface JockeySaddleState {
	/**
	 * Must not return null; the layer calls isEmpty on the result directly.
	 */
	ItemStackRenderState mca$getJockeySaddleItem();
}
