/* Stand-in of the sickened_mobs mod (not part of the mod): only what the mod reaches of it. */
package com.calnovel.sickenedmobs.server;

import com.calnovel.sickenedmobs.SickenedEntities;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;

public final class SickenedConversion {
    private SickenedConversion() {
    }

    /** Runs on each death; true when the death became a conversion (the death is then cancelled). */
    public static boolean onEntityDeath(LivingEntity victim, DamageSource source) {
        // A zombie killed by a sickened mob rises again as a sickened zombie.
        return victim instanceof Zombie zombie && source.getEntity() != null
                && source.getEntity().entityTags().contains("sickened_mob")
                && SickenedEntities.convertZombie(zombie, true, true) != null;
    }
}
