/*
 * Registers the mod's sound events at class load, using each id both as the registry key and as
 * the sound's own location, with variable range; init() only forces loading.
 */
package com.calnovel.mca.registry;

import com.calnovel.mca.MCA;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;

/** The mod's sounds. */
public final class SoundsMCA {
    public static final SoundEvent VILLAGER_MALE_COUGH = register("villager.male.cough");
    public static final SoundEvent VILLAGER_FEMALE_COUGH = register("villager.female.cough");

    private SoundsMCA() {
    }

    private static SoundEvent register(String id) {
        return Registry.register(BuiltInRegistries.SOUND_EVENT, MCA.locate(id), SoundEvent.createVariableRangeEvent(MCA.locate(id)));
    }

    /** Registers the sounds; called once at the mod's start. */
    public static void init() {
    }
}
