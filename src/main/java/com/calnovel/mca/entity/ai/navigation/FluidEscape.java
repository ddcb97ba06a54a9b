package com.calnovel.mca.entity.ai.navigation;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Mob;

/** Each mob's way out of water or lava, kept (weakly) while the mob lives. */
public final class FluidEscape {
    /**
     * Weak keys let an entry go once the mob is no longer referenced. There is one controller per
     * mob, made on its first tick.
     */
    private static final Map<Mob, FluidEscapeController> CONTROLLERS = new WeakHashMap<>();

    private FluidEscape() {
    }

    /** Steers the mob toward the nearest shore while it is in a fluid; true while it does. */
    public static boolean tick(Mob mob) {
        return CONTROLLERS.computeIfAbsent(mob, m -> new FluidEscapeController(m, m.level())).tick();
    }
}
