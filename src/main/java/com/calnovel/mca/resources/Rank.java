package com.calnovel.mca.resources;

/** A player's standing in a village, from outcast to monarch. */
public enum Rank {
    /**
     * MIN_VALUE, so every reputation reaches at least OUTLAW.
     */
    OUTLAW(Integer.MIN_VALUE),
    PEASANT(0),
    MERCHANT(50),
    NOBLE(100),
    MAYOR(200),
    MONARCH(400);

    private final int reputation;

    Rank(int reputation) {
        this.reputation = reputation;
    }

    /** The least reputation the rank needs. */
    public int reputation() {
        return reputation;
    }

    public boolean isAtLeast(Rank other) {
        // Compares by declaration order, so ranks must stay listed from lowest to highest.
        return ordinal() >= other.ordinal();
    }
}
