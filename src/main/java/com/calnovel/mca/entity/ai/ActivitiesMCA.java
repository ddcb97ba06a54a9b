/*
 * Registers the mod's grieve activity in the game's activity registry as soon as this class is
 * initialized.
 */
package com.calnovel.mca.entity.ai;

import com.calnovel.mca.MCA;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.schedule.Activity;

public final class ActivitiesMCA {
    /**
     * Registration runs in the static initializer, so the empty init only has to touch the class
     * to trigger it.
     */
    public static final Activity GRIEVE = Registry.register(BuiltInRegistries.ACTIVITY, MCA.locate("grieve"), new Activity("grieve"));

    private ActivitiesMCA() {
    }

    /** Registers the activities; called once at the mod's start. */
    public static void init() {
    }
}
