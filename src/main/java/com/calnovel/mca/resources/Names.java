/*
 * Picks random names from the lists that API loaded: citizen first names by gender, and village
 * names.
 */
package com.calnovel.mca.resources;

import com.calnovel.mca.entity.ai.relationship.Gender;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

public final class Names {
    private Names() {
    }

    /** A first name from the list for the gender, picked with the entity's own random. */
    public static String pickCitizenName(Gender gender, Entity entity) {
        // Any gender whose binary form is not FEMALE draws from the male list.
        return pick(gender.binary() == Gender.FEMALE ? "female" : "male", entity.getRandom());
    }

    public static String pickVillageName(RandomSource random) {
        return pick("village", random);
    }

    private static String pick(String list, RandomSource random) {
        List<String> names = API.instance.getNames(list);
        // The empty check keeps nextInt from getting a zero bound when no names were loaded for
        // the list.
        return names.isEmpty() ? "" : names.get(random.nextInt(names.size()));
    }
}
