/*
 * Tracks bell alarms per village and checks raid state for villagers. ring stores a deadline 200
 * ticks ahead in a weak map keyed by village. active compares the current time against the
 * deadline of the villager's home village, or of the nearest village when there is no home.
 * warnNearby makes a villager ring a nearby bell unless an alarm is already running, which in turn
 * leads to ring. raidActive looks for a raid at the villager's position, then at its home village
 * centre.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.block.BellBlock;

public final class VillageAlarm {
    private static final Map<Village, Long> ALARMS = new WeakHashMap<>();

    private VillageAlarm() {
    }

    public static void ring(ServerLevel world, BlockPos bell) {
        VillageManager.get(world).findNearestVillage(bell, 0)
                .ifPresent(village -> ALARMS.put(village, world.getGameTime() + 200L));
    }

    public static boolean active(VillagerEntityMCA person) {
        // With no alarm stored, the village lookup is skipped.
        if (ALARMS.isEmpty()) {
            return false;
        }
        long now = person.level().getGameTime();
        return person.getResidency().getHomeVillage().or(() -> Village.findNearest(person))
                .map(village -> ALARMS.getOrDefault(village, 0L) > now)
                .orElse(false);
    }

    public static boolean raidActive(VillagerEntityMCA person) {
        if (!(person.level() instanceof ServerLevel world)) {
            return false;
        }
        // A villager outside the raid area still counts when a raid covers its home village
        // centre.
        Raid raid = world.getRaidAt(person.blockPosition());
        if (raid == null) {
            Optional<Village> village = person.getResidency().getHomeVillage();
            if (village.isPresent()) {
                Vec3i c = village.get().getCenter();
                raid = world.getRaidAt(new BlockPos(c.getX(), c.getY(), c.getZ()));
            }
        }
        return raid != null && !raid.isStopped() && !raid.isOver();
    }

    public static void warnNearby(VillagerEntityMCA person, ServerLevel world) {
        if (active(person)) {
            return;
        }
        // Scans a 7 by 5 by 7 box and keeps only positions within 3 blocks of the villager.
        for (BlockPos pos : BlockPos.betweenClosed(person.blockPosition().offset(-3, -2, -3),
                person.blockPosition().offset(3, 2, 3))) {
            if (!pos.closerToCenterThan(person.position(), 3.0)) {
                continue;
            }
            if (world.getBlockState(pos).getBlock() instanceof BellBlock bell) {
                // immutable() is needed because betweenClosed reuses one mutable position. The
                // first bell that actually rings stops the search.
                if (bell.attemptToRing(world, pos.immutable(), null)) {
                    return;
                }
            }
        }
    }
}
