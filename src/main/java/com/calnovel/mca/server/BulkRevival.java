/*
 * Queues and runs mass revival of dead villagers recorded in the family tree, and can also
 * permanently drop dead rows. enqueue takes a snapshot of the matching node ids and adds it to a
 * per-server queue of jobs, one job per player. tick works only the job at the head of that queue,
 * taking up to five ids per call, and it re-checks each node, since the tree can change after the
 * snapshot. isOutlaw, isRaider and belongsToVillage read a node's stored revival compound and are
 * shared by the enqueue filter and the tick re-check.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.MCA;
import com.calnovel.mca.compat.HostileGolemCompat;
import com.calnovel.mca.network.c2s.VillagerReviverActionMessage;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.google.common.collect.MapMaker;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class BulkRevival {

    /**
     * Servers are held as weak, identity-compared keys, so the queue of a stopped server can be
     * collected. Jobs run first in, first out, and only the head job advances.
     */
    private static final Map<MinecraftServer, ArrayDeque<Job>> JOBS=new MapMaker().weakKeys().makeMap();
    private BulkRevival(){}

    /**
     * Dead, non-whitelisted, non-player family rows pruned from the tree;
     * living villagers aren't touched. Returns the number removed, or -1
     * when the village filter finds no nearby village (the player is told).
     */
    public static int purgeDeceased(ServerPlayer player, boolean villageOnly){
        // The village stays null when villageOnly is false. The belongsToVillage filter below
        // reads it only behind the villageOnly check, so the null is never used there.
        Village village=villageOnly?VillageManager.get(player.level()).findNearestVillage(player).orElse(null):null;
        if(villageOnly && village==null){
            player.sendSystemMessage(Component.translatable("gui.villager_reviver.no_village"),true);
            return -1;
        }
        FamilyTree tree=FamilyTree.get(player.level());
        String dim=player.level().dimension().identifier().toString();
        // Ids are gathered into a list before any removal starts, so no row is removed while the
        // entry stream is still open.
        List<UUID> toRemove=tree.getAllEntries()
                .filter(o->!o.isPlayer() && o.isDeceased() && !o.isRevivalWhitelisted())
                .filter(o->!villageOnly || belongsToVillage(o,village.getId(),dim))
                .filter(o->!aliveSomewhere(player.level().getServer(),o.id()))
                .map(FamilyTreeNode::id)
                .toList();
        int removed=0;
        for(UUID id:toRemove){
            // A false return from removePermanently is not counted, so the result can be smaller
            // than the number of ids gathered.
            if(tree.removePermanently(id)) removed++;
        }
        return removed;
    }

    /** A row can carry a stale dead flag while its entity lives (see tick); such a row is not dead. */
    private static boolean aliveSomewhere(MinecraftServer server, UUID id){
        // Looks in every level, because a villager may have died in one dimension and been revived
        // in another.
        for(ServerLevel level:server.getAllLevels()){
            Entity existing=level.getEntity(id);
            if(existing!=null && existing.isAlive()) return true;
        }
        return false;
    }

    /**
     * Defaults to the normal mode, which leaves outlaws out.
     */
    public static void enqueue(ServerPlayer player, boolean villageOnly){
        enqueue(player,villageOnly,false);
    }

    public static void enqueue(ServerPlayer player, boolean villageOnly, boolean outlawsOnly){
        MinecraftServer server=player.level().getServer();
        ArrayDeque<Job> queue=JOBS.computeIfAbsent(server,k->new ArrayDeque<>());
        // Each player gets one job at a time. A second request is dropped silently while a job for
        // that player is queued or running.
        if(queue.stream().anyMatch(j->j.player.equals(player.getUUID()))) return;
        Village village=villageOnly?VillageManager.get(player.level()).findNearestVillage(player).orElse(null):null;
        if(villageOnly && village==null){
            player.sendSystemMessage(Component.translatable("gui.villager_reviver.no_village"),true);
            return;
        }
        FamilyTree tree=FamilyTree.get(player.level());
        String dim=player.level().dimension().identifier().toString();
        // Rows that look generated and carry neither revival data nor appearance data are skipped.
        // Outlaw mode keeps only outlaws from the nearest village. Normal mode leaves out outlaws
        // and raiders, and it applies the village filter only when villageOnly is set.
        List<UUID> ids=tree.getAllEntries()
                .filter(o->!o.isPlayer() && o.isDeceased())
                .filter(o->!o.probablyGenerated() || o.getRevivalData().isPresent() || o.hasAppearanceData())
                .filter(o->outlawsOnly
                        ? (isOutlaw(o) && belongsToVillage(o,village.getId(),dim))
                        : (!isOutlaw(o) && !isRaider(o) && (!villageOnly || belongsToVillage(o,village.getId(),dim))))
                .map(FamilyTreeNode::id)
                .toList();
        // The ids are copied into a deque that tick drains from the front. A village of null means
        // no village filter was requested.
        queue.add(new Job(player.getUUID(),new ArrayDeque<>(ids),villageOnly?village.getId():null,dim,outlawsOnly));
    }

    /**
     * The profession is read from VillagerData, or else from MCAData.VillagerData. A stored
     * non-empty profession decides the result by itself. For example, "minecraft:farmer" returns
     * false even when the node's own profession is OUTLAW. The node's profession is used only when
     * no profession is stored.
     */
    public static boolean isOutlaw(FamilyTreeNode node){
        return node.getRevivalData().map(compound->{
            String profession=compound.getCompound("VillagerData").map(tag->tag.getStringOr("profession","")).orElse("");
            if (profession.isEmpty()) profession=compound.getCompound("MCAData").flatMap(tag->tag.getCompound("VillagerData")).map(tag->tag.getStringOr("profession","")).orElse("");
            return !profession.isEmpty() ? "mca:outlaw".equals(profession) : node.getProfession()==ProfessionsMCA.OUTLAW;
        }).orElseGet(()->node.getProfession()==ProfessionsMCA.OUTLAW);
    }

    /**
     * Checks run in a fixed order, and the first match decides: an explicit MCARevivalRaider flag,
     * which wins even when it is false; the entity type; the raider and sickened tags; a
     * multigolem attachment whose text contains ZOMBIE; and last the profession, looked up as in
     * isOutlaw.
     */
    public static boolean isRaider(FamilyTreeNode node){
        return node.getRevivalData().map(compound->{
            if(compound.contains("MCARevivalRaider")) return compound.getBooleanOr("MCARevivalRaider",false);
            String entityId=compound.getStringOr("id","");
            if(RevivalRaiderFilter.entity(entityId) || HostileGolemCompat.hostileType(entityId)) return true;
            Optional<ListTag> tags=compound.getList("Tags");
            if(tags.isPresent()) for(int i=0;i<tags.get().size();i++){
                String tag=tags.get().getStringOr(i,"");
                if("mca_raider_golem".equals(tag) || "sickened_mob".equals(tag)) return true;
            }
            Optional<CompoundTag> attachments=compound.getCompound("neoforge:attachments");
            if(attachments.isPresent()) for(String key:attachments.get().keySet()) if(key.contains("multigolem") && String.valueOf(attachments.get().get(key)).contains("ZOMBIE")) return true;
            String profession=compound.getCompound("VillagerData").map(tag->tag.getStringOr("profession","")).orElse("");
            if (profession.isEmpty()) profession=compound.getCompound("MCAData").flatMap(tag->tag.getCompound("VillagerData")).map(tag->tag.getStringOr("profession","")).orElse("");
            return !profession.isEmpty() ? RevivalRaiderFilter.profession(profession) : ProfessionsMCA.isRaider(node.getProfession());
        }).orElseGet(()->ProfessionsMCA.isRaider(node.getProfession()));
    }

    public static boolean belongsToVillage(FamilyTreeNode node, int village, String dimension){
        return node.getRevivalData().map(compound->{
            // The village id comes from MCARevivalVillage, then from MCAData.HomeVillage, and is
            // -1 if neither exists. A missing dimension counts as the overworld, so a compound
            // holding only village 7 matches (7, "minecraft:overworld"). Nodes with no revival
            // data never match.
            int recorded=compound.getIntOr("MCARevivalVillage",compound.getCompound("MCAData").map(tag->tag.getIntOr("HomeVillage",-1)).orElse(-1));
            String recordedDimension=compound.getStringOr("MCARevivalDimension","minecraft:overworld");
            return recorded==village && dimension.equals(recordedDimension);
        }).orElse(false);
    }

    /**
     * Returns true only if a job was removed. Its counts are discarded and no done message is
     * sent.
     */
    public static boolean cancel(ServerPlayer player){
        ArrayDeque<Job> queue=JOBS.get(player.level().getServer());
        if(queue==null) return false;
        return queue.removeIf(j->j.player.equals(player.getUUID()));
    }

    /**
     * Only the head job advances, so jobs from several players run one after another.
     */
    public static void tick(MinecraftServer server){
        ArrayDeque<Job> queue=JOBS.get(server);
        if(queue==null || queue.isEmpty()) return;
        Job job=queue.peek();
        ServerPlayer player=server.getPlayerList().getPlayer(job.player);
        // An offline player loses the whole job; it is not paused.
        if(player==null){queue.remove();return;}
        FamilyTree tree=FamilyTree.get(player.level());
        // The budget counts every id taken off the deque, skipped ones included. For example, 23
        // ids take five ticks: 5+5+5+5+3.
        int budget=5;
        while(budget-->0 && !job.ids.isEmpty()){
            UUID id=job.ids.remove();
            FamilyTreeNode node=tree.getOrEmpty(id).orElse(null);
            // Re-checks the enqueue conditions, because rows may have been revived, removed or
            // changed since the snapshot was taken.
            if(node==null || !node.isDeceased() || node.isPlayer()) continue;
            if(node.probablyGenerated() && node.getRevivalData().isEmpty() && !node.hasAppearanceData()) continue;
            // This is the same scan that aliveSomewhere does. A living entity means the dead flag
            // is stale; that id counts as neither revived nor failed.
            boolean alreadyAlive=false;
            for(ServerLevel level:server.getAllLevels()){
                Entity existing=level.getEntity(id);
                if(existing!=null && existing.isAlive()){alreadyAlive=true;break;}
            }
            if(alreadyAlive){
                node.setDeceased(false); // stale flag -- clear silently
                continue;
            }
            // Applies the job's mode filters again, using the village and dimension saved when the
            // job was enqueued.
            if(job.outlawsOnly && (!isOutlaw(node) || !belongsToVillage(node,job.village,job.dimension))) continue;
            if(!job.outlawsOnly && (isOutlaw(node) || isRaider(node) || (job.village!=null && !belongsToVillage(node,job.village,job.dimension)))) continue;
            try {
                // processed counts only the ids that reach a revival attempt, and the value before
                // the increment is passed in, so the first attempt gets 0. Success is judged
                // afterwards from the node's dead flag.
                new VillagerReviverActionMessage(id,VillagerReviverActionMessage.Action.REVIVE).reviveSingle(player,true,job.processed++);
                if(!node.isDeceased()) job.revived++; else job.failed++;
            } catch (RuntimeException e){
                job.failed++;
                MCA.LOGGER.error("Bulk revival failed for {}", id, e);
            }
        }
        // Skipped ids appear in neither count. Removing the finished job lets the next player's
        // job start on the next tick.
        if(job.ids.isEmpty()){
            player.sendSystemMessage(Component.translatable("gui.villager_reviver.bulk_done",job.revived,job.failed),false);
            queue.remove();
        }
    }

    /**
     * Per-player job state. The counters are changed only by tick.
     */
    private static final class Job {
        final UUID player;
        final ArrayDeque<UUID> ids;
        final Integer village;
        final String dimension;
        final boolean outlawsOnly;
        int processed,revived,failed;
        Job(UUID player,ArrayDeque<UUID> ids,Integer village,String dimension,boolean outlawsOnly){
            this.player=player;this.ids=ids;this.village=village;this.dimension=dimension;this.outlawsOnly=outlawsOnly;
        }
    }
}
