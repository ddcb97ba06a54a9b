package com.calnovel.mca.client.render;

import com.calnovel.mca.block.TombstoneBlock;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/** Render state holding a tombstone's data. */
public class TombstoneBlockEntityRenderState extends BlockEntityRenderState {
	/**
	 * Set during extraction; may be unset before the first extraction.
	 */
	public TombstoneBlock.Data data;
}
