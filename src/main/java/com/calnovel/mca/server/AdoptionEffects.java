/*
 * Server-side adoption rules for villager children. A gate decides whether a player may adopt, a
 * recorder attributes a living entity's death to a player in the family tree, and the effects are
 * applied once adoption happens. Both the gate and the effects read the player's partner from
 * family data, so the partner shares the block check and the heart floor.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.Config;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Memories;
import com.calnovel.mca.registry.CriterionMCA;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.PlayerSaveData;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;

/**
 * Consolidates & centralizes data checks and actions that are involved in a child
 * getting adopted by a parent. See the {@link FamilyTree} for kinship tree data
 * checks performed elsewhere.
 */
public final class AdoptionEffects {
    private AdoptionEffects() {
    }

    public static boolean canAdopt(VillagerEntityMCA child, ServerPlayer player) {
        FamilyTreeNode self = child.getRelationships().getFamilyEntry();
        FamilyTreeNode owner = PlayerSaveData.get(player).getFamilyEntry();
        // The conditions short-circuit left to right, so the orphan and block checks run only for
        // a living child. Blocks are checked against both the player and the player's partner.
        return child.isAlive()
                && FamilyRequests.isChild(child)
                && FamilyRequests.isOrphan(self.getRoot(), self)
                && !self.blocksAdoptionBy(player.getUUID())
                && !self.blocksAdoptionBy(owner.partner());
    }

    public static void recordParentDeath(ServerLevel world, LivingEntity victim, DamageSource cause) {
        // Determine the player to attribute the kill to: a direct player attacker,
        // the owner of an owned mob, or the kill-credit player when there is no attacker.
        // Unknown or self kills leave the tally untouched.
        Entity direct = cause.getEntity();
        UUID killer = null;
        if (direct instanceof ServerPlayer player) {
            killer = player.getUUID();
        } else if (direct instanceof OwnableEntity ownable && ownable.getOwnerReference() != null) {
            killer = ownable.getOwnerReference().getUUID();
        }
        // Kill credit is used only when the cause has no entity at all, for example fall damage
        // after a player's hit. A non-player attacker with no owner, such as a zombie, leaves
        // killer null.
        if (killer == null && direct == null && victim.getKillCredit() instanceof ServerPlayer player) {
            killer = player.getUUID();
        }

        if (killer == null || killer.equals(victim.getUUID())) {
            return;
        }
        // An entity with no node in the family tree gets nothing recorded.
        FamilyTreeNode node = FamilyTree.get(world).getOrEmpty(victim.getUUID()).orElse(null);
        if (node != null) {
            node.recordParentKiller(killer);
        }
    }

    public static void apply(VillagerEntityMCA child, ServerPlayer player) {
        Memories parentMemory = child.getVillagerBrain().getMemoriesForPlayer(player);
        // Hearts are raised to the configured floor but never lowered. With a floor of 20, 5
        // hearts become 20, while 50 stay at 50.
        parentMemory.setHearts(Math.max(parentMemory.getHearts(), Config.getInstance().childInitialHearts));
        child.getLongTermMemory().forget("pendingAdoptionLetter");
        CriterionMCA.FAMILY.trigger(player);

        // The cast assumes the child is in a server level; on a client level it throws
        // ClassCastException.
        FamilyTree tree = FamilyTree.get((ServerLevel)child.level());
        tree.getOrEmpty(player.getUUID())
                .flatMap(node -> tree.getOrEmpty(node.partner()))
                .ifPresent(spouseNode -> {
                    // getPlayer returns null for a spouse who is offline, and that spouse then
                    // gets no heart change.
                    ServerPlayer spouse = player.level().getServer().getPlayerList().getPlayer(spouseNode.id());
                    if (spouse != null) {
                        Memories spouseMemory = child.getVillagerBrain().getMemoriesForPlayer(spouse);
                        spouseMemory.setHearts(Math.max(spouseMemory.getHearts(), Config.getInstance().childInitialHearts));
                    }
                });
    }

}
