package com.calnovel.mca.entity.ai.relationship;

import java.util.concurrent.ThreadLocalRandom;

public enum Gender {
    UNASSIGNED,
    MALE,
    FEMALE,
    NEUTRAL;

    /**
     * An id outside the constants, such as -1, gives UNASSIGNED.
     */
    public static Gender byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : UNASSIGNED;
    }

    /**
     * Ids are ordinals, so reordering the constants changes what every stored id means.
     */
    public int getId() {
        return ordinal();
    }

    /** Male or female as they are; anything else picks one of the two. */
    public Gender binary() {
        return this == MALE || this == FEMALE ? this : ThreadLocalRandom.current().nextBoolean() ? MALE : FEMALE;
    }
}
