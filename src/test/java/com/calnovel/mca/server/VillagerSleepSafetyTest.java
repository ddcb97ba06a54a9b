/*
 * One test: two farmers are put to sleep where they stand at day time 15000, with no bed. The one
 * loaded from an empty trait tag must wake within 20 ticks, while the one with EXTREME_SLEEPER
 * stays asleep. The finally block restores the day time and runs clear even when an assertion
 * fails.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.ai.Traits;

import org.junit.jupiter.api.Test;

class VillagerSleepSafetyTest {
    @Test
    void sleepingOffABedWakesAllButExtremeSleepers() {
        flat(at(6150, -150), 6);
        var light = farmer(at(6150, -150));
        var heavy = farmer(at(6153, -150));
        light.getTraits().load(new net.minecraft.nbt.CompoundTag());
        heavy.getTraits().addTrait(Traits.EXTREME_SLEEPER);
        // time returns the previous day time, which is what the finally block puts back.
        long time = time(15000);
        try {
            light.startSleeping(light.blockPosition());
            heavy.startSleeping(heavy.blockPosition());
            assertTrue(until(20, () -> !light.isSleeping()));
            assertTrue(heavy.isSleeping());
        } finally {
            time(time);
            clear();
        }
    }
}
