package com.calnovel.mca.client.render;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.entity.state.IronGolemRenderState;

/**
 * Dance phase of iron golems, keyed weakly by render state. A null phase
 * clears the entry.
 */
public final class GolemDancePose {
	/**
	 * Weak keys let entries vanish when a render state is discarded, so stale phases are never
	 * cleaned up by hand.
	 */
	private static final Map<IronGolemRenderState, Float> PHASE = new WeakHashMap<>();

	public static void set(IronGolemRenderState state, Float phase) {
		if (phase == null) {
			PHASE.remove(state);
		} else {
			PHASE.put(state, phase);
		}
	}

	/**
	 * Returns null when no phase is set.
	 */
	public static Float phase(IronGolemRenderState state) {
		return PHASE.get(state);
	}
}
