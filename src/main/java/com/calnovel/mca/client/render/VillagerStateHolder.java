package com.calnovel.mca.client.render;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Carries a person's visuals on a render state. A render state may implement it itself; any other
 * state gets a holder kept beside it (weakly, so it goes with the state).
 */
public interface VillagerStateHolder {
    VillagerVisuals mca$getVisuals();

    void mca$setVisuals(VillagerVisuals visuals);

    static VillagerStateHolder require(VillagerRenderState state) {
        return of(state);
    }

    /** The holder of any render state, created on first use. */
    static VillagerStateHolder of(Object state) {
        // A state that is a holder itself carries its visuals directly and takes no map entry.
        if (state instanceof VillagerStateHolder holder) return holder;
        // WeakHashMap is not thread-safe, so every access goes through this lock.
        synchronized (Holder.HOLDERS) {
            // Keys are weak, so the entry goes once its state is collected.
            return Holder.HOLDERS.computeIfAbsent(state, s -> new Holder());
        }
    }

    /** A holder kept beside a render state that is not one itself. */
    final class Holder implements VillagerStateHolder {
        /**
         * Only touched inside the lock in of.
         */
        private static final Map<Object, Holder> HOLDERS = new WeakHashMap<>();
        private VillagerVisuals visuals;

        @Override
        public VillagerVisuals mca$getVisuals() {
            return visuals;
        }

        @Override
        public void mca$setVisuals(VillagerVisuals visuals) {
            this.visuals = visuals;
        }
    }
}
