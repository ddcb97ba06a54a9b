/*
 * Holds the set of inborn traits a person has. randomize rolls each trait independently, and save
 * and load store each held trait as a true boolean under its enum name.
 */
package com.calnovel.mca.entity.ai;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

/** Rare traits a person is born with. */
public final class Traits {
    public static final Trait EXTREME_SLEEPER = Trait.EXTREME_SLEEPER;
    public static final Trait DWARFISM = Trait.DWARFISM;

    /** Chance for each trait at birth. */
    private static final float CHANCE = 0.05f;

    private final Set<Trait> traits = EnumSet.noneOf(Trait.class);

    public boolean hasTrait(Trait trait) {
        return traits.contains(trait);
    }

    public void addTrait(Trait trait) {
        traits.add(trait);
    }

    public void randomize(RandomSource random) {
        for (Trait trait : Trait.values()) {
            // Each trait passes with a 5% chance, so both traits come up together about 0.25% of
            // the time. randomize only adds traits and never removes ones already held.
            if (random.nextFloat() < CHANCE) {
                traits.add(trait);
            }
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        traits.forEach(trait -> tag.putBoolean(trait.name(), true));
        return tag;
    }

    public void load(CompoundTag tag) {
        // The set is cleared first, so load replaces the traits rather than merging them.
        traits.clear();
        for (Trait trait : Trait.values()) {
            if (tag.getBooleanOr(trait.name(), false)) {
                traits.add(trait);
            }
        }
    }

    public enum Trait {
        EXTREME_SLEEPER,
        DWARFISM
    }
}
