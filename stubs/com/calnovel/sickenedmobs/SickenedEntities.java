/* Stand-in of the sickened_mobs mod (not part of the mod): only what the mod reaches of it. */
package com.calnovel.sickenedmobs;

import net.minecraft.world.entity.monster.zombie.Zombie;

public final class SickenedEntities {
    private SickenedEntities() {
    }

    /** Turns a zombie into a sickened one (in place here); returns the result, or null if none. */
    public static Zombie convertZombie(Zombie source, boolean sickened, boolean restoreHealth) {
        if (sickened) {
            source.addTag("sickened_mob");
        }
        if (restoreHealth) {
            source.setHealth(source.getMaxHealth());
        }
        return source;
    }
}
