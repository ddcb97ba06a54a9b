/*
 * Keeps a small state per key in a weak map, so entries go away once a key is no longer referenced
 * elsewhere. Each call compares the key's position with the one recorded when it last became
 * still. Calls must come with non-decreasing ticks, or the state resets.
 */
package com.calnovel.mca.util;

import java.util.Map;
import java.util.WeakHashMap;

/// Tracks collision state per key between ticks.
public final class CollisionRefreshTracker {
    private final Map<Object, State> states = new WeakHashMap<>();

    /// Returns true once after a stationary entity remains colliding long enough to need a fresh query.
    public boolean shouldRefresh(Object key, long tick, double x, double y, double z, boolean colliding) {
        var state = states.get(key);
        // The first sighting only records the position and tick.
        if (state == null) {
            state = new State();
            state.x = x;
            state.y = y;
            state.z = z;
            state.stableSince = tick;
            states.put(key, state);
            return false;
        }

        var dx = x - state.x;
        var dy = y - state.y;
        var dz = z - state.z;
        // Moving more than 0.2 blocks (squared distance 0.04), not colliding, or a tick earlier
        // than the recorded one restarts the stable period and allows another refresh.
        if (!colliding || dx * dx + dy * dy + dz * dz > 0.04D || tick < state.stableSince) {
            state.x = x;
            state.y = y;
            state.z = z;
            state.stableSince = tick;
            state.refreshed = false;
            return false;
        }

        // Needs 20 stable ticks and 200 ticks since the last refresh: stable from tick 100, it
        // fires at 120 and not again before 320, and only after a new stable period.
        if (!state.refreshed && tick - state.stableSince >= 20 && tick >= state.nextAllowed) {
            state.refreshed = true;
            state.nextAllowed = tick + 200;
            return true;
        }

        return false;
    }

    private static final class State {
        double x;
        double y;
        double z;
        long stableSince;
        long nextAllowed;
        boolean refreshed;
    }
}
