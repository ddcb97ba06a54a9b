/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.raid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

/**
 * A raid on a village: after a countdown it spawns waves of raiders around its center, one after
 * the other when the last wave is dead; it is won when every wave is beaten, lost when the center
 * is no village any more.
 */
public class Raid {
    private static final int PREPARATION_TICKS = 300;
    private static final int MAX_TICKS_ACTIVE = 48000;

    private final Map<Integer, Set<Raider>> groupRaiderMap = new HashMap<>();
    private final Map<Integer, Raider> groupToLeaderMap = new HashMap<>();
    private final Set<UUID> heroesOfTheVillage = new HashSet<>();
    private final ServerBossEvent raidEvent = new ServerBossEvent(Component.translatable("event.minecraft.raid"));
    private final RandomSource random = RandomSource.create();
    private final int numGroups;
    private BlockPos center;
    private long ticksActive;
    private int raidCooldownTicks = PREPARATION_TICKS;
    private int raidOmenLevel;
    private int groupsSpawned;
    private int celebrationTicks;
    private float totalHealth;
    private boolean started;
    private boolean active = true;
    private RaidStatus status = RaidStatus.ONGOING;

    public Raid(BlockPos center, Difficulty difficulty) {
        this.center = center.immutable();
        numGroups = switch (difficulty) {
            case EASY -> 3;
            case NORMAL -> 5;
            case HARD -> 7;
            default -> 0;
        };
        raidEvent.setProgress(0.0f);
    }

    public BlockPos getCenter() {
        return center;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isStopped() {
        return status == RaidStatus.STOPPED;
    }

    public boolean isVictory() {
        return status == RaidStatus.VICTORY;
    }

    public boolean isLoss() {
        return status == RaidStatus.LOSS;
    }

    public boolean isOver() {
        return isVictory() || isLoss();
    }

    public boolean isBetweenWaves() {
        return hasFirstWaveSpawned() && getTotalRaidersAlive() == 0 && raidCooldownTicks > 0;
    }

    public boolean hasFirstWaveSpawned() {
        return groupsSpawned > 0;
    }

    public int getGroupsSpawned() {
        return groupsSpawned;
    }

    public int getNumGroups() {
        return numGroups;
    }

    public int getRaidOmenLevel() {
        return raidOmenLevel;
    }

    public void setRaidOmenLevel(int level) {
        raidOmenLevel = level;
    }

    public Set<UUID> getHeroesOfTheVillage() {
        return heroesOfTheVillage;
    }

    public void addHeroOfTheVillage(Entity hero) {
        heroesOfTheVillage.add(hero.getUUID());
    }

    public void stop() {
        active = false;
        raidEvent.removeAllPlayers();
        status = RaidStatus.STOPPED;
    }

    public Set<Raider> getAllRaiders() {
        Set<Raider> all = new LinkedHashSet<>();
        groupRaiderMap.values().forEach(all::addAll);
        return all;
    }

    public int getTotalRaidersAlive() {
        return (int) getAllRaiders().stream().filter(Entity::isAlive).count();
    }

    public float getHealthOfLivingRaiders() {
        float health = 0.0f;
        for (Raider raider : getAllRaiders()) {
            if (raider.isAlive()) {
                health += raider.getHealth();
            }
        }
        return health;
    }

    public void updateBossbar() {
        raidEvent.setProgress(totalHealth <= 0 ? 0.0f : Math.clamp(getHealthOfLivingRaiders() / totalHealth, 0.0f, 1.0f));
    }

    public void removeFromRaid(ServerLevel level, Raider raider, boolean wanderedOutOfRaid) {
        Set<Raider> group = groupRaiderMap.get(raider.getWave());
        if (group != null && group.remove(raider)) {
            if (raider.isAlive()) {
                totalHealth = Math.max(0.0f, totalHealth - raider.getHealth());
            }
            raider.setCurrentRaid(null);
            updateBossbar();
        }
    }

    public Raider getLeader(int wave) {
        return groupToLeaderMap.get(wave);
    }

    public void removeLeader(int wave) {
        groupToLeaderMap.remove(wave);
    }

    public void setLeader(int wave, Raider raider) {
        groupToLeaderMap.put(wave, raider);
        raider.setPatrolLeader(true);
    }

    private boolean hasMoreWaves() {
        // The raid ends after numGroups waves here; Minecraft adds a bonus wave when the omen
        // level is above one.
        return groupsSpawned < numGroups;
    }

    /** The raid's turn: countdown, waves, end. */
    public void tick(ServerLevel level) {
        if (isStopped()) {
            return;
        }
        if (status == RaidStatus.ONGOING) {
            if (level.getDifficulty() == Difficulty.PEACEFUL) {
                stop();
                return;
            }
            if (++ticksActive >= MAX_TICKS_ACTIVE) {
                stop();
                return;
            }
            int alive = getTotalRaidersAlive();
            if (alive == 0 && hasMoreWaves()) {
                if (raidCooldownTicks > 0) {
                    // When the center is no longer a village, the raid ends here at once;
                    // Minecraft first tries to move the center to a nearby village section.
                    if (!level.isVillage(center)) {
                        if (groupsSpawned > 0) {
                            status = RaidStatus.LOSS;
                        } else {
                            stop();
                        }
                        return;
                    }
                    raidCooldownTicks--;
                    raidEvent.setProgress(Math.clamp((PREPARATION_TICKS - raidCooldownTicks) / (float) PREPARATION_TICKS, 0.0f, 1.0f));
                } else {
                    BlockPos spawn = findRandomSpawnPos(level, 20);
                    if (spawn != null) {
                        started = true;
                        spawnGroup(level, spawn);
                        raidCooldownTicks = PREPARATION_TICKS;
                    }
                }
            }
            updatePlayers(level);
            if (alive > 0) {
                updateBossbar();
            }
            if (groupsSpawned > 0 && !hasMoreWaves() && getTotalRaidersAlive() == 0) {
                status = RaidStatus.VICTORY;
                // The bar keeps its plain raid title here; Minecraft renames it to show victory or
                // defeat.
                raidEvent.setProgress(0.0f);
            }
        } else if (isOver() && ++celebrationTicks >= 600) {
            stop();
        }
    }

    /** The players within 96 blocks see the raid bar. */
    private void updatePlayers(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            if (player.isAlive() && player.blockPosition().distSqr(center) < 96 * 96) {
                raidEvent.addPlayer(player);
            } else {
                raidEvent.removePlayer(player);
            }
        }
    }

    /** A standable spot about 32 blocks from the center, on the ground near the center's height. */
    public BlockPos findRandomSpawnPos(ServerLevel level, int maxTries) {
        for (int i = 0; i < maxTries; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            int x = center.getX() + (int) Math.floor(Math.cos(angle) * 32.0) + random.nextInt(5);
            int z = center.getZ() + (int) Math.floor(Math.sin(angle) * 32.0) + random.nextInt(5);
            for (int y = center.getY() + 16; y >= center.getY() - 16; y--) {
                BlockPos pos = new BlockPos(x, y, z);
                if (level.getBlockState(pos.below()).isSolid() && level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()) {
                    return pos;
                }
            }
        }
        return null;
    }

    /** A wave: one pillager more per wave, a vindicator every second wave, the first raider leading with an omen. */
    private void spawnGroup(ServerLevel level, BlockPos pos) {
        int wave = groupsSpawned + 1;
        totalHealth = 0.0f;
        // Only pillagers and vindicators spawn, in simple counts: wave 3 brings 4 pillagers and 1
        // vindicator. Minecraft draws per-wave counts of more raider types, including evokers,
        // witches and ravagers.
        int pillagers = 1 + wave;
        int vindicators = wave / 2;
        for (int i = 0; i < pillagers + vindicators; i++) {
            Raider raider = (i < pillagers ? EntityType.PILLAGER : EntityType.VINDICATOR).create(level, EntitySpawnReason.EVENT);
            if (raider == null) {
                continue;
            }
            // A leader is chosen only when the omen level is above zero. Minecraft names a
            // banner-carrying leader for each wave whatever the omen level.
            if (i == 0 && raidOmenLevel > 0 && getLeader(wave) == null) {
                setLeader(wave, raider);
            }
            joinRaid(level, wave, raider, pos, false);
        }
        groupsSpawned++;
        updateBossbar();
    }

    public void joinRaid(ServerLevel level, int wave, Raider raider, BlockPos pos, boolean alreadyInLevel) {
        groupRaiderMap.computeIfAbsent(wave, w -> new LinkedHashSet<>()).add(raider);
        raider.setCurrentRaid(this);
        raider.setWave(wave);
        totalHealth += raider.getHealth();
        if (!alreadyInLevel && pos != null) {
            raider.snapTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
            raider.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.EVENT, null);
            level.addFreshEntity(raider);
        }
    }

    private enum RaidStatus {
        ONGOING, VICTORY, LOSS, STOPPED
    }
}
