/*
 * Declares the mod's brain sensor types. Each one is registered with its sensor constructor in the
 * game's sensor-type registry, under the mod's namespace, when the class initializes.
 */
package com.calnovel.mca.entity.ai;

import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.ai.brain.sensor.CivilianThreatSensor;
import com.calnovel.mca.entity.ai.brain.sensor.ExplodingCreeperSensor;
import com.calnovel.mca.entity.ai.brain.sensor.GuardEnemiesSensor;
import com.calnovel.mca.entity.ai.brain.sensor.RaiderTargetSensor;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.ai.sensing.SensorType;

public final class SensorTypeMCA {
    /**
     * Static initializers run top to bottom, so the order of these fields sets the order of
     * registration.
     */
    public static final SensorType<ExplodingCreeperSensor> EXPLODING_CREEPER = register("exploding_creeper", ExplodingCreeperSensor::new);
    public static final SensorType<CivilianThreatSensor> CIVILIAN_THREATS = register("civilian_threats", CivilianThreatSensor::new);
    public static final SensorType<GuardEnemiesSensor> GUARD_ENEMIES = register("guard_enemies", GuardEnemiesSensor::new);
    public static final SensorType<RaiderTargetSensor> RAIDER_TARGET = register("raider_target", RaiderTargetSensor::new);

    private SensorTypeMCA() {
    }

    /**
     * The factory lets the game build a fresh sensor for each brain that uses the type, rather
     * than sharing one instance.
     */
    private static <U extends Sensor<?>> SensorType<U> register(String id, Supplier<U> factory) {
        return Registry.register(BuiltInRegistries.SENSOR_TYPE, MCA.locate(id), new SensorType<>(factory));
    }

    /** Registers the types; called once at the mod's start. */
    public static void init() {
    }
}
