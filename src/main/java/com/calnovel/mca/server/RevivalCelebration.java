/*
 * A revival is completed here, and each villager's queue of pending thanks is drained. If the
 * revived entity is dead or removed again, its family tree entry is only marked deceased.
 * Otherwise its death state is reset and its entry is marked living with the rescuer recorded.
 * Thanks are queued for the revived entity itself and for its living non-player relatives and
 * partner. Then every server level is scanned: matching filled tombstones are cleaned up, item
 * entities go to drop recovery, and each MCA villager gets thanks if it mourned the revived entity
 * and runs tick at once. Tick marks each queued thanks as celebrated once, and removes it after
 * rewarding an online rescuer.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.block.TombstoneBlock;
import com.calnovel.mca.entity.RevivalState;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.GraveyardManager;

import java.util.Optional;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.schedule.Activity;

/** After a revival: clears graves and mourning, then has relatives and mourners thank the rescuer. */
public final class RevivalCelebration {

    private RevivalCelebration() {}

    public static void complete(Entity revived, UUID rescuer) {
        if (!(revived.level() instanceof ServerLevel world)) return;
        FamilyTree familyTree = FamilyTree.get(world);
        UUID revivedId = revived.getUUID();
        // A revived entity that died again or was removed reverts to deceased, and none of the
        // celebration below runs.
        if (!revived.isAlive() || revived.isRemoved()) {
            familyTree.getOrEmpty(revivedId).ifPresent(entry -> entry.setDeceased(true));
            return;
        }
        Corpses.complete(revived);
        if (revived instanceof LivingEntity living) {
            ((RevivalState)living).mca$resetDeathState();
            world.broadcastEntityEvent(living, (byte)-120);
        }
        familyTree.getOrEmpty(revivedId).ifPresent(entry -> entry.setDeceased(false));
        familyTree.getOrEmpty(revivedId).ifPresent(entry -> entry.recordReviver(rescuer));
        FamilyEmotions.revive(revived);
        familyTree.getAllEntries().filter(entry -> !entry.isPlayer() && !entry.isDeceased())
                .forEach(entry -> {
                    if (entry.id().equals(revivedId) || entry.isRelative(revivedId)
                            || entry.partner().equals(revivedId)) {
                        // The revived entity's own entry is queued with 10 and its relatives or
                        // partner with 5. Player entries and deceased entries are skipped.
                        entry.queueRevivalThanks(revivedId, rescuer, entry.id().equals(revivedId) ? 10 : 5);
                    }
                });

        // Tombstones and entities are searched in all server levels, not only the level the
        // revived entity is in.
        for (ServerLevel level : world.getServer().getAllLevels()) {
            for (BlockPos stone : GraveyardManager.get(level)
                    .findAll(GraveyardManager.TombstoneState.FILLED)) {
                // Only tombstones in loaded chunks are inspected; a tombstone in an unloaded chunk
                // keeps its stored entity.
                if (level.hasChunkAt(stone) && level.getBlockEntity(stone)
                        instanceof TombstoneBlock.Data data
                        && data.storesEntity(revivedId)) {
                    data.cleanupAfterRevival();
                }
            }
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof ItemEntity item && revived instanceof VillagerEntityMCA returned) {
                    DeathDropRecovery.recover(item, returned);
                }
                if (entity instanceof VillagerEntityMCA villager) {
                    FamilyTreeNode entry = villager.getRelationships().getFamilyEntry();
                    boolean mourned = villager.getBrain()
                            .getMemory(MemoryModuleTypeMCA.MOURNING_PERSON)
                            .filter(revivedId::equals).isPresent();
                    // Relatives, the partner and the revived entity were already queued by the
                    // family tree pass above. Only other mourners are added here, which avoids
                    // queueing the same villager twice.
                    if (mourned && !entry.id().equals(revivedId)
                            && !entry.isRelative(revivedId)
                            && !entry.partner().equals(revivedId)) {
                        entry.queueRevivalThanks(revivedId, rescuer, 5);
                    }
                    // Calling tick here lets each villager process its queue and clear grief
                    // within this same call.
                    tick(villager);
                }
            }
        }
    }

    public static void tick(VillagerEntityMCA villager) {
        if (!(villager.level() instanceof ServerLevel world)) return;
        FamilyTreeNode entry = villager.getRelationships().getFamilyEntry();
        ListTag queue = entry.revivalThanks();

        // Still mourning someone who has since been revived: queue thanks if none is pending.
        villager.getBrain().getMemory(MemoryModuleTypeMCA.MOURNING_PERSON)
                .ifPresent(mourned -> FamilyTree.get(world).getOrEmpty(mourned)
                        .filter(familyEntry -> !familyEntry.isDeceased()
                                && familyEntry.lastRevivalRescuer() != null)
                        .ifPresent(familyEntry -> {
                            // This scan stops a villager that is still mourning from queueing a
                            // second thanks for the same revived person on every tick.
                            boolean alreadyQueued = IntStream.range(0, queue.size())
                                    .anyMatch(index -> {
                                        return queue.get(index) instanceof CompoundTag thanks
                                                && thanks.read("victim", UUIDUtil.CODEC)
                                                        .filter(mourned::equals).isPresent();
                                    });
                            if (!alreadyQueued) {
                                entry.queueRevivalThanks(mourned, familyEntry.lastRevivalRescuer(), 5);
                            }
                        }));

        // The loop walks backwards so that queue.remove(index) does not shift entries that are not
        // yet visited.
        for (int index = queue.size() - 1; index >= 0; index--) {
            if (!(queue.get(index) instanceof CompoundTag thanks)) continue;
            UUID revivedId = thanks.read("victim", UUIDUtil.CODEC).orElse(Util.NIL_UUID);
            Brain<Villager> brain = villager.getBrain();
            if (!thanks.getBoolean("celebrated").orElse(false)) {
                // The added amount is max(0, 10 - mood), which raises mood to at least 10. For
                // example, mood 3 gains 7, while mood 12 gains 0.
                villager.getVillagerBrain().modifyMoodValue(
                        Math.max(0, 10 - villager.getVillagerBrain().getMoodValue()));
                // Grief is only cleared when the villager is the revived one, mourns nobody,
                // or mourns exactly the revived person.
                Optional<UUID> mourned = brain.getMemory(MemoryModuleTypeMCA.MOURNING_PERSON);
                // A villager mourning someone else keeps that grief. If the victim is unreadable
                // it becomes the nil UUID, so grief is then cleared only when nobody is mourned.
                if (villager.getUUID().equals(revivedId) || mourned.isEmpty()
                        || mourned.filter(revivedId::equals).isPresent()) {
                    brain.eraseMemory(MemoryModuleTypeMCA.MOURNING_PERSON);
                    brain.eraseMemory(MemoryModuleTypeMCA.MOURNING_SITE);
                    brain.eraseMemory(MemoryModuleTypeMCA.MOURNING_POSITION);
                    villager.getVillagerBrain().justGrieved();
                    brain.eraseMemory(MemoryModuleType.PATH);
                    brain.eraseMemory(MemoryModuleType.WALK_TARGET);
                    brain.eraseMemory(MemoryModuleType.LOOK_TARGET);
                    brain.setActiveActivityIfPossible(Activity.IDLE);
                }
                // The celebrated flag keeps the mood and grief step to once per entry while the
                // entry waits in the queue for its rescuer.
                thanks.putBoolean("celebrated", true);
                entry.getRoot().setDirty();
            }
            UUID rescuerId = thanks.read("rescuer", UUIDUtil.CODEC).orElse(Util.NIL_UUID);
            ServerPlayer rescuer = world.getServer().getPlayerList().getPlayer(rescuerId);
            if (rescuer != null) {
                villager.getVillagerBrain().rewardHearts(rescuer, thanks.getInt("hearts").orElse(5));
            }
            // While the rescuer is offline, the entry stays queued and is retried on later ticks.
            // An unreadable rescuer falls back to nil, and that entry is dropped without any
            // hearts.
            if (rescuer != null || rescuerId.equals(Util.NIL_UUID)) {
                queue.remove(index);
                entry.getRoot().setDirty();
            }
        }
    }
}
