/*
 * Stores grief and reunion feelings in each family tree node's familyEmotions tag and turns them
 * into villager moods and hugs. death marks each living relative, and any widowed partner, of the
 * dead as grieving for five in-game days. revive removes grief for the returned villager, makes
 * its living kin upbeat, and queues a reunion with it. tick runs per villager on the server: it
 * pins mood while grieving or upbeat, keeps up or ends an active hug, and walks toward a queued
 * relative until close enough to start a 60-tick hug on both sides. All deadlines use the
 * overworld clock from now(), and each change marks the tree dirty.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.brain.VillagerBrain;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public final class FamilyEmotions {
    /**
     * 24000 ticks per day, so 120000 ticks.
     */
    public static final long FIVE_DAYS = 24000L * 5;

    private FamilyEmotions() {
    }

    public static long now() {
        // One shared clock for all stored deadlines, or 0 when no server is available.
        return MCA.getServer().map(s -> s.overworld().getGameTime()).orElse(0L);
    }

    // 1 = grieving, 2 = upbeat, 0 = neutral
    public static int state(CompoundTag data, long time) {
        // grief maps each dead relative's UUID to a deadline. Any deadline later than time means
        // grieving, which takes priority over upbeat. For example, grief {A: 120000} at time
        // 100000 gives 1 even if upbeatUntil is later.
        CompoundTag grief = data.getCompound("grief").orElseGet(CompoundTag::new);
        if (grief.keySet().stream().anyMatch(key -> grief.getLongOr(key, 0L) > time)) return 1;
        return data.getLongOr("upbeatUntil", 0L) > time ? 2 : 0;
    }

    public static int lockedMood(VillagerLike<?> person, int proposed) {
        // Starts from the synced FAMILY_MOOD value. On the server it is recomputed from the tree
        // instead, giving 0 when there is no node.
        int state = person.getTrackedValue(VillagerLike.FAMILY_MOOD);
        if (person.asEntity().level() instanceof ServerLevel level) {
            state = FamilyTree.get(level).getOrEmpty(person.asEntity().getUUID())
                    .map(n -> state(n.familyEmotions(), now())).orElse(0);
        }
        return state == 1 ? VillagerBrain.MIN_MOOD : state == 2 ? VillagerBrain.MAX_MOOD : proposed;
    }

    public static void overrideMood(VillagerLike<?> person, int mood) {
        if (person.asEntity().level() instanceof ServerLevel level) {
            FamilyTree.get(level).getOrEmpty(person.asEntity().getUUID()).ifPresent(node -> {
                // Only grief and upbeat state are dropped, so tick and lockedMood stop pinning the
                // mood. Queued reunions and hugs are kept.
                node.familyEmotions().remove("grief");
                node.familyEmotions().remove("upbeatUntil");
                node.getRoot().setDirty();
            });
            person.setTrackedValue(VillagerLike.FAMILY_MOOD, 0);
            person.getVillagerBrain().setMoodValue(mood);
        }
    }

    public static void death(FamilyTreeNode dead) {
        // Resetting this flag lets a later revive run its aftermath once.
        dead.familyEmotions().putBoolean("revivalProcessed", false);
        long until = now() + FIVE_DAYS;
        dead.getRoot().getAllEntries()
                .filter(n -> !n.isDeceased() && !n.id().equals(dead.id())
                        && (n.isFamilyMember(dead.id()) || n.getWidowedPartner().equals(dead.id())))
                .forEach(n -> {
                    CompoundTag data = n.familyEmotions();
                    CompoundTag grief = data.getCompound("grief").orElseGet(CompoundTag::new);
                    grief.putLong(dead.id().toString(), until);
                    data.put("grief", grief);
                    data.remove("upbeatUntil");
                    data.remove("reunions");
                    data.remove("hugUntil");
                    n.getRoot().setDirty();
                });
    }

    public static void revive(Entity returned) {
        if (returned.level() instanceof ServerLevel level) {
            FamilyTree tree = FamilyTree.get(level);
            String id = returned.getUUID().toString();
            long until = now() + FIVE_DAYS;
            FamilyTreeNode returnedNode = tree.getOrEmpty(returned.getUUID()).orElse(null);
            if (returnedNode == null) return;
            // Only process revival aftermath once per villager.
            if (returnedNode.familyEmotions().getBooleanOr("revivalProcessed", false)) return;
            returnedNode.familyEmotions().putBoolean("revivalProcessed", true);
            returnedNode.getRoot().setDirty();

            // A one-element array lets the lambda record whether anyone was reunited.
            boolean[] reunited = {false};
            tree.getAllEntries().filter(n -> !n.isDeceased() && !n.id().equals(returned.getUUID()))
                    .forEach(n -> {
                        CompoundTag data = n.familyEmotions();
                        CompoundTag grief = data.getCompound("grief").orElseGet(CompoundTag::new);
                        // Living nodes that grieved the returned villager or are its family are
                        // affected. Their grief for it is removed, they become upbeat for five
                        // days, and its id is queued as a reunion.
                        if (!grief.contains(id) && !n.isFamilyMember(returned.getUUID())) return;
                        grief.remove(id);
                        data.put("grief", grief);
                        data.putLong("upbeatUntil", until);
                        CompoundTag queue = data.getCompound("reunions").orElseGet(CompoundTag::new);
                        queue.putBoolean(id, true);
                        data.put("reunions", queue);
                        n.getRoot().setDirty();
                        reunited[0] = true;
                    });
            // The returned villager becomes upbeat only if at least one relative did.
            if (reunited[0]) {
                returnedNode.familyEmotions().putLong("upbeatUntil", until);
                returnedNode.getRoot().setDirty();
            }
        }
    }

    public static void tick(VillagerEntityMCA person) {
        if (!(person.level() instanceof ServerLevel level)) return;
        FamilyTreeNode node = person.getRelationships().getFamilyEntry();
        CompoundTag data = node.familyEmotions();
        long time = now();
        int mood = state(data, time);
        // FAMILY_MOOD mirrors the state for the client. A non-neutral state forces the mood to its
        // extreme on every tick.
        person.setTrackedValue(VillagerLike.FAMILY_MOOD, mood);
        if (mood != 0) person.getVillagerBrain().setMoodValue(mood == 1 ? VillagerBrain.MIN_MOOD : VillagerBrain.MAX_MOOD);
        boolean hugging = data.getLongOr("hugUntil", 0L) > time;

        // A villager under stay or follow orders ends any running hug and skips reunions.
        if (isOrdered(person)) {
            if (hugging) {
                data.remove("hugUntil");
                data.remove("hugPartner");
                person.setTrackedValue(VillagerLike.FAMILY_HUG, false);
            }
            return;
        }
        person.setTrackedValue(VillagerLike.FAMILY_HUG, hugging);
        if (hugging) {
            Entity partner = hugPartner(person, level);
            // The hug ends if the partner is missing or dead, 1.2 blocks or more away (1.44
            // squared), this villager has an attack target, or the partner villager is under
            // orders.
            if (partner == null || !partner.isAlive() || person.distanceToSqr(partner) >= 1.44
                    || person.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                    || partner instanceof VillagerEntityMCA other && isOrdered(other)) {
                data.remove("hugUntil");
                data.remove("hugPartner");
                person.setTrackedValue(VillagerLike.FAMILY_HUG, false);
            } else {
                holdHug(person, partner);
            }
            return;
        }

        CompoundTag queue = data.getCompound("reunions").orElseGet(CompoundTag::new);
        // Iterates a copy so keys can be removed, and drops malformed keys. Only the first
        // relative that is present and free is handled each tick, because each branch below ends
        // with a return.
        for (String key : List.copyOf(queue.keySet())) {
            UUID id;
            try { id = UUID.fromString(key); } catch (IllegalArgumentException e) { queue.remove(key); continue; }
            Entity relative = level.getEntity(id);
            // Relatives that are not loaded stay queued for a later tick.
            if (relative == null || !relative.isAlive() || relative.isRemoved()) continue;
            if (relative instanceof VillagerEntityMCA other && (other.isSleeping() || other.isPassenger()
                    || other.getInteractions().getInteractingPlayer().isPresent()
                    || other.getRelationships().getFamilyEntry().familyEmotions().getLongOr("hugUntil", 0) > time
                    || other.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET) || isOrdered(other))) {
                continue;
            }
            if (person.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET) || person.isSleeping()
                    || person.isPassenger() || person.getInteractions().getInteractingPlayer().isPresent()
                    || isOrdered(person)) {
                return;
            }
            // A hug starts within 0.9 blocks (0.81 squared) with line of sight and lasts 60 ticks.
            // Beyond that but within 32 blocks the villager walks toward the relative. Farther
            // relatives are left waiting.
            if (person.distanceToSqr(relative) <= 0.81 && person.hasLineOfSight(relative)) {
                data.putString("hugPartner", relative.getUUID().toString());
                holdHug(person, relative);
                data.putLong("hugUntil", time + 60);
                person.setTrackedValue(VillagerLike.FAMILY_HUG, true);
                person.sendChatToAllAround("family.reunited", relative.getName());
                // A villager relative hugs back, and this villager is removed from its reunion
                // queue so the pair do not reunite a second time.
                if (relative instanceof VillagerEntityMCA other) {
                    holdHug(other, person);
                    FamilyTreeNode otherNode = other.getRelationships().getFamilyEntry();
                    otherNode.familyEmotions().putLong("hugUntil", time + 60);
                    otherNode.familyEmotions().putString("hugPartner", person.getUUID().toString());
                    otherNode.familyEmotions().getCompound("reunions")
                            .ifPresent(pending -> pending.remove(person.getUUID().toString()));
                    other.setTrackedValue(VillagerLike.FAMILY_HUG, true);
                    other.sendChatToAllAround("family.reunited", person.getName());
                    otherNode.getRoot().setDirty();
                }
                queue.remove(key);
                data.put("reunions", queue);
                node.getRoot().setDirty();
            } else if (person.distanceToSqr(relative) < 32 * 32) {
                person.getNavigation().moveTo(relative, 0.65);
            }
            return;
        }
    }

    private static Entity hugPartner(VillagerEntityMCA person, ServerLevel level) {
        try {
            // An empty or malformed stored id gives null, which ends the hug in tick.
            return level.getEntity(UUID.fromString(person.getRelationships().getFamilyEntry()
                    .familyEmotions().getStringOr("hugPartner", "")));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static void holdHug(VillagerEntityMCA person, Entity partner) {
        // Stopping navigation and erasing walk and path memories keeps the brain from walking off
        // during the hug.
        person.getNavigation().stop();
        person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        person.getBrain().eraseMemory(MemoryModuleType.PATH);
        person.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(partner, true));
        // Yaw is the negated atan2 of the x and z offsets. For example, a partner directly along
        // +x gives -90 degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(partner.getX() - person.getX(), partner.getZ() - person.getZ())) * -1.0F;
        person.setYRot(yaw); person.setYBodyRot(yaw); person.setYHeadRot(yaw);
        person.getLookControl().setLookAt(partner, 30.0F, 30.0F);
    }

    public static boolean isOrdered(VillagerEntityMCA person) {
        // Counts staying or following memories as well as the matching move states. FamilyCalm and
        // tick use it to keep ordered villagers out of walking and hugging.
        return person.getBrain().hasMemoryValue(MemoryModuleTypeMCA.STAYING)
                || person.getBrain().hasMemoryValue(MemoryModuleTypeMCA.PLAYER_FOLLOWING)
                || person.getVillagerBrain().getMoveState() == MoveState.STAY
                || person.getVillagerBrain().getMoveState() == MoveState.FOLLOW;
    }
}
