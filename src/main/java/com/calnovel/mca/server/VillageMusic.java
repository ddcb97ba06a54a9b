/*
 * Runs a village's music party: it finds or fills a jukebox, sends a resident to fetch a disc from
 * a music store when one is stocked, and while a disc plays leads nearby villagers to safe spots
 * around the jukebox to dance. Each instance tracks one village's jukebox, courier and claimed
 * spots. The static ORDERS map is shared by every village and read by the Activity behavior, which
 * applies each villager's current order every tick through enforceOrder. tick renews those orders
 * every 20 ticks with a 25-tick lifetime, so villagers drop out soon after renewal stops; end
 * clears them and removes the village's own disc copy.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.compat.DiscCordMusic;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.ActivitiesMCA;
import com.calnovel.mca.entity.ai.DanceMotion;
import com.calnovel.mca.entity.ai.navigation.TerrainSafety;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.Building;
import com.calnovel.mca.server.world.data.Village;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;

public final class VillageMusic {
    /**
     * Custom-data key that marks a jukebox disc as a village copy; playbackCopy writes it and
     * isPlaybackCopy reads it.
     */
    private static final String BORROWED = "mcaVillageMusic";
    /**
     * One villager's instruction: the block to go to, the game time after which it lapses, whether
     * to dance there rather than walk, and the issuing village so end() clears only its own
     * orders.
     */
    private record MusicOrder(BlockPos target, long expires, boolean dance, int villageId) {}
    /**
     * Shared across all villages and worlds; weak keys let unloaded villagers drop out without
     * explicit removal.
     */
    private static final Map<VillagerEntityMCA, MusicOrder> ORDERS = new WeakHashMap<>();
    private final Village village;
    /**
     * Brain behavior that runs while the villager has an unexpired order and is available;
     * canStillUse repeats the start check, so it stops once tick no longer renews the order, and
     * start applies the order at once through tick.
     */
    public static final class Activity extends Behavior<VillagerEntityMCA> { public Activity() { super(ImmutableMap.of()); } @Override protected boolean checkExtraStartConditions(ServerLevel level, VillagerEntityMCA person) { MusicOrder order = ORDERS.get(person); return order != null && order.expires() >= level.getGameTime() && available(person); } @Override protected void start(ServerLevel level, VillagerEntityMCA person, long time) { tick(level, person, time); } @Override protected boolean canStillUse(ServerLevel level, VillagerEntityMCA person, long time) { return checkExtraStartConditions(level, person); } @Override protected void tick(ServerLevel level, VillagerEntityMCA person, long time) { enforceOrder(person); } }
    /**
     * lastDay is the day number when music last started, ended or was scheduled, and MIN_VALUE
     * lets the first afternoon qualify; deadline is the game time by which a courier must finish.
     */
    private long lastDay = Long.MIN_VALUE, deadline;
    /**
     * Resident currently carrying a disc from chest to jukebox; null when no delivery runs.
     */
    private UUID courier;
    /**
     * jukebox is the one this village plays or last played; chest is the container a courier
     * fetches from, at index slot.
     */
    private BlockPos chest, jukebox;
    private int slot;
    /**
     * Disc that end() stopped in place; compared by reference, so tick will not restart that same
     * stack but does adopt any other disc put in later.
     */
    private ItemStack stoppedDisc = ItemStack.EMPTY;
    /**
     * Reset to "no_jukebox" on each start call and only read through this getter.
     */
    public String getStartFailure() { return startFailure; } private String startFailure = "no_jukebox";
    /**
     * Switches the courier's target from the chest to the jukebox once it has reached the chest.
     */
    private boolean collected;
    /**
     * Claimed dance spot per villager; containsValue in findDanceSpot keeps two villagers from
     * sharing a spot.
     */
    private final Map<UUID, BlockPos> danceSpots = new HashMap<>();
    /**
     * Per-villager position in OFFSETS, so each search resumes where the last one stopped instead
     * of retrying the nearest offsets.
     */
    private final Map<UUID, Integer> spotSearch = new HashMap<>();
    /**
     * Path computations left in the current update; tick resets it to 4 and both findDanceSpot and
     * golem invitations spend it.
     */
    private int pathBudget;
    private static final List<BlockPos> OFFSETS = new ArrayList<>();
    // Horizontal offsets 2 to 12 blocks away from the jukebox, nearest first.
    static { for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) if (x * x + z * z >= 4 && x * x + z * z <= 144) OFFSETS.add(new BlockPos(x, 0, z)); OFFSETS.sort(Comparator.comparingInt(pos -> pos.getX() * pos.getX() + pos.getZ() * pos.getZ())); }

    /**
     * dancing needs the order's dance flag, set only once the villager has reached its spot;
     * attending is true for walking and dancing guests alike.
     */
    public static boolean dancing(VillagerEntityMCA person) { MusicOrder order = ORDERS.get(person); return order != null && order.dance() && order.expires() >= person.level().getGameTime() && available(person); }
    public static boolean attending(VillagerEntityMCA person) { MusicOrder order = ORDERS.get(person); return order != null && order.expires() >= person.level().getGameTime() && available(person); }
    public VillageMusic(Village village) { this.village = village; }
    /**
     * Prefers the lava chicken disc when the registry has it, otherwise the cat disc.
     */
    public static ItemStack defaultDisc() { return BuiltInRegistries.ITEM.get(Identifier.withDefaultNamespace("music_disc_lava_chicken")).map(holder -> holder.value().getDefaultInstance()).orElseGet(() -> Items.MUSIC_DISC_CAT.getDefaultInstance()); }

    /**
     * Begins music at the first usable jukebox within 16 blocks horizontally and 4 vertically of
     * origin; returns false if none is found or the world is unloaded.
     */
    public boolean start(BlockPos origin, ItemStack heldDisc) {
        ServerLevel world = village.getWorld();
        if (world == null) return false;
        startFailure = "no_jukebox";
        boolean storeExists = village.getBuildingsOfType("music_store").findAny().isPresent();
        ItemStack storeDisc = ItemStack.EMPTY;
        // Takes the first playable disc from any container in a music store; the labeled break
        // leaves all loops at the first hit, and the stack is only read, not removed.
        if (storeExists) search: for (Building store : village.getBuildingsOfType("music_store").toList()) { for (BlockPos storage : store.getBlocks().values().stream().flatMap(java.util.Collection::stream).toList()) if (world.hasChunkAt(storage) && world.getBlockEntity(storage) instanceof Container container) for (int i = 0; i < container.getContainerSize(); i++) if (DiscCordMusic.playable(container.getItem(i))) { storeDisc = container.getItem(i); break search; } }
        // A jukebox qualifies if empty, holding a village copy, or holding any disc when the
        // village has no music store; end() first clears the previous session. Disc preference is
        // store disc, then the held disc if playable, then the default; only an empty jukebox
        // receives a copy, an occupied one has its own item set again. lastDay marks today so the
        // afternoon schedule does not start a second session.
        for (BlockPos candidate : BlockPos.betweenClosed(origin.offset(-16, -4, -16), origin.offset(16, 4, 16))) if (world.hasChunkAt(candidate) && world.getBlockEntity(candidate) instanceof JukeboxBlockEntity box && (box.getTheItem().isEmpty() || isPlaybackCopy(box.getTheItem()) || !storeExists && DiscCordMusic.isDisc(box.getTheItem()))) { end(); jukebox = candidate.immutable(); stoppedDisc = ItemStack.EMPTY; ItemStack disc = !storeDisc.isEmpty() ? storeDisc : DiscCordMusic.playable(heldDisc) ? heldDisc : defaultDisc(); if (box.getTheItem().isEmpty()) box.setTheItem(playbackCopy(disc)); else if (DiscCordMusic.isDisc(box.getTheItem())) box.setTheItem(box.getTheItem()); lastDay = Math.floorDiv(world.getOverworldClockTime(), 24000); return true; }
        return false;
    }

    /**
     * If the tracked jukebox is gone or holds no disc, the first disc-holding jukebox near origin
     * becomes the one to stop.
     */
    public boolean end(BlockPos origin) {
        if (jukebox == null || !(village.getWorld().getBlockEntity(jukebox) instanceof JukeboxBlockEntity existing) || !isPlaybackCopy(existing.getTheItem()) && !DiscCordMusic.isDisc(existing.getTheItem())) {
            for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-16, -4, -16), origin.offset(16, 4, 16))) if (village.getWorld().hasChunkAt(pos) && village.getWorld().getBlockEntity(pos) instanceof JukeboxBlockEntity box && DiscCordMusic.isDisc(box.getTheItem())) { jukebox = pos.immutable(); break; }
        }
        return end();
    }

    public boolean end() {
        ServerLevel world = village.getWorld();
        if (world == null) return false;
        boolean active = courier != null;
        // A real disc is stopped but left in place and remembered in stoppedDisc; only a village
        // copy is removed, which leaves the jukebox empty.
        if (jukebox != null && world.hasChunkAt(jukebox) && world.getBlockEntity(jukebox) instanceof JukeboxBlockEntity box && (isPlaybackCopy(box.getTheItem()) || DiscCordMusic.isDisc(box.getTheItem()))) { if (DiscCordMusic.isDisc(box.getTheItem())) DiscCordMusic.stop(box); stoppedDisc = box.getTheItem(); if (isPlaybackCopy(box.getTheItem())) box.setTheItem(ItemStack.EMPTY); active = true; }
        // Only orders from this village in this world are cleared; each villager loses its walk
        // target and receives event -125, the same event sent to walking guests.
        for (Iterator<Map.Entry<VillagerEntityMCA, MusicOrder>> iterator = ORDERS.entrySet().iterator(); iterator.hasNext();) { Map.Entry<VillagerEntityMCA, MusicOrder> entry = iterator.next(); if (entry.getKey().level() == world && entry.getValue().villageId() == village.getId()) { VillagerEntityMCA person = entry.getKey(); person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET); person.getNavigation().stop(); world.broadcastEntityEvent(person, (byte) -125); iterator.remove(); active = true; } }
        courier = null;
        danceSpots.clear();
        // Counts as today's session, so the afternoon schedule waits until the next day.
        lastDay = Math.floorDiv(world.getOverworldClockTime(), 24000);
        return active;
    }

    // Discs the village puts into a jukebox are tagged copies, so they can be taken out again.
    public static boolean isPlaybackCopy(ItemStack stack) { CustomData data = stack.get(DataComponents.CUSTOM_DATA); return data != null && data.copyTag().getBooleanOr(BORROWED, false); }
    /**
     * Copies a single item and adds the marker to any existing custom data rather than replacing
     * it.
     */
    public static ItemStack playbackCopy(ItemStack original) { ItemStack copy = original.copyWithCount(1); CompoundTag tag = copy.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag(); tag.putBoolean(BORROWED, true); copy.set(DataComponents.CUSTOM_DATA, CustomData.of(tag)); return copy; }
    /**
     * Gate for every order: no fluid in or under the villager, not grieving, being tended or
     * aiding others, not panicking, attacking, kidnapped or a raider, and alive with AI on.
     */
    private static boolean available(VillagerEntityMCA person) { return !person.isInWater() && !person.isInLava() && person.level().getFluidState(person.blockPosition()).isEmpty() && person.level().getFluidState(person.blockPosition().below()).isEmpty() && !person.getBrain().isActive(ActivitiesMCA.GRIEVE) && !InfirmaryCare.isPatient(person) && !ClericAid.isHelping(person) && !FirefighterAid.isHelping(person) && !person.isNoAi() && person.isAlive() && !person.isKidnapped() && !ProfessionsMCA.isRaider(person.getProfession()) && !person.getVillagerBrain().isPanicking() && !person.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET); }
    /**
     * Applied every game tick by Activity, between the 20-tick updates. A dancer stands still and,
     * at dance style 3 and not as a baby, jumps once per 40 ticks at a phase set by its UUID hash,
     * only from the ground, away from dangerous edges and with 0.6 blocks of headroom. A walker is
     * woken if asleep and sent to the target.
     */
    public static void enforceOrder(VillagerEntityMCA person) { MusicOrder order = ORDERS.get(person); if (order == null || order.expires() < person.level().getGameTime()) return; if (!available(person)) { person.handleEntityEvent((byte) -125); return; } if (order.dance()) { person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET); holdStill(person); long now = person.level().getGameTime(); if (person.getAgeState() != AgeState.BABY && DanceMotion.style(person.getUUID(), now) == 3 && Math.floorMod(now + person.getUUID().hashCode(), 40) == 0 && person.onGround() && !person.isInWater() && !person.isInLava() && !TerrainSafety.dangerousEdge(person.level(), person.blockPosition()) && person.level().noCollision(person, person.getBoundingBox().move(0, 0.6D, 0))) person.getJumpControl().jump(); } else { person.handleEntityEvent((byte) -125); if (person.isSleeping()) person.stopSleeping(); walk(person, order.target()); } }
    /**
     * Stops navigation and zeroes horizontal motion while keeping vertical velocity, so gravity
     * still applies.
     */
    private static void holdStill(VillagerEntityMCA person) { person.getNavigation().stop(); person.getMoveControl().setWantedPosition(person.getX(), person.getY(), person.getZ(), 0); person.setSpeed(0); person.setXxa(0); person.setZza(0); person.setDeltaMovement(0, person.getDeltaMovement().y, 0); }
    /**
     * Writes a walk target only when the target block changes, so calling this every tick does not
     * restart the current path.
     */
    private static void walk(VillagerEntityMCA person, BlockPos target) { Optional<WalkTarget> previous = person.getBrain().getMemory(MemoryModuleType.WALK_TARGET); if (previous.isEmpty() || !previous.get().getTarget().currentBlockPosition().equals(target)) person.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new BlockPosTracker(target), 0.6F, 1)); }

    /**
     * A spot needs a loaded chunk, no fluid at or under it, a solid floor, clear space, no
     * dangerous edge, and room for the villager's box centered on the block.
     */
    private boolean safeDanceSpot(VillagerEntityMCA person, BlockPos spot) { ServerLevel world = village.getWorld(); return world.hasChunkAt(spot) && world.getFluidState(spot).isEmpty() && world.getFluidState(spot.below()).isEmpty() && TerrainSafety.solidFloor(world, spot) && TerrainSafety.clear(world, spot) && !TerrainSafety.dangerousEdge(world, spot) && world.noBlockCollision(person, person.getBoundingBox().move(spot.getX() + 0.5D - person.getX(), spot.getY() - person.getY(), spot.getZ() + 0.5D - person.getZ())); }
    /**
     * Tries up to 16 offsets from the stored cursor, wrapping over OFFSETS, at heights 0, +1, -1,
     * +2, -2. The first safe, unclaimed height costs one path and is returned if reachable;
     * otherwise the next offset is tried. Returns null when attempts or budget run out, leaving
     * the villager without a spot this update.
     */
    private BlockPos findDanceSpot(VillagerEntityMCA person) { int cursor = spotSearch.getOrDefault(person.getUUID(), 0); for (int attempt = 0; attempt < 16 && pathBudget > 0; attempt++) { BlockPos offset = OFFSETS.get(Math.floorMod(cursor++, OFFSETS.size())); spotSearch.put(person.getUUID(), cursor); for (int dy : new int[]{0, 1, -1, 2, -2}) { BlockPos spot = jukebox.offset(offset.getX(), dy, offset.getZ()); if (danceSpots.containsValue(spot) || !safeDanceSpot(person, spot)) continue; pathBudget--; Path path = person.getNavigation().createPath(spot, 1); if (path != null && path.canReach()) return spot; break; } } return null; }

    public void tick(long now) {
        ServerLevel world = village.getWorld();
        // Runs every 20 ticks, phased by village id so villages do not update together; with id 7
        // it runs at now 13, 33, 53 and so on.
        if (world == null || Math.floorMod(now + village.getId(), 20) != 0) return;
        if (courier != null) {
            // The delivery is dropped if the courier is gone, unavailable, or past its 2400-tick
            // deadline.
            if (!(world.getEntity(courier) instanceof VillagerEntityMCA person) || !available(person) || now > deadline) { courier = null; return; }
            // Also dropped once the jukebox holds anything, such as a disc a player inserted.
            if (!world.hasChunkAt(chest) || !world.hasChunkAt(jukebox) || !(world.getBlockEntity(chest) instanceof Container container) || !(world.getBlockEntity(jukebox) instanceof JukeboxBlockEntity box) || box.getTheItem().isEmpty() == false) { courier = null; return; }
            BlockPos target = collected ? jukebox : chest;
            // 25 ticks outlasts the 20-tick update interval, so the order stays live until the
            // next renewal.
            ORDERS.put(person, new MusicOrder(target, now + 25L, false, village.getId()));
            // Within 3 blocks (9 squared) counts as arrived.
            if (person.distanceToSqr(target.getX() + 0.5D, target.getY() + 0.5D, target.getZ() + 0.5D) > 9.0D) { walk(person, target); return; }
            if (!collected) { collected = true; walk(person, jukebox); return; }
            // The slot is read again on arrival; if the disc was taken or replaced by something
            // unplayable, nothing is placed. The chest keeps its stack.
            ItemStack disc = slot < container.getContainerSize() ? container.getItem(slot) : ItemStack.EMPTY;
            if (DiscCordMusic.playable(disc)) box.setTheItem(playbackCopy(disc));
            ORDERS.remove(person); person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET); person.getNavigation().stop(); courier = null;
        }
        // Without a music store, every 100 ticks a disc-holding jukebox within 8 blocks of a town
        // center source block is adopted, unless it is the exact stack end() stopped.
        if ((jukebox == null || !(world.getBlockEntity(jukebox) instanceof JukeboxBlockEntity current) || current.getTheItem().isEmpty()) && Math.floorMod(now + village.getId(), 100) == 0 && village.getBuildingsOfType("music_store").findAny().isEmpty()) exempt: for (Building center : village.getBuildingsOfType("town_center").toList()) for (BlockPos pos : BlockPos.betweenClosed(center.getSourceBlock().offset(-8, -2, -8), center.getSourceBlock().offset(8, 2, 8))) if (world.hasChunkAt(pos) && world.getBlockEntity(pos) instanceof JukeboxBlockEntity candidate && DiscCordMusic.isDisc(candidate.getTheItem()) && candidate.getTheItem() != stoppedDisc) { jukebox = pos.immutable(); break exempt; }
        // Not playing means the jukebox is missing or holds neither a village copy nor a disc
        // other than the stopped one; claimed spots are released.
        if (jukebox == null || !world.hasChunkAt(jukebox) || !(world.getBlockEntity(jukebox) instanceof JukeboxBlockEntity box) || !isPlaybackCopy(box.getTheItem()) && !(DiscCordMusic.isDisc(box.getTheItem()) && box.getTheItem() != stoppedDisc)) { danceSpots.clear();
            // Clock time 30000 gives day 1 and time 6000, inside the party window.
            long day = Math.floorDiv(world.getOverworldClockTime(), 24000), time = Math.floorMod(world.getOverworldClockTime(), 24000);
            // Once per day between time 6000 and 11000, checked every 200 ticks, the first empty
            // jukebox near any town center block is filled. If a music store holds a playable
            // disc, the nearest available resident becomes courier with a 2400-tick deadline; with
            // no available resident the attempt waits. Without a store disc, a copy of the default
            // disc goes in directly.
            if (time >= 6000L && time < 11000L && day != lastDay && Math.floorMod(now + village.getId(), 200) == 0) { List<BlockPos> squares = village.getBuildingsOfType("town_center").flatMap(b -> b.getBlocks().values().stream()).flatMap(java.util.Collection::stream).toList(); for (BlockPos center : squares) for (BlockPos candidate : BlockPos.betweenClosed(center.offset(-8, -2, -8), center.offset(8, 2, 8))) if (world.hasChunkAt(candidate) && world.getBlockState(candidate).is(Blocks.JUKEBOX) && world.getBlockEntity(candidate) instanceof JukeboxBlockEntity box1 && box1.getTheItem().isEmpty()) { boolean foundDiscInStore = false; for (Building store : village.getBuildingsOfType("music_store").toList()) for (BlockPos storage : store.getBlocks().values().stream().flatMap(java.util.Collection::stream).toList()) if (world.hasChunkAt(storage) && world.getBlockEntity(storage) instanceof Container container) for (int i = 0; i < container.getContainerSize(); i++) if (DiscCordMusic.playable(container.getItem(i))) { Optional<VillagerEntityMCA> person = village.getResidents(world).stream().filter(VillageMusic::available).min(java.util.Comparator.comparingDouble(v -> v.distanceToSqr(storage.getX(), storage.getY(), storage.getZ()))); if (person.isEmpty()) return; courier = person.get().getUUID(); chest = storage.immutable(); jukebox = candidate.immutable(); slot = i; collected = false; deadline = now + 2400L; lastDay = day; walk(person.get(), chest); return; } jukebox = candidate.immutable(); stoppedDisc = ItemStack.EMPTY; box1.setTheItem(playbackCopy(defaultDisc())); lastDay = day; return; } }
            return;
        }
        // Guests come from 64 blocks around the jukebox, widened to cover the village bounds plus
        // 16; the +1 turns inclusive block bounds into box edges.
        AABB searchBox = new AABB(jukebox).inflate(64.0D);
        if (village.getBox() != null) searchBox = searchBox.minmax(new AABB(village.getBox().minX(), village.getBox().minY(), village.getBox().minZ(), village.getBox().maxX() + 1, village.getBox().maxY() + 1, village.getBox().maxZ() + 1).inflate(16.0D));
        List<VillagerEntityMCA> guests = world.getEntitiesOfClass(VillagerEntityMCA.class, searchBox, person -> person.isAlive() && !person.isRemoved() && (village.isWithinBorder(person) || person.getResidency().getHomeVillage().map(home -> home.getId() == village.getId()).orElse(false)));
        Set<UUID> present = guests.stream().map(Entity::getUUID).collect(java.util.stream.Collectors.toSet());
        // Forget spots and search cursors of villagers no longer nearby.
        danceSpots.keySet().retainAll(present); spotSearch.keySet().retainAll(present);
        // At most 4 path computations per update, shared by villagers and golems.
        pathBudget = 4;
        for (VillagerEntityMCA person : guests) {
            // An unavailable villager loses its order and gets the walking event.
            if (!available(person)) { if (ORDERS.remove(person) != null) world.broadcastEntityEvent(person, (byte) -125); continue; }
            BlockPos spot = danceSpots.get(person.getUUID());
            if (spot == null || !safeDanceSpot(person, spot)) { danceSpots.remove(person.getUUID()); spot = findDanceSpot(person); if (spot == null) continue; danceSpots.put(person.getUUID(), spot); }
            // Within 1.5 blocks (2.25 squared) of the spot's center counts as arrived and turns
            // the order into dancing.
            boolean arrived = person.distanceToSqr(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D) <= 2.25D;
            ORDERS.put(person, new MusicOrder(spot, now + 25L, arrived, village.getId()));
            // Mood rises by one every third update, since 60 is a multiple of the 20-tick phase;
            // event -124 is applied locally and broadcast for dancers, -125 for walkers.
            if (arrived) { person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET); holdStill(person); if (Math.floorMod(now + village.getId(), 60) == 0) person.getVillagerBrain().modifyMoodValue(1); person.handleEntityEvent((byte) -124); world.broadcastEntityEvent(person, (byte) -124); }
            else { person.handleEntityEvent((byte) -125); world.broadcastEntityEvent(person, (byte) -125); walk(person, spot); }
        }
        // A golem already assigned may be invited even with the budget spent; each successful
        // invite still lowers the budget.
        for (IronGolem golem : world.getEntitiesOfClass(IronGolem.class, searchBox, g -> g.isAlive() && !GolemAllies.raider(g) && GolemAllies.home(g).filter(v -> v.getId() == village.getId()).isPresent())) { if ((pathBudget > 0 || GolemDance.assigned(golem)) && GolemDance.invite(world, golem, jukebox, now)) pathBudget--; }
    }
}
