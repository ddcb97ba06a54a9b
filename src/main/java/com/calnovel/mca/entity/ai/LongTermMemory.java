/*
 * Remembers named ids until a game-time expiry. remember stores the current time plus a duration,
 * and hasMemory is true only before that time. save and load keep the expiry times in NBT under
 * each id.
 */
package com.calnovel.mca.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

import net.minecraft.nbt.CompoundTag;

/** Named things a villager remembers for a number of ticks. */
public final class LongTermMemory {
    private final Map<String, Long> expiries = new HashMap<>();
    private final LongSupplier gameTime;

    public LongTermMemory(LongSupplier gameTime) {
        this.gameTime = gameTime;
    }

    public boolean hasMemory(String id) {
        Long until = expiries.get(id);
        // Expiry is exclusive: an id remembered at tick 100 for 20 ticks is held through tick 119
        // and gone at tick 120.
        return until != null && until > gameTime.getAsLong();
    }

    public void remember(String id, long duration) {
        expiries.put(id, gameTime.getAsLong() + duration);
    }

    public void forget(String id) {
        expiries.remove(id);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        expiries.forEach(tag::putLong);
        return tag;
    }

    public void load(CompoundTag tag) {
        expiries.clear();
        tag.keySet().forEach(key -> expiries.put(key, tag.getLongOr(key, 0L)));
    }
}
