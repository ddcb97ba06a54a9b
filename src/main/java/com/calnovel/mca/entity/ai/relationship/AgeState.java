package com.calnovel.mca.entity.ai.relationship;

/** Life stages in growing order; a villager grows through the baby stages while its age climbs to 0. */
public enum AgeState {
    UNASSIGNED,
    BABY,
    TODDLER,
    CHILD,
    TEEN,
    ADULT;

    /** Ticks a newborn takes to grow up (the vanilla baby age). */
    public static final int MAX_AGE = -24000;

    /**
     * Never returns UNASSIGNED. Examples: -12000 gives step 2, CHILD; -1 gives TEEN; an age below
     * MAX_AGE gives BABY.
     */
    public static AgeState byCurrentAge(int age) {
        if (age >= 0) {
            return ADULT;
        }
        // Four equal steps from BABY at MAX_AGE to TEEN just before 0.
        int step = (int) Math.min(3, (long) (age - MAX_AGE) * 4 / -MAX_AGE);
        return values()[BABY.ordinal() + Math.max(0, step)];
    }
}
