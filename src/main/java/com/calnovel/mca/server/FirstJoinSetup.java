/*
 * Keeps a player suspended and unharmed during a first-join setup phase. begin records the
 * player's earlier no-gravity flag and turns gravity off. tick, while the player is active, zeroes
 * motion and fall distance, puts out fire, refills air, and every 10 ticks makes mobs within 48
 * blocks drop the player as a target. finish restores the recorded flag.
 */
package com.calnovel.mca.server;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.phys.Vec3;

public final class FirstJoinSetup {
    // Players in setup, mapped to their no-gravity flag from before setup began
    private static final Map<ServerPlayer, Boolean> ACTIVE = new WeakHashMap<>();

    private FirstJoinSetup() {
    }

    public static boolean active(ServerPlayer player) {
        return ACTIVE.containsKey(player);
    }

    public static boolean originalNoGravity(ServerPlayer player) {
        // For a player not in setup, the current flag is returned.
        return ACTIVE.getOrDefault(player, player.isNoGravity());
    }

    public static void begin(ServerPlayer player) {
        // putIfAbsent keeps a second begin from recording the forced true as the original flag.
        ACTIVE.putIfAbsent(player, player.isNoGravity());
        player.setNoGravity(true);
    }

    public static void finish(ServerPlayer player) {
        var original = ACTIVE.remove(player);
        // Calling finish without begin leaves the gravity flag unchanged but still resets fall
        // distance.
        if (original != null)
            player.setNoGravity(original);
        player.fallDistance = 0;
    }

    public static void tick(ServerPlayer player) {
        if (!active(player)) {
            return;
        }
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0;
        player.clearFire();
        player.setAirSupply(player.getMaxAirSupply());
        // The mob search runs only on every tenth tick.
        if (player.tickCount % 10 != 0) {
            return;
        }
        for (var mob : player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(48))) {
            if (mob.getTarget() == player) {
                mob.setTarget(null);
                mob.getNavigation().stop();
            }
            // Brain-driven mobs keep their target in the ATTACK_TARGET memory, which is erased
            // only when it points at this player.
            if (mob.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET)
                    != null && mob.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET)
                    .filter(target -> target == player).isPresent()) {
                mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            }
        }
    }
}
