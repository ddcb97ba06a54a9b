/*
 * Lets villagers tame, keep and borrow horses so they can flee from or chase threats that outrun
 * them. Per-villager checks run from tick every 20 ticks, player answers to borrow requests arrive
 * through respond, and serverTick drives every active loan every 20 overworld ticks. Tamed-horse
 * records and active loans are saved with the overworld as one shared instance. Pending requests
 * and ask cooldowns live only in static maps and are never saved. A loan is created in ask or
 * respond, steered by serverTick, and removed when it times out, fails or the horse reaches its
 * origin.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.calnovel.mca.util.WorldUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class HorseHelp extends SavedData {
    /**
     * Pending borrow request, keyed in REQUESTS by villager UUID. expires is an overworld game
     * time, and the weak server reference lets requests from a stopped server be purged and
     * rejected without keeping that server alive.
     */
    private record Request(UUID owner, UUID horse, long expires, WeakReference<MinecraftServer> server) {}
    /**
     * Earliest overworld time at which each villager may send another request; weak keys let
     * unloaded villager objects drop out.
     */
    private static final Map<VillagerEntityMCA, Long> ASK_AFTER = new WeakHashMap<>();
    /**
     * Static, so it is shared by every server in the JVM; each entry is matched against its own
     * server reference.
     */
    private static final Map<UUID, Request> REQUESTS = new HashMap<>();
    /**
     * origin is where the horse stood when lent and is where it returns to. last is refreshed each
     * serverTick pass and is used to keep nearby chunks loaded. issued and lastThreat are
     * overworld times, and returning, once set, is never cleared.
     */
    private static final class Loan {
        UUID horse, owner;
        GlobalPos origin, last;
        long issued, lastThreat;
        boolean returning;
    }
    /**
     * Villager UUID mapped to the UUID of the horse that villager tamed.
     */
    private final Map<UUID,UUID> owned = new HashMap<>();
    /**
     * Borrowing villager UUID mapped to its loan; ask and respond also refuse a horse that is
     * already on loan.
     */
    private final Map<UUID,Loan> loans = new HashMap<>();
    private HorseHelp(ServerLevel l) {}
    /**
     * Entries whose UUIDs do not parse are skipped one at a time instead of aborting the whole
     * load.
     */
    private HorseHelp(ServerLevel l, CompoundTag t) {
        CompoundTag mounts = t.getCompoundOrEmpty("Owned");
        for (String k : mounts.keySet()) try {
            owned.put(UUID.fromString(k), UUID.fromString(mounts.getStringOr(k, "")));
        } catch (IllegalArgumentException ignored) {}
        CompoundTag saved = t.getCompoundOrEmpty("Loans");
        for (String k : saved.keySet()) try {
            CompoundTag n = saved.getCompoundOrEmpty(k);
            Loan loan = new Loan();
            loan.horse = UUID.fromString(n.getStringOr("Horse", ""));
            loan.owner = UUID.fromString(n.getStringOr("Owner", ""));
            // A loan without Origin or Last throws NoSuchElementException here, and only that
            // entry is dropped.
            loan.origin = n.read("Origin", GlobalPos.CODEC).orElseThrow();
            loan.last = n.read("Last", GlobalPos.CODEC).orElseThrow();
            loan.issued = n.getLongOr("Issued", 0L);
            // Entries without Threat take the issue time, so the no-threat timeout counts from
            // when the loan began.
            loan.lastThreat = n.getLongOr("Threat", loan.issued);
            loan.returning = n.getBooleanOr("Returning", false);
            loans.put(UUID.fromString(k), loan);
        } catch (IllegalArgumentException | NoSuchElementException ignored) {}
    }
    /**
     * Writes both maps in the same layout the loading constructor reads, keyed by villager UUID
     * strings.
     */
    public CompoundTag save(CompoundTag t, HolderLookup.Provider p) {
        CompoundTag mounts = new CompoundTag(); owned.forEach((r,h) -> mounts.putString(r.toString(),h.toString())); t.put("Owned",mounts);
        CompoundTag saved = new CompoundTag();
        loans.forEach((r,l) -> {
            CompoundTag n=new CompoundTag(); n.putString("Horse",l.horse.toString()); n.putString("Owner",l.owner.toString());
            n.store("Origin",GlobalPos.CODEC,l.origin); n.store("Last",GlobalPos.CODEC,l.last);
            n.putLong("Issued",l.issued); n.putLong("Threat",l.lastThreat); n.putBoolean("Returning",l.returning);
            saved.put(r.toString(),n);
        });
        t.put("Loans",saved); return t;
    }
    /**
     * One instance per server, stored with the overworld under mca_horse_help whichever level the
     * caller is in.
     */
    private static HorseHelp get(MinecraftServer server) {
        return WorldUtils.loadData(server.overworld(), (t,p) -> new HorseHelp(server.overworld(),t), HorseHelp::new, "mca_horse_help");
    }
    /**
     * Every loan and request time uses the overworld clock, so the times stay comparable across
     * dimensions.
     */
    private static long time(ServerLevel l) { return l.getServer().overworld().getGameTime(); }
    private static boolean ownedBy(Horse h, UUID p) { return h.getOwnerReference()!=null && h.getOwnerReference().getUUID().equals(p); }
    private static boolean available(Horse h) { return h.isAlive() && !h.isBaby() && !h.isVehicle() && !h.isLeashed() && !h.isPassenger(); }

    /**
     * Checks the current target first, then the ATTACK_TARGET memory, and falls back to whoever
     * last hurt the villager only while it panics. A dead candidate counts as none, and
     * getMemoryInternal results are null-checked before use.
     */
    public static LivingEntity threat(VillagerEntityMCA v) {
        if (v.getTarget() != null && v.getTarget().isAlive()) return v.getTarget();
        Optional<LivingEntity> t = v.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET);
        if (t!=null && t.filter(LivingEntity::isAlive).isPresent()) return t.get();
        if (v.getVillagerBrain().isPanicking()) {
            Optional<LivingEntity> h = v.getBrain().getMemoryInternal(MemoryModuleType.HURT_BY_ENTITY);
            return h != null ? h.filter(LivingEntity::isAlive).orElse(null) : null;
        }
        return null;
    }
    /**
     * True only when the target is in the same level, more than 4 blocks away (squared distance
     * above 16) and over 15% faster. For a villager speed of 0.5 the target must exceed 0.575. A
     * null target, or one without a speed attribute, gives false.
     */
    public static boolean tooFast(VillagerEntityMCA v, LivingEntity target) {
        return target != null && target.getAttribute(Attributes.MOVEMENT_SPEED)!=null && target.level() == v.level()
                && v.distanceToSqr(target) > 16D
                && target.getAttributeValue(Attributes.MOVEMENT_SPEED) > v.getAttributeValue(Attributes.MOVEMENT_SPEED) * 1.15D;
    }
    private static boolean hasSaddle(VillagerEntityMCA v) { return saddleSlot(v) >= 0; }
    /**
     * Index of the first inventory slot holding a saddle, or -1 if there is none.
     */
    private static int saddleSlot(VillagerEntityMCA v) {
        for (int i=0;i<v.getInventory().getContainerSize();i++) if (v.getInventory().getItem(i).is(Items.SADDLE)) return i;
        return -1;
    }
    /**
     * An already saddled horse needs nothing. Otherwise one saddle is taken off the villager's
     * stack with split(1) and equipped. Returns false when the villager has no saddle or the horse
     * cannot take one.
     */
    private static boolean saddle(VillagerEntityMCA villager, Horse horse) {
        if (horse.isSaddled()) return true;
        int slot = saddleSlot(villager);
        if (slot < 0 || !horse.canUseSlot(EquipmentSlot.SADDLE)) return false;
        horse.setItemSlot(EquipmentSlot.SADDLE, villager.getInventory().getItem(slot).split(1));
        villager.getInventory().setChanged();
        return horse.isSaddled();
    }

    /**
     * Runs every 20 ticks per villager and stops early for babies, sleepers, kidnapped villagers,
     * portal pursuit, villagers not free to move and villagers talking to a player.
     */
    public static void tick(VillagerEntityMCA v) {
        if (!(v.level() instanceof ServerLevel world) || v.tickCount % 20 != 0 || !v.isAlive() || v.getAgeState() == AgeState.BABY
                || v.isSleeping() || v.isNoAi() || v.isKidnapped() ||
                PortalPursuit.active(v) || v.getVillagerBrain().getMoveState() != MoveState.MOVE
                || v.getInteractions().getInteractingPlayer().isPresent()) return;
        // Small riders only ever jockey-mount onto a threat and skip all of the horse logic below.
        if (VillagerMounts.isSmallRider(v)) {
            if (!v.isPassenger() && threat(v) != null)
                VillagerMounts.tryAutoJockeyMount(v, world, threat(v));
            return;
        }
        // The threat is computed once here and shared by every check below.
        HorseHelp data=get(world.getServer()); Loan loan = data.loans.get(v.getUUID()); LivingEntity threat = threat(v);
        if (threat != null && !v.isPassenger() && VillagerMounts.tryAutoJockeyMount(v, world, threat)) return;
        // A borrower's horse is steered by serverTick, so nothing more is done here.
        if (loan != null) return;
        if (v.getVehicle() instanceof Horse h) {
            // Riding an untamed horse: try to break it in, like a player would
            if (!h.isTamed() && h.getOwnerReference() == null && h.getFirstPassenger() == v) {
                // Without a saddle in the inventory the villager gets off instead of trying to
                // tame the horse.
                if (!hasSaddle(v)) { v.stopRiding(); return; }
                // Temper rises by 5 before each roll, so the odds grow the longer the villager
                // stays on. With max temper 100 and temper 40, nextInt gives 0 to 99 and values 0
                // to 39 succeed, a chance of 40 in 100.
                h.modifyTemper(5);
                if (v.getRandom().nextInt(h.getMaxTemper()) < h.getTemper()) {
                    h.setOwner(v); h.setTamed(true); saddle(v,h);
                    // The tamed horse is recorded, which stops the villager from looking for wild
                    // horses later.
                    data.owned.put(v.getUUID(),h.getUUID()); data.setDirty(); world.broadcastEntityEvent(h,(byte)7);
                } else if (v.getRandom().nextInt(4)==0) { v.stopRiding(); world.broadcastEntityEvent(h,(byte)6); }
            } else if (ownedBy(h, v.getUUID())) saddle(v,h);
            return;
        }
        // Riding anything other than a horse ends the pass.
        if (v.isPassenger()) return;
        UUID remembered = data.owned.get(v.getUUID());
        // A horse that is not loaded in any level stays on record. Only a loaded horse that is
        // dead, or is now owned by someone else, clears the record.
        Entity rememberedHorse = remembered == null ? null : find(world.getServer(), remembered);
        if (rememberedHorse instanceof Horse h && (!h.isAlive() || !ownedBy(h, v.getUUID()))) {
            data.owned.remove(v.getUUID()); data.setDirty();
        }
        // Nearest free horse within 24 blocks that this villager owns; it is only mounted when
        // there is a threat.
        Horse own = world.getEntitiesOfClass(Horse.class, v.getBoundingBox().inflate(24D), h -> available(h) && ownedBy(h,v.getUUID())).stream().min(Comparator.comparingDouble(v::distanceToSqr)).orElse(null);
        if (own != null && threat != null) { approach(v, own); return; }
        // A villager with a recorded horse never asks to borrow one, even when that horse is out
        // of range.
        if (tooFast(v, threat) && !data.owned.containsKey(v.getUUID())) { ask(v, world, data); return; }
        // Looking for a wild horse needs a calm, jobless, idle villager with a saddle and no horse
        // of its own.
        if (threat != null || data.owned.containsKey(v.getUUID()) || !hasSaddle(v) || v.getVillagerBrain().getCurrentJob() != Chore.NONE
                || v.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET)) return;
        // Only untamed, ownerless horses within 12 blocks are considered.
        Horse horse = world.getEntitiesOfClass(Horse.class,v.getBoundingBox().inflate(12D), h -> available(h) && !h.isTamed() && h.getOwnerReference()==null).stream().min(Comparator.comparingDouble(v::distanceToSqr)).orElse(null);
        if (horse != null) approach(v,horse);
    }
    /**
     * Removes every villager's claim on the dead horse, and marks the data dirty only if something
     * was removed.
     */
    public static void horseDied(Horse h) {
        if (!(h.level() instanceof ServerLevel world)) return; HorseHelp d=get(world.getServer());
        if (d.owned.entrySet().removeIf(e -> e.getValue().equals(h.getUUID()))) d.setDirty();
    }
    /**
     * Within 2 blocks (squared 4) the villager mounts at once, but a tamed horse only after
     * saddling succeeds. Otherwise the villager gets a walk target on the horse, and a tamed horse
     * also walks toward the villager.
     */
    private static void approach(VillagerEntityMCA v, Horse h) {
        if (v.distanceToSqr(h) <= 4D) { if (!h.isTamed() || saddle(v,h)) v.startRiding(h,false,true); }
        else { v.getBrain().setMemory(MemoryModuleType.WALK_TARGET,new WalkTarget(new EntityTracker(h,false),.8f,1)); if (h.isTamed()) h.getNavigation().moveTo(v,1); }
    }
    private static void ask(VillagerEntityMCA v, ServerLevel world, HorseHelp data) {
        // A villager asks at most once per 1200 ticks. A villager with no entry defaults to 0 and
        // may ask at once.
        long now=time(world); if (now<ASK_AFTER.getOrDefault(v,0L)) return;
        // Stale requests are dropped first. Then the nearest free tamed horse within 24 blocks is
        // chosen: its owner must be online, it must be saddled or the villager must carry a
        // saddle, it must not be on loan, and it must have no live request on this server.
        REQUESTS.entrySet().removeIf(e->e.getValue().expires()<now||e.getValue().server().get()==null); Horse h=world.getEntitiesOfClass(Horse.class,v.getBoundingBox().inflate(24D),o->available(o)&&o.isTamed()&&o.getOwnerReference()!=null&&(o.isSaddled()||hasSaddle(v))).stream().filter(o->world.getServer().getPlayerList().getPlayer(o.getOwnerReference().getUUID())!=null).filter(o->data.loans.values().stream().noneMatch(l->l.horse.equals(o.getUUID()))).filter(o->REQUESTS.values().stream().noneMatch(r->r.server().get()==world.getServer()&&r.horse().equals(o.getUUID())&&r.expires()>=now)).min(Comparator.comparingDouble(v::distanceToSqr)).orElse(null);
        if (h==null) return; ServerPlayer owner=world.getServer().getPlayerList().getPlayer(h.getOwnerReference().getUUID());
        // The owner must be in this level and within 64 blocks (squared 4096) of the villager.
        if (owner==null||owner.level()!=world||owner.distanceToSqr(v)>4096D) return;
        Optional<Village> village=VillageManager.get(world).findNearestVillage(v.blockPosition(),64);
        // Villages that allow borrowing lend the horse right away instead of asking
        if (village.filter(Village::isHorseBorrowingAllowed).isPresent()) {
            // No loan is made if the horse cannot be saddled.
            if (!saddle(v,h)) return;
            // The horse's current spot becomes both origin and last position, and the issue and
            // threat times both start now.
            Loan loan=new Loan(); loan.owner=owner.getUUID(); loan.horse=h.getUUID(); loan.origin=loan.last=GlobalPos.of(h.level().dimension(),h.blockPosition()); loan.issued=loan.lastThreat=time(world); data.loans.put(v.getUUID(),loan); data.setDirty(); approach(v,h); owner.sendSystemMessage(Component.translatable("mca.horse.borrow.auto_loan",v.getName(),h.getName()));
            return;
        }
        // The request expires at the same moment the cooldown ends, 1200 ticks from now.
        ASK_AFTER.put(v,now+1200L); REQUESTS.put(v.getUUID(),new Request(owner.getUUID(),h.getUUID(),now+1200L,new WeakReference<>(world.getServer())));
        owner.sendSystemMessage(Component.translatable("mca.horse.borrow.request",v.getName(),h.getName()).append(" ").append(answer(v,true)).append(" ").append(answer(v,false)));
    }
    /**
     * Builds a clickable green allow or red deny button that runs the horseLoan command with this
     * villager's UUID.
     */
    private static Component answer(VillagerEntityMCA v, boolean allow) {
        return Component.translatable("mca.horse.borrow."+(allow?"allow":"deny")).withStyle(s->s.withColor(allow?ChatFormatting.GREEN:ChatFormatting.RED).withClickEvent(new ClickEvent.RunCommand("/mca horseLoan "+(allow?"yes ":"no ")+v.getUUID())));
    }
    /**
     * Expiry is inclusive: with expires 2000, a reply at 2000 still matches and one at 2001 does
     * not. A null intended owner never matches.
     */
    public static boolean permissionMatches(UUID intendedOwner, UUID responder, long expires, long now) {
        return intendedOwner != null && intendedOwner.equals(responder) && now <= expires;
    }

    public static int respond(ServerPlayer owner, UUID vid, boolean allow) {
        // A missing, expired, other-server or wrong-player reply reports expiry and returns 0.
        Request r=REQUESTS.get(vid); if (r==null||r.server().get()!=owner.level().getServer()||!permissionMatches(r.owner(),owner.getUUID(),r.expires(),time(owner.level()))) { owner.sendSystemMessage(Component.translatable("mca.horse.borrow.expired")); return 0; }
        // The request is consumed here, so a denial or a later failure cannot be retried with the
        // same button. Entities are looked up only in the owner's current level.
        REQUESTS.remove(vid); Entity entity=owner.level().getEntity(vid); VillagerEntityMCA v=entity instanceof VillagerEntityMCA x?x:null; Component vn=v!=null?v.getName():Component.literal("Villager");
        if (!allow) { owner.sendSystemMessage(Component.translatable("mca.horse.borrow.denied",vn)); return 1; }
        // Conditions are checked again because time has passed since the request. The horse must
        // still be free and the owner's, the villager within 32 blocks of it (squared 1024), the
        // owner within 64, and the threat must still outrun the villager.
        if (v==null||!(owner.level().getEntity(r.horse()) instanceof Horse h)||!available(h)||!h.isTamed()||!ownedBy(h,owner.getUUID())||v.isPassenger()||v.isKidnapped()||v.isBaby()||v.getVillagerBrain().getMoveState()!=MoveState.MOVE||v.distanceToSqr(h)>1024D||owner.distanceToSqr(v)>4096D||!tooFast(v,threat(v)))
        { owner.sendSystemMessage(Component.translatable("mca.horse.borrow.failed")); return 0; }
        // Refuses a second loan for the same villager or the same horse.
        HorseHelp data=get(owner.level().getServer()); if (data.loans.containsKey(vid)||data.loans.values().stream().anyMatch(l->l.horse.equals(h.getUUID()))) { owner.sendSystemMessage(Component.translatable("mca.horse.borrow.failed")); return 0; }
        if (!saddle(v,h)) { owner.sendSystemMessage(Component.translatable("mca.horse.borrow.failed")); return 0; }
        Loan loan=new Loan(); loan.owner=owner.getUUID(); loan.horse=h.getUUID(); loan.origin=loan.last=GlobalPos.of(h.level().dimension(),h.blockPosition()); loan.issued=loan.lastThreat=time(owner.level()); data.loans.put(vid,loan); data.setDirty(); approach(v,h); owner.sendSystemMessage(Component.translatable("mca.horse.borrow.allowed",v.getName(),h.getName())); return 1;
    }
    /**
     * Searches every level in turn and returns the first match, or null when the entity is not
     * loaded anywhere.
     */
    private static Entity find(MinecraftServer server, UUID id) { for (ServerLevel w : server.getAllLevels()) { Entity e=w.getEntity(id); if (e!=null) return e; } return null; }
    public static void serverTick(MinecraftServer server) {
        // Runs every 20 overworld ticks and loops over a copy of the loans so entries can be
        // removed during the loop.
        long now=server.overworld().getGameTime(); if (now%20L!=0L) return; HorseHelp data=get(server);
        for (Map.Entry<UUID,Loan> e:new ArrayList<>(data.loans.entrySet())) {
            // A loan whose last dimension is not loaded on the server is left untouched.
            Loan loan=e.getValue(); ServerLevel w=server.getLevel(loan.last.dimension()); if (w==null) continue;
            // Keep the chunks around the lent horse loaded while the loan lasts
            w.getChunkSource().addTicketWithRadius(TicketType.PORTAL,ChunkPos.containing(loan.last.pos()),3);
            // Hard limit of 12000 ticks from issue: the borrower is dismounted if still on this
            // horse, and the loan ends with no return trip.
            if (now-loan.issued>12000L) { Entity v=find(server,e.getKey()); if (v!=null&&v.getVehicle()!=null&&v.getVehicle().getUUID().equals(loan.horse)) v.stopRiding(); data.loans.remove(e.getKey()); data.setDirty(); continue; }
            Entity ho=find(server,loan.horse);
            // An unloaded horse keeps its loan, and the chunk ticket above keeps its area loaded
            // for later passes.
            if (!(ho instanceof Horse h)) continue;
            // Ends the loan without any message if the horse died or changed owner.
            if (!h.isAlive()||!ownedBy(h,loan.owner)) { data.loans.remove(e.getKey()); data.setDirty(); continue; }
            // Any other passenger on the horse ends the loan and dismounts the borrower.
            if (h.getPassengers().stream().anyMatch(p->!p.getUUID().equals(e.getKey()))) { Entity borrower=find(server,e.getKey()); if (borrower!=null&&borrower.getVehicle()==h) borrower.stopRiding(); data.loans.remove(e.getKey()); data.setDirty(); continue; }
            loan.last=GlobalPos.of(h.level().dimension(),h.blockPosition());
            VillagerEntityMCA v=find(server,e.getKey()) instanceof VillagerEntityMCA x?x:null;
            LivingEntity threat=v==null?null:threat(v);
            if (threat!=null) loan.lastThreat=now;
            // Switches to returning once the borrower is gone or cannot move, no threat has been
            // seen for over 60 ticks, or 6000 ticks have passed since issue. For example, with the
            // last threat seen at 1500, the check at 1580 finds 80 ticks and starts the return.
            if (v==null||!v.isAlive()||v.isKidnapped()||v.getVillagerBrain().getMoveState()!=MoveState.MOVE||now-loan.lastThreat>60L||now-loan.issued>6000L) loan.returning=true;
            if (!loan.returning&&v!=null&&v.level()==h.level()) {
                if (!h.isVehicle()&&!h.isLeashed()) approach(v,h);
                // The horse steers only while the borrower controls it and a threat exists: away
                // from the threat if the villager panics, otherwise straight at it, both at speed
                // 1.2.
                if (h.getControllingPassenger()==v&&threat!=null) {
                    if (v.getVillagerBrain().isPanicking()) {
                        // Random point up to 16 blocks out and 7 up or down, away from the threat.
                        // A null result leaves the horse on its current path.
                        Vec3 away = DefaultRandomPos.getPosAway(h,16,7,threat.position());
                        if (away!=null) h.getNavigation().moveTo(away.x,away.y,away.z,1.2D);
                    } else {
                        h.getNavigation().moveTo(threat,1.2D);
                    }
                }
                data.setDirty(); continue;
            }
            // A borrower in a different level from the horse waits here without starting the
            // return.
            if (!loan.returning) { data.setDirty(); continue; }
            // During the return, a leashed horse or one ridden by anyone but the borrower is
            // released from the loan where it stands.
            if (h.isLeashed() || h.isVehicle() && (v == null || h.getFirstPassenger() != v)) {
                data.loans.remove(e.getKey()); data.setDirty(); continue;
            }
            // The trip back starts only once the horse is in the origin dimension again.
            if (h.level().dimension()!=loan.origin.dimension()) continue;
            w.getChunkSource().addTicketWithRadius(TicketType.PORTAL,ChunkPos.containing(loan.origin.pos()),3);
            // Within 3 blocks (squared 9) of the origin block's bottom center the loan completes.
            // The borrower gets off, and the owner is told if online.
            if (h.distanceToSqr(Vec3.atBottomCenterOf(loan.origin.pos()))<=9D) {
                if (v!=null&&v.getVehicle()==h) v.stopRiding(); h.getNavigation().stop(); data.loans.remove(e.getKey());
                ServerPlayer owner=server.getPlayerList().getPlayer(loan.owner);
                if (owner!=null) owner.sendSystemMessage(Component.translatable("mca.horse.borrow.returned",v!=null?v.getName():Component.literal("A villager"),h.getName()));
            } else {
                // Otherwise the horse walks to the center of the origin block, carrying the
                // borrower if it is still mounted.
                h.getNavigation().moveTo(loan.origin.pos().getX()+.5,loan.origin.pos().getY(),loan.origin.pos().getZ()+.5,1);
            }
            data.setDirty();
        }
    }
}
