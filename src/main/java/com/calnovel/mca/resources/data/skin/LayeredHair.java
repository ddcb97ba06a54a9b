package com.calnovel.mca.resources.data.skin;

/** Hair drawn in layers, one style per layer. */
public final class LayeredHair {
    /**
     * Only a holder for Category; never instantiated.
     */
    private LayeredHair() {
    }

    public enum Category {
        BASE,
        BANGS,
        BACK,
        FRONT,
        EXTRA
    }
}
