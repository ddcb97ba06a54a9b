/*
 * Rolls whether a victim becomes infected: guards never do; others need infection enabled and must
 * pass two random rolls.
 */
package com.calnovel.mca.entity;

import com.calnovel.mca.Config;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.world.entity.LivingEntity;

public final class InfectionRules {
    private InfectionRules() {
    }

    public static boolean roll(LivingEntity victim) {
        int level = 1;
        if (victim instanceof VillagerLike<?> person) {
            if (person.getVillagerData().profession().value() == ProfessionsMCA.GUARD) return false;
            level = person.getVillagerData().level();
        }
        Config config = Config.getInstance();
        // Example: with a decrease of 0.1 at level 3, the second roll must exceed 0.2;
        // non-villagers count as level 1, so their threshold is 0.
        return config.enableInfection && victim.getRandom().nextFloat() < config.zombieBiteInfectionChance
                && victim.getRandom().nextFloat() > (level - 1) * config.infectionChanceDecreasePerLevel;
    }
}
