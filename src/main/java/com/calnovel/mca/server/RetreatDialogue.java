/*
 * Every 20 ticks, this follows a villager's chase of a player and has the villager call out once
 * when that player retreats. The player must be both its attack target and the player recorded as
 * having hit it. The nearest distance seen so far is kept in one Pursuit per villager. If any
 * precondition fails, the record is dropped, so a later chase starts fresh.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;

/** Has a villager call out once when the player who hit it backs away during a chase. */
public final class RetreatDialogue {

    /**
     * Weak keys let records for villagers that are no longer referenced be collected without an
     * explicit remove.
     */
    private static final Map<VillagerEntityMCA, Pursuit> PURSUITS = new WeakHashMap<>();

    private RetreatDialogue() {}

    public static void tick(VillagerEntityMCA villager) {
        if (villager.tickCount % 20 != 0) return;

        LivingEntity target = villager.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (!(target instanceof Player player) || !player.isAlive() || player.isSpectator() || player.isCreative()
                || player.level() != villager.level() || !villager.isAlive() || villager.isHostile() || villager.isNoAi()
                || villager.isKidnapped() || villager.getVillagerBrain().isPanicking()
                || villager.getBrain().getMemoryInternal(MemoryModuleTypeMCA.HIT_BY_PLAYER)
                        .filter(attacker -> attacker == player).isEmpty()) {
            PURSUITS.remove(villager);
            return;
        }

        double distance = villager.distanceTo(player);
        Pursuit pursuit = PURSUITS.get(villager);
        // A new record is made for a first sighting or a different attacker. That first sample
        // only sets nearest, so speaking needs at least two samples 20 ticks apart.
        if (pursuit == null || !pursuit.attacker.equals(player.getUUID())) {
            PURSUITS.put(villager, new Pursuit(player, distance));
            return;
        }

        // For example, if the player was nearest at 9 blocks and is now at 14, then 14 - 9 = 5,
        // which passes the 4-block retreat check.
        pursuit.nearest = Math.min(pursuit.nearest, distance);
        // Speak once the player has pulled at least 4 blocks back from the closest point, while 12-20 blocks away.
        if (!pursuit.spoken && distance >= 12 && distance <= 20 && distance - pursuit.nearest >= 4.0
                && villager.getSensing().hasLineOfSight(player)) {
            // The line is not sent again for this record; only a removal or a new attacker re-arms
            // it.
            pursuit.spoken = true;
            villager.sendChatMessage(player, "villager.ranaway");
        }
    }

    private static final class Pursuit {
        final UUID attacker;
        double nearest;
        boolean spoken;

        Pursuit(Player player, double distance) {
            this.attacker = player.getUUID();
            this.nearest = distance;
        }
    }
}
