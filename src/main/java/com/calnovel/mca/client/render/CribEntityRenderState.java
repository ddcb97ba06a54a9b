/*
 * Per-frame state for drawing a crib: the crib entity (null when there is none), its yaw and the
 * baby item it shows.
 */
package com.calnovel.mca.client.render;

import com.calnovel.mca.entity.CribEntity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.jspecify.annotations.Nullable;

public class CribEntityRenderState extends EntityRenderState {
	public @Nullable CribEntity crib;
	public float yRot;
	public final ItemStackRenderState babyItem = new ItemStackRenderState();
}
