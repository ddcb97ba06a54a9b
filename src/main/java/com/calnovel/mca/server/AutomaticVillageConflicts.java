/*
 * Runs automatic conflicts for villages that have at least six residents, and keeps a per-village
 * schedule saved under "mca_automatic_conflicts". The tick method first works through pending raid
 * warnings: it starts a prepared raid near a nearby player, announces the raid once its first wave
 * spawns, or drops the warning when raids stop being allowed. It then rolls a daily decision for
 * each village that is due. A war attempt goes through VillageDiplomacy. If no war is requested, a
 * raid warning may be queued. The maps below are all keyed by village id and must stay in step
 * through cancelRaidWarning.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.Config;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.resources.Rank;
import com.calnovel.mca.resources.Tasks;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.PlayerSaveData;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.calnovel.mca.util.WorldUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.saveddata.SavedData;

public final class AutomaticVillageConflicts extends SavedData {
    /**
     * One Minecraft day in game ticks. Decision deadlines are set 1, 3 or 7 days ahead.
     */
    private static final long DAY = 24_000L;
    private final ServerLevel world;
    /**
     * Game time at which each village may next roll for a war or raid.
     */
    private final Map<Integer, Long> decisions = new HashMap<>();
    /**
     * Game time a pending raid warning points at, set to 600 ticks after the warning. A village
     * with an entry here is treated as having a raid in progress.
     */
    private final Map<Integer, Long> raids = new HashMap<>();
    /**
     * Id of the prepared raid in the level's raid registry. It is used to look the Raid object up
     * again on later ticks.
     */
    private final Map<Integer, Integer> raidIds = new HashMap<>();
    /**
     * Game time before which no new raid start is tried for a village. It is not written by save,
     * so a reload clears it.
     */
    private final Map<Integer, Long> raidRetryAfter = new HashMap<>();

    private AutomaticVillageConflicts(ServerLevel world) {
        this.world = world;
    }

    private AutomaticVillageConflicts(ServerLevel world, CompoundTag tag) {
        this(world);
        for (Tag entry : tag.getListOrEmpty("Villages")) {
            if (entry instanceof CompoundTag data) {
                // A missing Id reads as -1. A missing NextDecision reads as 0, which makes that
                // village due at once.
                int id = data.getIntOr("Id", -1);
                decisions.put(id, data.getLongOr("NextDecision", 0L));
                if (data.contains("RaidStarts")) raids.put(id, data.getLongOr("RaidStarts", 0L));
                if (data.contains("RaidId")) raidIds.put(id, data.getIntOr("RaidId", -1));
            }
        }
    }

    public static AutomaticVillageConflicts get(ServerLevel world) {
        return WorldUtils.loadData(world, (tag, registries) -> new AutomaticVillageConflicts(world, tag), AutomaticVillageConflicts::new, "mca_automatic_conflicts");
    }

    /**
     * Writes one compound per village in decisions. Raid fields are added only for villages that
     * have them, so a raid entry without a decision entry would not be kept.
     */
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        decisions.forEach((id, deadline) -> {
            CompoundTag data = new CompoundTag();
            data.putInt("Id", id);
            data.putLong("NextDecision", deadline);
            if (raids.containsKey(id)) data.putLong("RaidStarts", raids.get(id));
            if (raidIds.containsKey(id)) data.putInt("RaidId", raidIds.get(id));
            list.add(data);
        });
        tag.put("Villages", list);
        return tag;
    }

    public void cancelRaidWarning(int village) {
        raidIds.remove(village);
        raidRetryAfter.remove(village);
        // Only marks the data dirty when a warning was really pending, because raidIds and
        // raidRetryAfter alone do not change what save writes.
        if (raids.remove(village) != null) setDirty();
    }

    public static boolean preventsAutomaticConflict(Rank rank) {
        return rank.isAtLeast(Rank.MAYOR);
    }

    /**
     * True when any player in this level ranks at least MAYOR in the village. A mayor blocks new
     * conflicts and cancels pending raid warnings.
     */
    private boolean hasMayor(Village village) {
        return world.players().stream().anyMatch(player -> preventsAutomaticConflict(Tasks.getRank(village, player)));
    }

    /**
     * Looks each resident up in the family tree and counts only living guards or archers. Both
     * sides of a war need at least one.
     */
    private boolean hasDefenders(Village village) {
        FamilyTree family = FamilyTree.get(world);
        return village.getResidentsUUIDs().anyMatch(id -> family.getOrEmpty(id).filter(node -> !node.isDeceased() && (node.getProfession() == ProfessionsMCA.GUARD || node.getProfession() == ProfessionsMCA.ARCHER)).isPresent());
    }

    /**
     * Players within 512 blocks of the village centre (squared distance 262144) who are not
     * spectators. They receive letters and can trigger a raid.
     */
    private List<ServerPlayer> audience(Village village) {
        return world.players().stream().filter(player -> !player.isSpectator() && player.blockPosition().distSqr(village.getCenter()) <= 512.0 * 512.0).toList();
    }

    /**
     * Copies the centre's integer coordinates into a BlockPos for the getNearbyRaid check.
     */
    private static BlockPos center(Village village) {
        var pos = village.getCenter();
        return new BlockPos(pos.getX(), pos.getY(), pos.getZ());
    }

    private void announceRaid(Village village, String translationKey) {
        Component message = Component.translatable(translationKey, village.getName());
        village.getCivilRegistry().ifPresent(registry -> registry.addText(message));
        // Goes to every player on the server, not just the audience. It is also recorded in the
        // village's civil registry when one exists.
        world.getServer().getPlayerList().broadcastSystemMessage(message, false);
    }

    public void tick() {
        long now = world.getGameTime();
        // The rest of the method runs only once every 20 game ticks.
        if (now % 20L != 0L) return;
        VillageManager manager = VillageManager.get(world);
        VillageDiplomacy diplomacy = VillageDiplomacy.get(world);
        diplomacy.tick();

        // Pending automatic raids: start the prepared raid near a player, or drop the warning once raids are no longer allowed.
        for (var warning : List.copyOf(raids.entrySet())) {
            int villageId = warning.getKey();
            Village village = manager.getOrEmpty(villageId).orElse(null);
            Raid raid = raidIds.containsKey(villageId) ? world.getRaids().get(raidIds.get(villageId)) : null;
            if (village == null || !Config.getInstance().enableAutomaticVillageRaids || hasMayor(village) || world.getDifficulty() == Difficulty.PEACEFUL || !world.getGameRules().get(GameRules.RAIDS)) {
                // A raid is stopped only if its first wave has not yet spawned; a raid already
                // under way is left to finish.
                if (raid != null && !raid.hasFirstWaveSpawned()) raid.stop();
                cancelRaidWarning(villageId);
                continue;
            }
            // While the stored raid is live, nothing else happens. Once its first wave has
            // spawned, the start is announced and the warning is cleared so it is not announced
            // again.
            if (raid != null && !raid.isStopped() && !raid.isOver()) {
                if (raid.hasFirstWaveSpawned()) {
                    announceRaid(village, "mca.conflict.raid_started");
                    cancelRaidWarning(villageId);
                }
                continue;
            }
            // Backoff after a failed start, set below to 200 ticks.
            if (now < raidRetryAfter.getOrDefault(villageId, 0L)) continue;
            // The trigger is the player nearest the centre among audience players who are within
            // 96 blocks of some building's source block.
            var trigger = audience(village).stream()
                    .filter(player -> village.getBuildings().values().stream().anyMatch(building -> building.getSourceBlock().distSqr(player.blockPosition()) <= 96.0 * 96.0))
                    .min(Comparator.comparingDouble(player -> player.blockPosition().distSqr(village.getCenter())))
                    .orElse(null);
            if (trigger == null) continue;
            // Preparation time is the time left until the warning's target, clamped to 300..600
            // ticks. Example: a warning at now+600 checked 100 ticks later gives 500, and an
            // overdue warning gives 300.
            int preparation = (int)Math.min(600, Math.max(300, warning.getValue() - now));
            raid = RaidStarter.start(trigger, village, preparation);
            if (raid != null) {
                world.getRaids().getId(raid).ifPresent(id -> raidIds.put(villageId, id));
                raidRetryAfter.remove(villageId);
                setDirty();
            } else {
                // Wait a while before trying to start the raid again.
                raidRetryAfter.put(villageId, now + 200L);
            }
        }

        Config config = Config.getInstance();
        // Easy difficulty halves both daily chances. For example, a war chance of 0.2 becomes 0.1
        // per decision.
        double difficultyScale = world.getDifficulty() == Difficulty.EASY ? 0.5D : 1.0D;
        for (Village village : manager.findVillages(v -> v.getPopulation() >= 6).toList()) {
            // A village seen for the first time waits three days (72000 ticks) before its first
            // roll.
            if (!decisions.containsKey(village.getId())) {
                decisions.put(village.getId(), now + DAY * 3);
                setDirty();
            }
            if (now < decisions.get(village.getId())) continue;
            var recipients = audience(village);
            // The deadline is not advanced on these skips, so the village is checked again every
            // 20 ticks until it is free.
            if (recipients.isEmpty() || hasMayor(village) || raids.containsKey(village.getId()) || VillageWarfare.get(world).isBusy(village.getId()) || diplomacy.hasPending(village.getId())) continue;

            // The deadline moves one day ahead before rolling, so a failed roll tries again the
            // next day.
            decisions.put(village.getId(), now + DAY);
            setDirty();
            if (config.enableAutomaticVillageWars && world.getDifficulty() != Difficulty.PEACEFUL && hasDefenders(village) && world.getRandom().nextDouble() < config.automaticVillageWarChancePerDay * difficultyScale) {
                // Opponents must have at least six residents and defenders, be free of raids,
                // warfare and pending diplomacy, not be friendly, and lie within NEARBY_RANGE of
                // this village's centre.
                var opponents = manager.findVillages(candidate -> candidate != village && candidate.getPopulation() >= 6 && hasDefenders(candidate) && !raids.containsKey(candidate.getId()) && !VillageWarfare.get(world).isBusy(candidate.getId()) && !diplomacy.hasPending(candidate.getId()) && !VillageWarfare.get(world).isFriendly(village.getId(), candidate.getId()) && candidate.getCenter().distSqr(village.getCenter()) <= (double) VillageWarfare.NEARBY_RANGE * VillageWarfare.NEARBY_RANGE).toList();
                if (!opponents.isEmpty()) {
                    Village other = opponents.get(world.getRandom().nextInt(opponents.size()));
                    // A successful request pushes both villages a week out and skips the raid
                    // roll. A refused request falls through to the raid roll.
                    if (diplomacy.requestWar(village, other)) {
                        decisions.put(village.getId(), now + DAY * 7);
                        decisions.put(other.getId(), now + DAY * 7);
                        continue;
                    }
                }
            }
            // The raid roll is skipped while any existing raid lies within a squared distance of
            // 16384 (128 blocks) of the centre.
            if (config.enableAutomaticVillageRaids && world.getDifficulty() != Difficulty.PEACEFUL && world.getGameRules().get(GameRules.RAIDS) && world.getRaids().getNearbyRaid(center(village), 128 * 128) == null && world.getRandom().nextDouble() < config.automaticVillageRaidChancePerDay * difficultyScale) {
                raids.put(village.getId(), now + 600L);
                decisions.put(village.getId(), now + DAY * 7);
                // Takes the first nearby player instead of the nearest one. If no player qualifies
                // or the start fails, the pending-warning loop keeps retrying on later ticks.
                var trigger = recipients.stream().filter(player -> village.getBuildings().values().stream().anyMatch(building -> building.getSourceBlock().distSqr(player.blockPosition()) <= 96.0 * 96.0)).findFirst().orElse(null);
                if (trigger != null) {
                    Raid prepared = RaidStarter.start(trigger, village, 600);
                    if (prepared != null) world.getRaids().getId(prepared).ifPresent(id -> raidIds.put(village.getId(), id));
                }
                setDirty();
                recipients.forEach(player -> PlayerSaveData.get(player).sendLetter(Component.translatable("mca.letter.raid_warning", village.getName())));
                announceRaid(village, "mca.conflict.raid_warning");
            }
        }
    }
}
