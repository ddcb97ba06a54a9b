/*
 * Keeps and runs wars between villages in one server level: ordinary declared wars, wars of
 * independence in which a district breaks away from its parent, and fun wars in which beaten
 * fighters are knocked out instead of killed. The state is the list of War records, the restore
 * snapshots waiting for their entities to load, the next rebellion-check time for each village,
 * and the friendly pairs packed into longs. `save` writes all of it and the loading constructor
 * reads it back. `tick` runs the lifecycle: it starts wars whose countdown is due, recruits guards
 * and golems onto the rosters, marches them, and ends a war when a side has no fighters, merging
 * or separating the villages. The static per-entity helpers reach this shared state through `get`.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.MCA;
import com.calnovel.mca.compat.HostileGolemCompat;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.GuardPerception;
import com.calnovel.mca.entity.ai.MeleeAttack;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.RangedWeaponHelper;
import com.calnovel.mca.entity.ai.brain.VillagerTasksMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.resources.Rank;
import com.calnovel.mca.resources.Tasks;
import com.calnovel.mca.server.world.data.Building;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.PlayerSaveData;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.calnovel.mca.util.WorldUtils;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/**
 * Saved level data. All of its mutations call `setDirty` so the change is persisted.
 */
public final class VillageWarfare extends SavedData {
    /**
     * Entity tag that marks a knocked-out fun-war fighter. `simulateDeath` and
     * `simulateGolemDeath` add it, the `knockedOut` overloads test it, and `restore` and
     * `restoreGolem` remove it.
     */
    private static final String OUT = "mca_fun_war_out"; //$NON-NLS-1$

    /**
     * Range, in blocks, within which villages count as neighbours for listing, friendship and war.
     */
    public static final int NEARBY_RANGE = 512;

    /**
     * Pending and running wars. `declare` refuses a village that already takes part in any of
     * them, and `startIndependence` refuses a parent that does.
     */
    private final List<War> wars = new ArrayList<>();
    /**
     * Fun-war snapshots whose entity was not loaded as the right type when the war ended.
     * `tickParticipant` or `tickGolem` applies and removes each one when that entity next ticks.
     */
    private final Map<UUID, CompoundTag> returns = new HashMap<>();
    /**
     * Village id mapped to the game time before which no automatic rising is rolled. An absent id
     * counts as 0, so the village is due at once.
     */
    private final Map<Integer, Long> rebellionChecks = new HashMap<>();
    /**
     * Friendly pairs stored as `pairKey` values, so the order of the two ids does not matter.
     */
    private final Set<Long> friendly = new HashSet<>();
    private final ServerLevel world;

    private VillageWarfare(ServerLevel world) {
        this.world = world;
    }

    /**
     * Rebuilds the state under the same keys that `save` writes. `Starts` is an absolute game
     * time, so a pending countdown resumes where it stopped. Friendly pairs are repacked through
     * `pairKey`. Each war gets back its flags, its participant snapshots and its three rosters.
     */
    private VillageWarfare(ServerLevel world, CompoundTag saved) {
        this(world); for (Tag tag : saved.getListOrEmpty("FunReturns")) if (tag instanceof CompoundTag data) this.returns.put(UUID.fromString(data.getStringOr("Id", "")), data); for (Tag tag : saved.getListOrEmpty("RebellionChecks")) if (tag instanceof CompoundTag data) this.rebellionChecks.put(data.getIntOr("Village", -1), data.getLongOr("Next", 0L)); for (Tag tag : saved.getListOrEmpty("Friendly")) if (tag instanceof CompoundTag data) this.friendly.add(pairKey(data.getIntOr("First", -1), data.getIntOr("Second", -1))); for (Tag tag : saved.getListOrEmpty("Wars")) if (tag instanceof CompoundTag data) { War war = new War(data.getIntOr("First", -1), data.getIntOr("Second", -1), data.getLongOr("Starts", 0L)); war.started = data.getBooleanOr("Started", false); war.fun = data.getBooleanOr("Fun", false); for (Tag value : data.getListOrEmpty("Participants")) if (value instanceof CompoundTag state) war.participants.put(UUID.fromString(state.getStringOr("Id", "")), state); war.independence = data.getBooleanOr("Independence", false); readRoster(data, "FirstDefenders", war.firstDefenders); readRoster(data, "SecondDefenders", war.secondDefenders); readRoster(data, "GolemDefenders", war.golems); this.wars.add(war); }
    }

    /**
     * Loads this level's data under the key `mca_village_wars`, or creates an empty instance.
     * Every static helper below reaches the war state through this call.
     */
    public static VillageWarfare get(ServerLevel world) {
        return WorldUtils.loadData(world, (nbt, provider) -> new VillageWarfare(world, nbt), VillageWarfare::new, "mca_village_wars"); //$NON-NLS-1$
    }

    /**
     * Reads a roster stored as a list of UUID strings. It adds to the given set rather than
     * replacing it.
     */
    private static void readRoster(CompoundTag data, String key, Set<UUID> target) {
        data.getListOrEmpty(key).forEach(tag -> tag.asString().ifPresent(value -> target.add(UUID.fromString(value))));
    }

    /**
     * Writes a roster as UUID strings. The iteration order of the HashSet is not kept.
     */
    private static ListTag writeRoster(Set<UUID> source) {
        ListTag list = new ListTag();
        source.forEach(uuid -> list.add(StringTag.valueOf(uuid.toString())));
        return list;
    }

    /**
     * Writes the deferred returns, the rebellion checks, the wars and the friendly pairs under the
     * keys that the loading constructor reads.
     */
    public CompoundTag save(CompoundTag saved, HolderLookup.Provider provider) {
        ListTag deferredReturns = new ListTag();
        this.returns.values().forEach(deferredReturns::add);
        saved.put("FunReturns", deferredReturns);
        ListTag checks = new ListTag();
        this.rebellionChecks.forEach((villageId, next) -> { CompoundTag tag = new CompoundTag(); tag.putInt("Village", villageId); tag.putLong("Next", next); checks.add(tag); });
        saved.put("RebellionChecks", checks);
        ListTag list = new ListTag();
        for (War war : this.wars) {
            CompoundTag data = new CompoundTag();
            data.putInt("First", war.first);
            data.putInt("Second", war.second);
            data.putLong("Starts", war.starts);
            data.putBoolean("Started", war.started);
            data.putBoolean("Independence", war.independence);
            data.putBoolean("Fun", war.fun);
            ListTag participants = new ListTag(); war.participants.values().forEach(participants::add);
            data.put("Participants", participants);
            data.put("FirstDefenders", writeRoster(war.firstDefenders));
            data.put("SecondDefenders", writeRoster(war.secondDefenders));
            data.put("GolemDefenders", writeRoster(war.golems));
            list.add(data);
        }
        saved.put("Wars", list);
        ListTag friends = new ListTag();
        for (long key : this.friendly) {
            CompoundTag data = new CompoundTag();
            // Unpacks a pair key. The high 32 bits hold the smaller id. The int cast keeps the low
            // 32 bits, which undoes the mask in `pairKey`. For example, `pairKey(7, 3)` is saved
            // as First 3 and Second 7.
            data.putInt("First", (int) (key >> 32));
            data.putInt("Second", (int) key);
            friends.add(data);
        }
        saved.put("Friendly", friends);
        return saved;
    }

    /**
     * Packs the smaller id into the high word and the larger into the low word. The low word is
     * masked so that a negative id does not sign-extend over the high bits. For example,
     * `pairKey(5, 2)` and `pairKey(2, 5)` both give (2 << 32) | 5 = 8589934597.
     */
    public static long pairKey(int a, int b) {
        return ((long) Math.min(a, b) << 32) | (Math.max(a, b) & 0xFFFFFFFFL);
    }

    /**
     * Symmetric because `pairKey` orders the ids.
     */
    public boolean isFriendly(int a, int b) {
        return this.friendly.contains(pairKey(a, b));
    }

    /**
     * Toggles the friendly pact for a pair of nearby villages. Declaring friendship immediately
     * cancels any ongoing war between them.
     *
     * @param village the village performing the toggle. The target must be within NEARBY_RANGE.
     * @return true if the toggle was applied
     */
    public boolean toggleFriendly(Village village, int target) {
        // The other village must exist, must differ from the caller, and must lie within range.
        // Otherwise nothing changes and the result is false.
        Village other = VillageManager.get(this.world).getOrEmpty(target).orElse(null);
        // Squared distances are compared with 512 × 512 = 262144, so no square root is needed.
        if (other == null || village == other || village.getCenter().distSqr(other.getCenter()) > (double) NEARBY_RANGE * NEARBY_RANGE) {
            return false;
        }
        long key = pairKey(village.getId(), target);
        // `remove` returns true when the pair was already friendly, so `befriended` is true only
        // when the pact did not exist before.
        boolean befriended = !this.friendly.remove(key);
        if (befriended) {
            this.friendly.add(key);
            // Ends any war between the two, with its own peace announcement, before the friendship
            // notice goes out.
            this.cancel(village, target);
        }
        this.setDirty();
        this.announce(village, other, Component.translatable(befriended ? "mca.war.friendly" : "mca.war.neutral", village.getName(), other.getName()));
        return true;
    }

    /**
     * True when the village is already taking part in a war or independence rising.
     */
    public boolean isBusy(int villageId) {
        // Pending wars count too, so a village with a countdown running is busy.
        return this.wars.stream().anyMatch(war -> war.involves(villageId));
    }

    /**
     * Counts the residents listed in the district's release record that are currently loaded as
     * living guards. A missing record gives 0. A key that is not a valid UUID, or an entity that
     * is not loaded, counts as no guard.
     */
    private long districtGuards(Village parent, int district) {
        CompoundTag record = parent.releaseRecords().get(district);
        if (record == null) {
            return 0L;
        }
        return record.getCompoundOrEmpty("residentNames").keySet().stream().filter(uuid -> {
            try {
                return this.world.getEntity(UUID.fromString(uuid)) instanceof VillagerEntityMCA npc && npc.isAlive() && npc.isGuard();
            } catch (IllegalArgumentException e) {
                return false;
            }
        }).count();
    }

    /**
     * Detaches the named district as a rebel village and schedules its war of independence
     * against the parent; should the parent win, the district rejoins it. The district must
     * hold at least one living guard.
     *
     * @return true if the rising was started
     */
    public boolean startIndependence(Village parent, int district, int minutes) {
        // The countdown is limited to 0 through 20 minutes. A negative district, a parent already
        // at war, or a district without a loaded living guard is rejected before anything is
        // detached.
        if (district < 0 || minutes < 0 || minutes > 20 || this.isBusy(parent.getId()) || this.districtGuards(parent, district) < 1) {
            return false;
        }
        // A null result means the district could not be split off. In that case nothing is
        // recorded.
        Village detached = VillageManager.get(this.world).detachForIndependence(parent, district);
        if (detached == null) {
            return false;
        }
        // The rebel village is `first` and the parent is `second`. `tick` relies on this order to
        // tell secession from reconquest. Each minute is 1200 ticks, so 3 minutes starts at now +
        // 3600.
        War war = new War(detached.getId(), parent.getId(), this.world.getGameTime() + (long) minutes * 1200L);
        war.independence = true;
        this.wars.add(war);
        // 72000 ticks is three 24000-tick days. During that time no automatic rising is rolled for
        // the parent.
        this.rebellionChecks.put(parent.getId(), this.world.getGameTime() + 72000L);
        this.setDirty();
        Component notice = Component.translatable("mca.independence.warning", detached.getName(), parent.getName(), minutes);
        this.announce(detached, parent, notice);
        // Players of mayor rank or above in the parent village also get the warning by letter.
        for (ServerPlayer player : this.world.players()) {
            if (Tasks.getRank(parent, player).isAtLeast(Rank.MAYOR)) {
                PlayerSaveData.get(player).sendLetter(notice);
            }
        }
        // A zero countdown runs `tick` at once, so the war starts during this call.
        if (minutes == 0) {
            tick();
        }
        return true;
    }

    /**
     * Once a day, each idle village whose check is due has a one-in-ten chance of a rising:
     * the first district holding at least two guards starts a war of independence.
     */
    private void automaticIndependence() {
        long time = this.world.getGameTime();
        // Runs only on ticks whose game time is an exact multiple of 24000, which is once per day.
        if (time % 24000L != 0L) {
            return;
        }
        // The villages are copied into a list first, because `startIndependence` registers the
        // detached village with the manager while this loop runs.
        for (Village parent : StreamSupport.stream(VillageManager.get(this.world).spliterator(), false).toList()) {
            if (this.isBusy(parent.getId()) || time < this.rebellionChecks.getOrDefault(parent.getId(), 0L)) {
                continue;
            }
            // The next check is set before the roll, so a failed roll also waits a full day. A
            // rising that does start overwrites this with the 72000-tick delay.
            this.rebellionChecks.put(parent.getId(), time + 24000L);
            this.setDirty();
            // `nextInt(10)` is 0 for one value in ten, so nine checks in ten stop here.
            if (this.world.getRandom().nextInt(10) != 0) {
                continue;
            }
            for (Integer district : parent.releaseRecords().keySet()) {
                // Negative district keys are skipped because `startIndependence` rejects them. The
                // loop breaks after the first district with two guards, even if that rising fails
                // to start.
                if (district >= 0 && this.districtGuards(parent, district) >= 2) {
                    this.startIndependence(parent, district, 3);
                    break;
                }
            }
        }
    }

    /**
     * Declares a war on a nearby village. The war starts after the given number of minutes.
     * Friendly villages must be turned neutral first.
     *
     * @param village the declaring village
     * @param target the id of a nearby village to declare war on
     * @param minutes the countdown until the war — and the fighting — starts
     * @return true if the war was declared
     */
    public boolean declare(Village village, int target, int minutes) {
        return this.declare(village, target, minutes, false);
    }

    public boolean declare(Village village, int target, int minutes, boolean fun) {
        Village other = VillageManager.get(this.world).getOrEmpty(target).orElse(null);
        // Fun wars ignore friendship. Any war, pending or started, that involves either village
        // blocks a new declaration.
        if (minutes < 0 || minutes > 20 || other == null || village == other || (!fun && this.isFriendly(village.getId(), target))
                || village.getCenter().distSqr(other.getCenter()) > (double) NEARBY_RANGE * NEARBY_RANGE
                || this.wars.stream().anyMatch(war -> war.involves(village.getId()) || war.involves(target))) {
            return false;
        }
        // The declaring village is `first` and the target is `second`.
        War war = new War(village.getId(), target, this.world.getGameTime() + (long) minutes * 1200L);
        war.fun = fun;
        this.wars.add(war);
        this.setDirty();
        this.announce(village, other, Component.translatable(fun ? "mca.war.fun.declared" : "mca.war.declared", village.getName(), other.getName(), minutes));
        if (minutes == 0) { this.tick(); }
        return true;
    }

    /**
     * Ends a pending or running war between two villages and clears the fighters' orders.
     *
     * @param village one of the warring villages. The target is the other party.
     * @return true if a war was ended
     */
    public boolean cancel(Village village, int target) {
        // `involves` is tested against both ids, so the order of the pair does not matter.
        War war = this.wars.stream().filter(w -> w.involves(village.getId()) && w.involves(target)).findFirst().orElse(null);
        if (war == null) { return false; }
        Village other = VillageManager.get(this.world).getOrEmpty(target).orElse(null);
        // Orders are cleared and fun snapshots restored while the rosters still exist, before the
        // war is removed.
        this.clearOrders(war);
        this.restoreFun(war);
        this.wars.remove(war);
        this.setDirty();
        // If the target village no longer exists, the war is still removed but no peace message is
        // sent.
        if (other != null) {
            this.announce(village, other, Component.translatable("mca.war.peace", village.getName(), other.getName()));
        }
        return true;
    }

    /**
     * Builds the nearby-villages list for a given village: everything within NEARBY_RANGE,
     * closest first, with current war/friendship state and the time left until a declared war starts.
     *
     * @param village the village the radius is measured from
     * @return the list of entries: Id, Name, Friendly, AtWar, Fun, Started and Minutes (remaining
     *         countdown, only meaningful while AtWar)
     */
    public ListTag nearby(Village village) {
        ListTag list = new ListTag();
        // Candidates are filtered to the 512-block radius and then sorted by squared distance,
        // nearest first.
        VillageManager.get(this.world).findVillages(v -> v != village && village.getCenter().distSqr(v.getCenter()) <= (double) NEARBY_RANGE * NEARBY_RANGE)
                .sorted(Comparator.comparingDouble(v -> village.getCenter().distSqr(v.getCenter())))
                .forEach(v -> {
            CompoundTag data = new CompoundTag();
            data.putInt("Id", v.getId());
            data.putString("Name", v.getName());
            War war = this.wars.stream().filter(w -> w.involves(village.getId()) && w.involves(v.getId())).findFirst().orElse(null);
            data.putBoolean("Friendly", this.isFriendly(village.getId(), v.getId()));
            data.putBoolean("AtWar", war != null);
            data.putBoolean("Fun", war != null && war.fun);
            data.putBoolean("Started", war != null && war.started);
            // Rounds the ticks left up to whole minutes: 1201 ticks gives (1201 + 1199) / 1200 =
            // 2, and 1200 ticks gives 1. Once the start time has passed, the value clamps to 0.
            data.putInt("Minutes", war == null ? 0 : (int) Math.max(0, (war.starts - this.world.getGameTime() + 1199) / 1200));
            list.add(data);
        });
        return list;
    }

    /**
     * Adds this village's fighters to `roster` and leaves out anyone on the enemy roster. The
     * roster is a set, so repeated recruits change nothing.
     */
    private void recruit(Village village, Set<UUID> roster, Set<UUID> enemy) {
        // A resident loaded as an MCA villager counts if it is a living guard whose home village,
        // or else its nearest village, is this one. If neither exists, the guard still counts. A
        // resident not loaded that way counts if its family-tree record is a living guard or
        // archer.
        FamilyTree tree = FamilyTree.get(this.world); village.getResidentsUUIDs().filter(uuid -> !enemy.contains(uuid)).filter(uuid -> this.world.getEntity(uuid) instanceof VillagerEntityMCA npc ? npc.isAlive() && npc.isGuard() && (npc.getResidency().getHomeVillage().or(() -> VillageManager.get(this.world).findNearestVillage(npc)).map(home -> home.getId() == village.getId()).orElse(true)) : tree.getOrEmpty(uuid).filter(node -> !node.isDeceased() && (node.getProfession() == ProfessionsMCA.GUARD || node.getProfession() == ProfessionsMCA.ARCHER)).isPresent()).forEach(roster::add);
        // Scans every loaded entity. It picks up living non-raider iron golems homed here and
        // living guard villagers whose home, or else nearest, village is this one, even if they
        // are not listed as residents.
        for (Entity entity : this.world.getAllEntities()) if (entity instanceof IronGolem golem && golem.isAlive() && !GolemAllies.raider(golem) && !enemy.contains(golem.getUUID()) && GolemAllies.home(golem).filter(home -> home.getId() == village.getId()).isPresent()) roster.add(golem.getUUID()); else if (entity instanceof VillagerEntityMCA npc && npc.isAlive() && npc.isGuard() && !enemy.contains(npc.getUUID()) && npc.getResidency().getHomeVillage().or(() -> VillageManager.get(this.world).findNearestVillage(npc)).filter(home -> home.getId() == village.getId()).isPresent()) roster.add(npc.getUUID());
    }

    /**
     * Guards are sided by their registry village and non-raider golems by their golem home.
     * Everything else gets -1.
     */
    private static int homeOf(LivingEntity entity) {
        if (entity instanceof VillagerEntityMCA npc && npc.isGuard()) return npc.getResidency().getRegistryVillage().map(Village::getId).orElse(-1); else if (entity instanceof IronGolem golem && !GolemAllies.raider(golem)) return GolemAllies.home(golem).map(Village::getId).orElse(-1); else return -1;
    }

    private static int side(War war, LivingEntity entity) {
        // Anything that is neither a golem nor a guard villager is outside every war (0). An
        // entity on exactly one roster is passed home -1, so its roster decides its side. Callers
        // read 1 as the first village's side and any other non-zero value as the second.
        if (!(entity instanceof IronGolem) && !(entity instanceof VillagerEntityMCA npc && npc.isGuard())) return 0; return WarAllegiance.side(entity.getUUID(), war.firstDefenders, war.secondDefenders, war.firstDefenders.contains(entity.getUUID()) != war.secondDefenders.contains(entity.getUUID()) ? -1 : homeOf(entity), war.first, war.second);
    }

    public static Optional<Boolean> combatRelation(LivingEntity first, LivingEntity second) {
        // Empty when either entity counts as hostile under the golem compatibility check, when
        // they are in different levels, or when no started war places both. The first started war
        // that places both decides. It gives true only for opposite sides with neither fighter
        // knocked out.
        if (HostileGolemCompat.hostile(first) || HostileGolemCompat.hostile(second) || first.level() != second.level() || !(first.level() instanceof ServerLevel world)) return Optional.empty(); for (War war : get(world).wars) { if (!war.started) continue; int one = side(war, first), two = side(war, second); if (one != 0 && two != 0) return Optional.of(one != two && !knockedOut(first) && !knockedOut(second)); } return Optional.empty();
    }

    public static boolean isWarParticipant(LivingEntity entity) {
        // True for any entity that some started war puts on a side.
        return entity.level() instanceof ServerLevel world && get(world).wars.stream().anyMatch(war -> war.started && side(war, entity) != 0);
    }

    public static Optional<LivingEntity> nearestOpponent(LivingEntity entity) {
        // Gathers the opposing rosters of every started war the entity belongs to. It then keeps
        // loaded, living, not knocked-out, not kidnapped entities that `combatRelation` confirms
        // as enemies. Unloaded UUIDs resolve to null and drop out at the `isInstance` filter. The
        // closest one by squared distance wins.
        if (!(entity.level() instanceof ServerLevel world)) return Optional.empty(); Set<UUID> opponents = new HashSet<>(); for (War war : get(world).wars) { if (!war.started) continue; int side = side(war, entity); if (side != 0) opponents.addAll(side == 1 ? war.secondDefenders : war.firstDefenders); } return opponents.stream().map(world::getEntity).filter(LivingEntity.class::isInstance).map(LivingEntity.class::cast).filter(other -> other.isAlive() && !other.isRemoved() && !knockedOut(other) && !(other instanceof VillagerEntityMCA npc && npc.isKidnapped()) && combatRelation(entity, other).orElse(Boolean.FALSE)).min(Comparator.comparingDouble(entity::distanceToSqr));
    }

    /**
     * Both `knockedOut` overloads make the same tag check. The villager overload is chosen
     * whenever the argument's static type is `VillagerEntityMCA`.
     */
    public static boolean knockedOut(LivingEntity entity) { return entity.entityTags().contains(OUT); }

    /**
     * Decides whether a roster entry still counts as a fighter. Loaded villagers must be living
     * guards that are not knocked out, and loaded golems must be living and not knocked out. An
     * unloaded UUID listed as a golem in any war counts as alive. Otherwise the family tree
     * decides, and an unknown UUID counts as alive. As a result, unloaded fighters keep their side
     * in the war.
     */
    private boolean alive(UUID uuid) {
        if (this.world.getEntity(uuid) instanceof VillagerEntityMCA npc) return npc.isAlive() && npc.isGuard() && !knockedOut(npc); if (this.world.getEntity(uuid) instanceof IronGolem golem) return golem.isAlive() && !knockedOut(golem); if (this.wars.stream().anyMatch(war -> war.golems.contains(uuid))) return true; return FamilyTree.get(this.world).getOrEmpty(uuid).map(node -> !node.isDeceased() && (node.getProfession() == ProfessionsMCA.GUARD || node.getProfession() == ProfessionsMCA.ARCHER)).orElse(true);
    }

    public void tick() {
        this.automaticIndependence();
        // After the daily rising check, the war logic runs every 20 ticks, or on any tick where a
        // pending war is due. This is why a zero-minute declaration starts in the same tick as
        // `declare`.
        if (this.world.getGameTime() % 20 != 0 && this.wars.stream().noneMatch(war -> !war.started && this.world.getGameTime() >= war.starts)) return;
        VillageManager manager = VillageManager.get(this.world);
        // Iterates over a copy because wars are removed inside the loop, including through
        // `cancel`.
        for (War war : List.copyOf(this.wars)) {
            Village first = manager.getOrEmpty(war.first).orElse(null);
            Village second = manager.getOrEmpty(war.second).orElse(null);
            // A village that has disappeared ends the war quietly, with no announcement and no
            // merge.
            if (first == null || second == null) {
                this.clearOrders(war);
                this.restoreFun(war);
                this.wars.remove(war);
                this.setDirty();
                continue;
            }
            // A non-fun war between villages that became friendly ends through `cancel`, which
            // announces peace.
            if (!war.fun && this.isFriendly(war.first, war.second)) {
                this.cancel(first, war.second);
                continue;
            }
            if (!war.started && this.world.getGameTime() < war.starts) {
                continue;
            }
            // On the first due tick, a fun war snapshots every resident of both villages and every
            // loaded golem homed in either, before anyone can be knocked out. This lets everyone
            // be put back when the war ends.
            if (!war.started) {
                war.started = true;
                if (war.fun) {
                    first.getResidents(this.world).forEach(npc -> this.capture(war, npc));
                    second.getResidents(this.world).forEach(npc -> this.capture(war, npc));
                    for (Entity entity : this.world.getAllEntities()) {
                        if (entity instanceof IronGolem golem && GolemAllies.home(golem).filter(home -> war.involves(home.getId())).isPresent()) this.captureGolem(war, golem);
                    }
                }
                this.setDirty();
                this.announce(first, second, Component.translatable("mca.war.started", first.getName(), second.getName()));
                // Guards of both villages drop their jobs and wake up. Those under a movement
                // order are left alone.
                first.getResidents(this.world).stream().filter(VillagerEntityMCA::isGuard).forEach(VillageWarfare::mobilize);
                second.getResidents(this.world).stream().filter(VillagerEntityMCA::isGuard).forEach(VillageWarfare::mobilize);
            }
            // The combined roster size before repair and recruitment, used below to decide whether
            // the rosters changed.
            int size = war.firstDefenders.size() + war.secondDefenders.size();
            this.repairTeams(war);
            // Recruits when both rosters are empty, or every 100 ticks. The 20-tick gate above
            // means these multiples of 100 are reached. Each side passes the other's roster, so
            // nobody already fighting is added to both.
            if (size == 0 || this.world.getGameTime() % 100 == 0) { this.recruit(first, war.firstDefenders, war.secondDefenders); this.recruit(second, war.secondDefenders, war.firstDefenders); }
            if (size != war.firstDefenders.size() + war.secondDefenders.size()) this.setDirty();
            // Golems on a roster are also recorded in `golems`, so `alive` keeps counting them
            // while they are unloaded.
            Stream.concat(war.firstDefenders.stream(), war.secondDefenders.stream()).filter(uuid -> this.world.getEntity(uuid) instanceof IronGolem).forEach(uuid -> { if (war.golems.add(uuid)) this.setDirty(); });
            boolean firstHasFighters = war.firstDefenders.stream().anyMatch(this::alive);
            boolean secondHasFighters = war.secondDefenders.stream().anyMatch(this::alive);
            // While both sides have a fighter, the war goes on. Marching happens only on the
            // 20-tick grid, so an off-grid start tick skips it.
            if (firstHasFighters && secondHasFighters) {
                if (this.world.getGameTime() % 20 == 0) {
                    this.march(war.firstDefenders, war.secondDefenders, second);
                    this.march(war.secondDefenders, war.firstDefenders, first);
                }
                continue;
            }
            // The war is over. Orders and fun snapshots are cleared before the war is removed and
            // the outcome announced.
            this.clearOrders(war);
            this.restoreFun(war);
            this.wars.remove(war);
            this.setDirty();
            // Fun wars end with an announcement only. No village is merged or separated.
            if (war.fun) {
                this.announce(first, second, Component.translatable("mca.war.fun.ended", first.getName(), second.getName()));
                continue;
            }
            // A draw leaves no fighters on either side.
            if (!firstHasFighters && !secondHasFighters) {
                this.announce(first, second, Component.translatable("mca.war.draw", first.getName(), second.getName()));
                // A drawn independence war returns the rebel village to its parent.
                if (war.independence) {
                    // The rebel village (`first`) is folded back into its parent, and the parent's
                    // residents have the rebel id remapped to the parent's.
                    second.absorbConqueredVillage(first);
                    manager.removeVillage(first.getId());
                    second.getResidents(this.world).forEach(n -> n.getResidency().remapVillage(first.getId(), second.getId()));
                }
                continue;
            }
            // Exactly one side still has fighters here, and that side wins.
            Village winner = firstHasFighters ? first : second;
            Village loser = winner == first ? second : first;
            this.announce(winner, loser, Component.translatable("mca.war.won", winner.getName(), loser.getName()));
            // Secession happens only when the rebels, who are `first`, win. A parent that wins its
            // independence war takes the else branch and absorbs the rebel village.
            boolean seceded = war.independence && winner == first;
            if (seceded) {
                // Victorious rebels stay a separate village; otherwise the winner absorbs the loser.
                this.announce(winner, loser, Component.translatable("mca.independence.won", winner.getName(), loser.getName()));
                // Each village is marked to stay apart from the other, in both directions.
                winner.keepSeparateFrom(loser.getId());
                loser.keepSeparateFrom(winner.getId());
            } else {
                // The loser's data moves into the winner, the loser is removed, and the winner's
                // residents have references to the loser's id remapped.
                winner.absorbConqueredVillage(loser);
                manager.removeVillage(loser.getId());
                manager.setDirty();
                winner.getResidents(this.world).forEach(npc -> npc.getResidency().remapVillage(loser.getId(), winner.getId()));
            }
            // The winner's roster celebrates at the loser's location.
            this.celebrateConquest(winner == first ? war.firstDefenders : war.secondDefenders, winner, loser);
        }
    }

    private void repairTeams(War war) {
        // An entity listed on both rosters keeps only one side. A loaded villager whose home is
        // the `second` village stays on the second roster, and anyone else stays on the first. For
        // example, a homeless or unloaded entry is removed from `secondDefenders`.
        Set<UUID> overlap = new HashSet<>(war.firstDefenders); overlap.retainAll(war.secondDefenders); for (UUID uuid : overlap) { int home = this.world.getEntity(uuid) instanceof VillagerEntityMCA npc ? npc.getResidency().getHomeVillage().map(Village::getId).orElse(war.first) : war.first; if (home == war.second) war.firstDefenders.remove(uuid); else war.secondDefenders.remove(uuid); } if (!overlap.isEmpty()) this.setDirty();
    }

    /**
     * Skips villagers that have a movement order. Otherwise it switches the villager to free
     * movement, drops its current job and wakes it.
     */
    private static void mobilize(VillagerEntityMCA npc) { if (VillagerTasksMCA.hasMovementOrder(npc)) return; npc.getVillagerBrain().setMoveState(MoveState.MOVE, null); npc.getVillagerBrain().abandonJob(); if (npc.isSleeping()) npc.stopSleeping(); }

    private void celebrateConquest(Set<UUID> celebrants, Village victor, Village subdued) {
        // The log line adds "and absorbed it" only when the loser has already been removed from
        // the manager.
        MCA.LOGGER.info("Village war won: {} defeated {}{}", victor.getName(), subdued.getName(), VillageManager.get(this.world).getOrEmpty(subdued.getId()).isPresent() ? "" : " and absorbed it");
        // The gathering point is the ground-floor building whose source block lies closest to the
        // loser's center. If there is none, the center itself is used.
        BlockPos center = subdued.getBuildings().values().stream().filter(building -> building.getFloorNumber() == 0).min(Comparator.comparingDouble(building -> building.getSourceBlock().distSqr(subdued.getCenter()))).map(Building::getSourceBlock).orElseGet(() -> new BlockPos(subdued.getCenter().getX(), subdued.getCenter().getY(), subdued.getCenter().getZ()));
        int sparkles = 0;
        for (UUID uuid : celebrants) {
            // Only loaded, living, free villagers with AI and no movement order take part.
            if (!(this.world.getEntity(uuid) instanceof VillagerEntityMCA npc) || !npc.isAlive() || npc.isKidnapped() || npc.isNoAi() || VillagerTasksMCA.hasMovementOrder(npc)) continue;
            mobilize(npc);
            npc.getBrain().setActiveActivityIfPossible(Activity.IDLE);
            npc.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(center, 0.75F, 3));
            npc.getNavigation().moveTo(center.getX() + 0.5D, center.getY(), center.getZ() + 0.5D, 0.75D);
            // The counter is incremented after the test, so the first ten celebrants each launch a
            // rocket and later ones only walk.
            if (sparkles++ >= 10) continue;
            ItemStack rocket = new ItemStack(Items.FIREWORK_ROCKET);
            // A two-flight-duration star burst with trail and twinkle, spawned three blocks above
            // the villager.
            FireworkExplosion firework = new FireworkExplosion(FireworkExplosion.Shape.STAR, IntList.of(0xFFCC33, 0x4488FF), IntList.of(0xFFFFFF), true, true); rocket.set(DataComponents.FIREWORKS, new Fireworks(2, List.of(firework)));
            this.world.addFreshEntity(new FireworkRocketEntity(this.world, npc.getX(), npc.getY() + 3.0D, npc.getZ(), rocket));
        }
    }

    private void march(Set<UUID> warriors, Set<UUID> enemies, Village targetVillage) {
        for (UUID uuid : warriors) {
            // Moves each free, living guard on the roster that is not knocked out. It re-mobilizes
            // the guard if it is asleep, not set to move, or working, and switches it to FIGHT.
            // With an opponent, it targets that opponent and walks after it only beyond 16 blocks,
            // leaving closer range to combat ticking. With no opponent, it heads to within 4
            // blocks of the enemy village center.
            if (!(this.world.getEntity(uuid) instanceof VillagerEntityMCA npc) || !npc.isAlive() || !npc.isGuard() || knockedOut(npc) || npc.isNoAi() || npc.isKidnapped() || VillagerTasksMCA.hasMovementOrder(npc)) continue; if (npc.isSleeping() || npc.getVillagerBrain().getMoveState() != MoveState.MOVE || npc.getVillagerBrain().getCurrentJob() != Chore.NONE) mobilize(npc); npc.getBrain().setActiveActivityIfPossible(Activity.FIGHT); LivingEntity target = nearestOpponent(npc).orElse(null); if (target != null) { npc.getBrain().setMemory(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY, target); npc.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target); npc.setTarget(target); if (npc.distanceToSqr(target) > 16.0D * 16.0D) npc.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new EntityTracker(target, false), 0.75F, 2)); continue; } npc.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new BlockPos(targetVillage.getCenter().getX(), targetVillage.getCenter().getY(), targetVillage.getCenter().getZ()), 0.75F, 4));
        }
    }

    private void clearOrders(War war) {
        // Golems on either roster drop their target, anger, last attacker and path. Unloaded UUIDs
        // map to null and are filtered out.
        Stream.concat(war.firstDefenders.stream(), war.secondDefenders.stream()).map(this.world::getEntity).filter(IronGolem.class::isInstance).map(IronGolem.class::cast).forEach(golem -> { golem.setTarget(null); golem.stopBeingAngry(); golem.setLastHurtByMob(null); golem.getNavigation().stop(); });
        // Villagers forget their attack, enemy and walk targets, stop moving, and go back to the
        // activity their schedule gives for the current time.
        Stream.concat(war.firstDefenders.stream(), war.secondDefenders.stream()).map(this.world::getEntity).filter(VillagerEntityMCA.class::isInstance).map(VillagerEntityMCA.class::cast).forEach(npc -> { npc.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET); npc.setTarget(null); npc.getBrain().eraseMemory(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY); npc.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET); npc.getNavigation().stop(); npc.getBrain().updateActivityFromSchedule(this.world.environmentAttributes(), this.world.getGameTime(), npc.position()); });
    }

    private void announce(Village first, Village second, Component message) {
        // The message goes into both villages' civil registries, where present, and to every
        // player on the server.
        first.getCivilRegistry().ifPresent(registry -> registry.addText(message));
        second.getCivilRegistry().ifPresent(registry -> registry.addText(message));
        this.world.getServer().getPlayerList().broadcastSystemMessage(message, false);
    }

    public static boolean areEnemies(ServerLevel world, int a, int b) {
        // Only started wars count, and a village is never its own enemy.
        return a != b && get(world).wars.stream().anyMatch(war -> war.started && ((war.first == a && war.second == b) || (war.second == a && war.first == b)));
    }

    public static boolean hasWar(ServerLevel world, int villageId) {
        // Unlike `isBusy`, a war that is still counting down does not count.
        return get(world).wars.stream().anyMatch(war -> war.started && war.involves(villageId));
    }

    public static boolean isEnemy(int villageId, VillagerEntityMCA other) {
        // Goes by roster, not by side. The other villager must be a guard that is not knocked out
        // and is listed on the roster opposing `villageId` in a started war.
        return !knockedOut(other) && other.isGuard() && other.level() instanceof ServerLevel world && get(world).wars.stream().anyMatch(war ->
                war.started && ((war.first == villageId && war.secondDefenders.contains(other.getUUID())) || (war.second == villageId && war.firstDefenders.contains(other.getUUID()))));
    }

    public static boolean isEnemy(VillagerEntityMCA first, VillagerEntityMCA second) {
        // Both villagers must be distinct guards in the same server level, neither knocked out. A
        // missing relation counts as not enemies.
        if (knockedOut(first) || knockedOut(second) || first == second || first.getUUID().equals(second.getUUID()) || !first.isGuard() || !second.isGuard() || first.level() != second.level() || !(first.level() instanceof ServerLevel world)) return false; return combatRelation(first, second).orElse(Boolean.FALSE);
    }

    /**
     * Roster membership in any started war. Knocked-out fighters still count here.
     */
    public static boolean isFighting(VillagerEntityMCA npc) { return npc.level() instanceof ServerLevel world && get(world).wars.stream().anyMatch(war -> war.started && (war.firstDefenders.contains(npc.getUUID()) || war.secondDefenders.contains(npc.getUUID()))); }

    public static boolean isFunFighting(VillagerEntityMCA npc) {
        return !knockedOut(npc) && npc.level() instanceof ServerLevel world && get(world).wars.stream().anyMatch(war -> war.fun && war.started && (war.firstDefenders.contains(npc.getUUID()) || war.secondDefenders.contains(npc.getUUID())));
    }

    /**
     * Drives a war participant's fighting: picks a target, closes in and attacks. Outside fun wars,
     * fighters at a quarter of their health or less stop.
     */
    public static void tickCombat(VillagerEntityMCA npc) {
        // Acts once every 10 ticks per villager, staggered by entity id. For example, id 3 acts
        // when `tickCount` is 7, 17, 27. Outside fun wars a fighter at a quarter of max health or
        // below stops: with 20 max health, 5 or less ends its attacks.
        if (!(npc.level() instanceof ServerLevel world) || Math.floorMod(npc.tickCount + npc.getId(), 10) != 0 || !npc.isAlive() || npc.isNoAi() || npc.isKidnapped() || !isFighting(npc) || knockedOut(npc) || (!isFunFighting(npc) && npc.getHealth() <= npc.getMaxHealth() * 0.25F)) return;
        // Keeps the current attack target while it is alive and still an enemy. Otherwise it takes
        // the nearest opponent it can locate.
        LivingEntity target = npc.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET).filter(enemy -> enemy.isAlive() && combatRelation(npc, enemy).orElse(Boolean.FALSE)).orElse(null);
        if (target == null) target = nearestOpponent(npc).filter(enemy -> GuardPerception.canLocate(npc, enemy)).orElse(null);
        if (target == null) return;
        // A villager under a movement order fights only targets that
        // `VillagerTasksMCA.canPursueFromVillage` allows.
        if (VillagerTasksMCA.hasMovementOrder(npc) && !VillagerTasksMCA.canPursueFromVillage(npc, target)) return;
        npc.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target); npc.getBrain().setMemory(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY, target); npc.setTarget(target); npc.getBrain().setActiveActivityIfPossible(Activity.FIGHT); if (npc.isSleeping()) npc.stopSleeping();
        npc.getLookControl().setLookAt(target, 30.0F, 30.0F);

        double distance = npc.distanceToSqr(target);
        boolean ranged = npc.getProfession() == ProfessionsMCA.ARCHER && RangedWeaponHelper.isHoldingSupportedWeapon(npc);
        double requiredDistance = ranged ? 15.0D : npc.getBbWidth() + target.getBbWidth() + 2.0F;
        // Archers holding a supported weapon attack from up to 15 blocks (225 squared) with line
        // of sight. Everyone else needs `MeleeAttack.canHit`.
        boolean canAttack = ranged ? distance <= requiredDistance * requiredDistance && npc.hasLineOfSight(target) : MeleeAttack.canHit(npc, target);
        if (!canAttack) {
            if (VillagerTasksMCA.hasMovementOrder(npc)) return;
            // Out of reach, the villager follows the target, stopping 10 blocks away as an archer
            // and walking all the way in for melee.
            npc.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new EntityTracker(target, false), 0.75F, ranged ? 10 : 0));
            // When the path is finished or cannot reach the target, it also moves directly, but
            // only during 10 of every 40 ticks, staggered by id.
            if ((npc.getNavigation().isDone() || !npc.getNavigation().getPath().canReach()) && Math.floorMod(world.getGameTime() + npc.getId(), 40) < 10) npc.getNavigation().moveTo(target, 0.75D);
            return;
        }
        // The cooldown memory set below spaces attacks 30 ticks apart for ranged and 20 for melee.
        if (npc.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_COOLING_DOWN)) return;
        // A raised combat shield is lowered before attacking.
        if (npc.isUsingCombatShield()) npc.stopUsingItem();
        if (ranged) npc.performRangedAttack(target, 1.0F); else { npc.swing(npc.getDominantHand(), SwingAnimation.DEFAULT); npc.doHurtTarget(world, target); }
        npc.getBrain().setMemoryWithExpiry(MemoryModuleType.ATTACK_COOLING_DOWN, true, ranged ? 30L : 20L);
    }

    public static boolean knockedOut(VillagerEntityMCA npc) { return npc.entityTags().contains(OUT); }

    private void capture(War war, VillagerEntityMCA npc) {
        // Records the first snapshot per war and ignores repeat calls. It stores position,
        // rotation, health, the AI, visibility and invulnerability flags, move state, and the
        // player being followed, if any.
        if (war.participants.containsKey(npc.getUUID())) return; CompoundTag state = new CompoundTag(); state.putString("Id", npc.getUUID().toString()); state.putDouble("X", npc.getX()); state.putDouble("Y", npc.getY()); state.putDouble("Z", npc.getZ()); state.putFloat("Yaw", npc.getYRot()); state.putFloat("Pitch", npc.getXRot()); state.putFloat("Health", npc.getHealth()); state.putBoolean("NoAi", npc.isNoAi()); state.putBoolean("Invisible", npc.isInvisible()); state.putBoolean("Invulnerable", npc.isInvulnerable()); state.putString("Move", npc.getVillagerBrain().getMoveState().name()); npc.getBrain().getMemoryInternal(MemoryModuleTypeMCA.PLAYER_FOLLOWING).ifPresent(player -> state.putString("Leader", player.getUUID().toString())); war.participants.put(npc.getUUID(), state); this.setDirty();
    }

    public static boolean simulateDeath(VillagerEntityMCA npc) {
        // Returns false and changes nothing unless the villager is a snapshotted participant of a
        // started fun war.
        if (!(npc.level() instanceof ServerLevel world)) return false; VillageWarfare wars = get(world); War war = wars.wars.stream().filter(active -> active.fun && active.started && active.participants.containsKey(npc.getUUID())).findFirst().orElse(null); if (war == null) return false;
        // The fighter is left at 1 health, tagged out, without AI, invisible, invulnerable,
        // stopped and put out.
        npc.setHealth(1.0F); npc.addTag(OUT); npc.setNoAi(true); npc.setInvisible(true); npc.setPermanentlyInvulnerable(true); npc.stopUsingItem(); npc.getNavigation().stop(); npc.setTarget(null); npc.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET); npc.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET); npc.setDeltaMovement(Vec3.ZERO); npc.clearFire(); wars.setDirty(); return true;
    }

    public static void tickParticipant(VillagerEntityMCA npc) {
        // Applies any deferred restore first. A knocked-out villager is then held in place at no
        // less than 1 health and does nothing else. Otherwise it is enrolled in every started fun
        // war that involves its home village or that lists it on a roster.
        if (!(npc.level() instanceof ServerLevel world)) return; VillageWarfare wars = get(world); CompoundTag state = wars.returns.remove(npc.getUUID()); if (state != null) { wars.restore(npc, state); wars.setDirty(); } if (knockedOut(npc)) { npc.setDeltaMovement(0D, npc.getDeltaMovement().y, 0D); npc.clearFire(); npc.setHealth(Math.max(1.0F, npc.getHealth())); return; } int home = npc.getResidency().getHomeVillage().map(Village::getId).orElse(-1); for (War war : wars.wars) if (war.fun && war.started && (war.involves(home) || war.firstDefenders.contains(npc.getUUID()) || war.secondDefenders.contains(npc.getUUID()))) wars.capture(war, npc);
    }

    private void restoreFun(War war) {
        // Does nothing for non-fun wars. A loaded villager or golem is restored now. Any other
        // UUID is deferred to `returns` until that entity next ticks.
        if (!war.fun) return; war.participants.forEach((uuid, state) -> { Entity entity = this.world.getEntity(uuid); if (entity instanceof VillagerEntityMCA npc) this.restore(npc, state); else if (entity instanceof IronGolem golem) this.restoreGolem(golem, state); else this.returns.put(uuid, state); });
    }

    private void restore(VillagerEntityMCA npc, CompoundTag state) {
        // Clears the knocked-out state and restores the saved flags, with health at least 1 and
        // max health if none was saved. It stops all activity and teleports the villager back to
        // the saved position and rotation. The move state is restored only when no movement order
        // is active, and the leader only if that player is online. An unknown move name or a bad
        // leader UUID raises `IllegalArgumentException`, which is caught, leaving the move state
        // as is.
        npc.removeTag(OUT); npc.setNoAi(state.getBooleanOr("NoAi", false)); npc.setInvisible(state.getBooleanOr("Invisible", false)); npc.setPermanentlyInvulnerable(state.getBooleanOr("Invulnerable", false)); npc.setHealth(Math.max(1.0F, state.getFloatOr("Health", npc.getMaxHealth()))); npc.clearFire(); npc.fallDistance = 0.0D; npc.stopUsingItem(); npc.stopRiding(); if (npc.isSleeping()) npc.stopSleeping(); npc.getNavigation().stop(); npc.setTarget(null); npc.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET); npc.getBrain().eraseMemory(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY); npc.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET); npc.teleportTo(state.getDoubleOr("X", npc.getX()), state.getDoubleOr("Y", npc.getY()), state.getDoubleOr("Z", npc.getZ())); npc.setYRot(state.getFloatOr("Yaw", 0.0F)); npc.setXRot(state.getFloatOr("Pitch", 0.0F)); npc.setDeltaMovement(Vec3.ZERO); if (VillagerTasksMCA.hasMovementOrder(npc)) return; try { npc.getVillagerBrain().setMoveState(MoveState.valueOf(state.getStringOr("Move", "MOVE")), state.contains("Leader") ? this.world.getServer().getPlayerList().getPlayer(UUID.fromString(state.getStringOr("Leader", ""))) : null); } catch (IllegalArgumentException ignored) { }
    }

    private void captureGolem(War war, IronGolem golem) {
        // The golem version of `capture`. It stores a `Golem` marker but no rotation or move
        // state.
        if (war.participants.containsKey(golem.getUUID())) return; CompoundTag state = new CompoundTag(); state.putString("Id", golem.getUUID().toString()); state.putBoolean("Golem", true); state.putDouble("X", golem.getX()); state.putDouble("Y", golem.getY()); state.putDouble("Z", golem.getZ()); state.putFloat("Health", golem.getHealth()); state.putBoolean("NoAi", golem.isNoAi()); state.putBoolean("Invisible", golem.isInvisible()); state.putBoolean("Invulnerable", golem.isInvulnerable()); war.participants.put(golem.getUUID(), state); this.setDirty();
    }

    public static boolean simulateGolemDeath(IronGolem golem) {
        // Returns false and changes nothing unless the golem is a snapshotted participant of a
        // started fun war.
        if (!(golem.level() instanceof ServerLevel world)) return false; VillageWarfare wars = get(world); if (wars.wars.stream().noneMatch(war -> war.fun && war.started && war.participants.containsKey(golem.getUUID()))) return false; golem.setHealth(1.0F); golem.setNoAi(true); golem.setInvisible(true); golem.setPermanentlyInvulnerable(true); golem.addTag(OUT); golem.getNavigation().stop(); golem.setTarget(null); wars.setDirty(); return true;
    }

    public static void recordGolemDeath(IronGolem golem) {
        // Removes the dead golem from both rosters and from the golem list of every war, so
        // `alive` stops counting it while it is unloaded. Each `remove` runs before the `||`, so
        // no removal is skipped by short-circuiting.
        if (!(golem.level() instanceof ServerLevel world)) return; VillageWarfare wars = get(world); for (War war : wars.wars) { boolean changed = war.firstDefenders.remove(golem.getUUID()); changed = war.secondDefenders.remove(golem.getUUID()) || changed; changed = war.golems.remove(golem.getUUID()) || changed; if (changed) wars.setDirty(); }
    }

    public static void tickGolem(IronGolem golem) {
        // Applies any deferred restore first. Then a living non-raider golem joins its side's
        // roster and the golem list in every started war that places it, and is snapshotted in fun
        // wars.
        if (!(golem.level() instanceof ServerLevel world)) return; VillageWarfare wars = get(world); CompoundTag state = wars.returns.remove(golem.getUUID()); if (state != null) { wars.restoreGolem(golem, state); wars.setDirty(); } if (!golem.isAlive() || GolemAllies.raider(golem)) return; for (War war : wars.wars) if (war.started) { int side = side(war, golem); if (side != 0) { if ((side == 1 ? war.firstDefenders : war.secondDefenders).add(golem.getUUID())) wars.setDirty(); if (war.golems.add(golem.getUUID())) wars.setDirty(); if (war.fun) wars.captureGolem(war, golem); } }
    }

    private void restoreGolem(IronGolem golem, CompoundTag state) {
        // The golem version of `restore`. It also calms the golem's anger.
        golem.removeTag(OUT); golem.setNoAi(state.getBooleanOr("NoAi", false)); golem.setInvisible(state.getBooleanOr("Invisible", false)); golem.setPermanentlyInvulnerable(state.getBooleanOr("Invulnerable", false)); golem.setHealth(Math.max(1.0F, state.getFloatOr("Health", golem.getMaxHealth()))); golem.clearFire(); golem.fallDistance = 0.0D; golem.getNavigation().stop(); golem.setTarget(null); golem.stopBeingAngry(); golem.teleportTo(state.getDoubleOr("X", golem.getX()), state.getDoubleOr("Y", golem.getY()), state.getDoubleOr("Z", golem.getZ())); golem.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * One war. `first` is the declaring or rebel village and `second` is the target or parent.
     * `starts` is the game time at which fighting begins.
     */
    private static final class War {
        final int first;
        final int second;
        final long starts;
        boolean started;
        boolean independence;
        boolean fun;
        final Map<UUID, CompoundTag> participants = new HashMap<>();
        /**
         * `participants` holds fun-war snapshots keyed by UUID. The two defender sets are the
         * sides' rosters, and `golems` lists roster UUIDs known to be golems.
         */
        final Set<UUID> firstDefenders = new HashSet<>(), secondDefenders = new HashSet<>(), golems = new HashSet<>(); War(int first, int second, long starts) {
            this.first = first;
            this.second = second;
            this.starts = starts;
        }

        /**
         * True when the id is either party.
         */
        boolean involves(int id) {
            return this.first == id || this.second == id;
        }
    }
}
