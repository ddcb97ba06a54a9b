/*
 * Helpers that let MCA villagers and players use chickens, spiders and hoglins as saddled jockey
 * mounts, and that steer any saddled mount an MCA villager controls. Taming, saddling and
 * ownership are kept as entity tags on the mount, not in fields, so every check re-reads those
 * tags. Players tame, heal, saddle and board through interactJockeyMount, and villagers choose or
 * walk to mounts through pickPreferredMount and tryAutoJockeyMount. The per-tick hooks tick and
 * tickRiddenEffects then remove hostility, move the mount toward its rider's walk target, and add
 * movement and combat effects for each mount type. onRiderAttacked and performMountStrike let a
 * ridden spider or hoglin join its rider's fight.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.Traits;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.registry.ProfessionsMCA;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/**
 * Holds no state of its own; all per-mount data lives in the tags declared below on each mob.
 */
public final class VillagerMounts {

    /**
     * Marks a jockey mount as tamed; tameJockeyMount adds it and isTamedJockeyMount reads it.
     */
    public static final String TAMED_TAG = "mca_tamed_mount";
    /**
     * Counts a jockey mount as saddled even when its saddle slot is empty; saddled() accepts
     * either this tag or a saddle item in the slot.
     */
    public static final String SADDLED_TAG = "mca_saddled_mount";
    /**
     * An owner tag is this prefix followed by the owner's UUID string; tameJockeyMount removes
     * earlier owner tags before it adds a new one, and getJockeyOwnerReference parses the tag
     * back.
     */
    private static final String OWNER_PREFIX = "mca_mount_owner:";

    private VillagerMounts() {}

    /**
     * instanceof also matches subclasses of these three types; every jockey-specific rule in this
     * class is gated on this test.
     */
    public static boolean isJockeyMount(Entity entity) {
        return entity instanceof Chicken || entity instanceof Spider || entity instanceof Hoglin;
    }

    @Nullable
    public static EntityReference<LivingEntity> getJockeyOwnerReference(Mob mob) {
        // Returns null for non-jockey mobs and when no owner tag parses; the first prefixed tag
        // whose suffix is a valid UUID wins, and malformed suffixes are skipped instead of thrown.
        if (!isJockeyMount(mob)) return null;
        for (String tag : mob.entityTags()) {
            if (tag.startsWith(OWNER_PREFIX)) {
                try {
                    UUID id = UUID.fromString(tag.substring(OWNER_PREFIX.length()));
                    return EntityReference.of(id);
                } catch (IllegalArgumentException ignored) {}
            }
        }
        return null;
    }

    public static boolean isTamedJockeyMount(Entity entity) {
        // A saddled jockey mount counts as tamed even without the tamed tag, so saddling alone is
        // enough for the hostility removal in tick.
        return isJockeyMount(entity) && (entity.entityTags().contains(TAMED_TAG) || saddled(entity));
    }

    public static boolean saddled(Entity entity) {
        if (!(entity instanceof Mob mob)) return false;
        // Any mob whose own isSaddled() is true passes first; jockey mounts also pass with a
        // saddle item in the SADDLE slot or with the saddled tag.
        if (mob.isSaddled()) return true;
        return isJockeyMount(mob)
            && (mob.getItemBySlot(EquipmentSlot.SADDLE).is(Items.SADDLE)
                || mob.entityTags().contains(SADDLED_TAG));
    }

    /**
     * Small riders are babies, toddlers, children, dwarfism carriers, or anyone with a raw
     * vertical scale of 0.78 or less; an adult at scale 0.75 therefore counts as small and, among
     * jockey mounts, may ride only chickens.
     */
    public static boolean isSmallRider(VillagerEntityMCA villager) {
        AgeState age = villager.getAgeState();
        return age == AgeState.BABY
            || age == AgeState.TODDLER
            || age == AgeState.CHILD
            || villager.getTraits().hasTrait(Traits.DWARFISM)
            || villager.getRawVerticalScaleFactor() <= 0.78F;
    }

    /**
     * Chickens take only small riders and spiders or hoglins only larger ones, and all of them
     * need a saddle; any other entity qualifies if saddled() passes or if it is a boat.
     */
    public static boolean canVillagerRideMount(VillagerEntityMCA villager, Entity mount) {
        if (mount instanceof Chicken) {
            return isSmallRider(villager) && saddled(mount);
        }
        if (mount instanceof Spider || mount instanceof Hoglin) {
            return !isSmallRider(villager) && saddled(mount);
        }
        return saddled(mount) || mount instanceof AbstractBoat;
    }

    @Nullable
    public static Entity pickPreferredMount(VillagerEntityMCA villager, Player player) {
        // Small riders first look for a chicken: the player's own one if it has a free seat,
        // otherwise the nearest saddled chicken with a free seat within 12 blocks of the player's
        // box.
        if (isSmallRider(villager)) {
            Entity playerVehicle = player.getVehicle();
            // A seat is free while fewer than two passengers ride, so a chicken already carrying
            // the player can still take the villager.
            if (playerVehicle instanceof Chicken && saddled(playerVehicle) && playerVehicle.getPassengers().size() < 2) {
                return playerVehicle;
            }
            // The search box is centred on the player, who is excluded from the results, but
            // candidates are ranked by squared distance to the villager.
            Entity chicken = villager.level().getEntities(player, player.getBoundingBox().inflate(12.0),
                e -> e instanceof Chicken && saddled(e) && e.getPassengers().size() < 2)
                .stream()
                .min(Comparator.comparingDouble(a -> a.distanceToSqr(villager)))
                .orElse(null);
            if (chicken != null) return chicken;
        }

        // Reached by larger riders, and by small riders who found no chicken; the player's vehicle
        // still wins outright when the villager may ride it.
        Entity playerVehicle = player.getVehicle();
        if (playerVehicle != null && canVillagerRideMount(villager, playerVehicle) && playerVehicle.getPassengers().size() < 2) {
            return playerVehicle;
        }
        // The enemy may be null; mountFitnessScore then treats the threat as neither elevated nor
        // heavy.
        LivingEntity enemy = HorseHelp.threat(villager);
        // The lowest fitness score wins; returns null when nothing in range is rideable with a
        // free seat.
        return villager.level().getEntities(player, player.getBoundingBox().inflate(12.0),
            e -> canVillagerRideMount(villager, e) && e.getPassengers().size() < 2).stream()
            .min(Comparator.comparingDouble(e -> mountFitnessScore(villager, e, enemy)))
            .orElse(null);
    }

    /**
     * Lower is better: distance minus a bonus for the mount type. Small riders get 20 off for
     * chickens. For others, horses get 16 off against a fast enemy and 4 otherwise, spiders 16 off
     * against an enemy more than 1.8 blocks above or below and 5 otherwise, and hoglins 8 off
     * against a heavy or slow enemy and 4 otherwise. Against a fast, light enemy a horse 10 away
     * scores -6 and beats a hoglin 3 away at -1.
     */
    private static double mountFitnessScore(VillagerEntityMCA villager, Entity mount, @Nullable LivingEntity enemy) {
        double dist = Math.sqrt(mount.distanceToSqr(villager));
        if (isSmallRider(villager)) {
            if (mount instanceof Chicken) return dist - 20.0;
            return dist;
        }
        boolean fastEnemy = HorseHelp.tooFast(villager, enemy);
        boolean elevatedEnemy = enemy != null && Math.abs(enemy.getY() - villager.getY()) > 1.8;
        // Heavy means at least 25 max health or more than 4 armor.
        boolean heavyEnemy = enemy != null && (enemy.getMaxHealth() >= 25.0F || enemy.getArmorValue() > 4);
        if (mount instanceof Horse) return dist - (fastEnemy ? 16.0 : 4.0);
        if (mount instanceof Spider) return dist - (elevatedEnemy ? 16.0 : 5.0);
        if (mount instanceof Hoglin) return dist - (heavyEnemy || !fastEnemy ? 8.0 : 4.0);
        return dist;
    }

    public static boolean isTamingItem(Mob mob, ItemStack stack) {
        // Empty stacks never tame; each jockey type has its own accepted foods, and any other mob
        // accepts none.
        if (stack.isEmpty()) return false;
        if (mob instanceof Chicken) {
            return stack.is(ItemTags.CHICKEN_FOOD)
                || stack.is(Items.WHEAT_SEEDS)
                || stack.is(Items.MELON_SEEDS)
                || stack.is(Items.PUMPKIN_SEEDS)
                || stack.is(Items.BEETROOT_SEEDS);
        }
        if (mob instanceof Spider) {
            return stack.is(Items.ROTTEN_FLESH)
                || stack.is(Items.STRING)
                || stack.is(Items.MUTTON)
                || stack.is(Items.BEEF)
                || stack.is(Items.PORKCHOP)
                || stack.is(Items.CHICKEN)
                || stack.is(Items.RABBIT);
        }
        if (mob instanceof Hoglin) {
            return stack.is(Items.CRIMSON_FUNGUS)
                || stack.is(Items.CRIMSON_ROOTS)
                || stack.is(Items.NETHER_WART)
                || stack.is(Items.APPLE)
                || stack.is(Items.CARROT)
                || stack.is(Items.GOLDEN_CARROT);
        }
        return false;
    }

    public static boolean interactJockeyMount(Mob mob, Player player, InteractionHand hand) {
        // Handles one right-click by a player; the branches are taming feed, healing feed,
        // saddling and boarding, in that order, and the first that matches returns true.
        // Non-jockey, dead and baby mobs return false straight away.
        if (!isJockeyMount(mob) || !mob.isAlive() || mob.isBaby()) return false;
        ItemStack stack = player.getItemInHand(hand);
        if (!isTamedJockeyMount(mob) && isTamingItem(mob, stack)) {
            // Item use and the taming roll happen only on the server; the client still reaches the
            // return true below.
            if (!mob.level().isClientSide()) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                if (mob.level() instanceof ServerLevel sl) {
                    // One chance in three per item; a failed try still uses up the food and shows
                    // smoke.
                    if (mob.getRandom().nextInt(3) == 0) {
                        tameJockeyMount(mob, player);
                        sl.sendParticles(ParticleTypes.HEART, mob.getX(), mob.getY() + mob.getBbHeight() * 0.7, mob.getZ(),
                            7, 0.35, 0.35, 0.35, 0.02);
                        sl.playSound(null, mob.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                            SoundSource.NEUTRAL, 0.6F, 1.2F);
                    } else {
                        sl.sendParticles(ParticleTypes.SMOKE, mob.getX(), mob.getY() + mob.getBbHeight() * 0.7, mob.getZ(),
                            5, 0.25, 0.25, 0.25, 0.02);
                    }
                }
            }
            return true;
        }
        // Feeding an already tamed mount heals 4 health, but only when it is hurt; at full health
        // nothing is used, yet true is still returned.
        if (isTamedJockeyMount(mob) && isTamingItem(mob, stack)) {
            if (!mob.level().isClientSide() && mob.getHealth() < mob.getMaxHealth()) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                mob.heal(4.0F);
                if (mob.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.HEART, mob.getX(), mob.getY() + mob.getBbHeight() * 0.7, mob.getZ(),
                        4, 0.25, 0.25, 0.25, 0.02);
                }
            }
            return true;
        }
        // Spiders and hoglins must be tamed before a saddle is accepted, while a chicken can be
        // saddled directly and is tamed with this player as owner at the same moment.
        if (stack.is(Items.SADDLE) && !saddled(mob)) {
            if (!(mob instanceof Chicken) && !isTamedJockeyMount(mob)) {
                if (mob.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.SMOKE, mob.getX(), mob.getY() + mob.getBbHeight() * 0.7, mob.getZ(),
                        4, 0.2, 0.2, 0.2, 0.02);
                }
                // A refusal shows smoke and returns true without placing or spending the saddle.
                return true;
            }
            if (!mob.level().isClientSide()) {
                tameJockeyMount(mob, player);
                // Creative players keep their saddle and a new one is placed; otherwise one item
                // is split off the held stack.
                ItemStack saddleStack = player.getAbilities().instabuild
                    ? new ItemStack(Items.SADDLE)
                    : stack.split(1);
                mob.setItemSlot(EquipmentSlot.SADDLE, saddleStack);
                // A drop chance of 1.0 makes the saddle drop with the mob's equipment; the saddled
                // tag is added as well, so saddled() passes from either source.
                mob.setDropChance(EquipmentSlot.SADDLE, 1.0F);
                mob.addTag(SADDLED_TAG);
                mob.level().playSound(null, mob.blockPosition(), SoundEvents.HORSE_SADDLE.value(),
                    SoundSource.NEUTRAL, 0.5F, 1.0F);
                if (mob.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.HAPPY_VILLAGER, mob.getX(), mob.getY() + mob.getBbHeight() * 0.7, mob.getZ(),
                        6, 0.3, 0.3, 0.3, 0.02);
                }
            }
            return true;
        }
        // A bare-handed, non-sneaking click on a saddled mount with a free seat boards the player;
        // the mount's target is cleared first so it stops fighting.
        if (saddled(mob) && !player.isShiftKeyDown() && stack.isEmpty() && mob.getPassengers().size() < 2) {
            if (!mob.level().isClientSide()) {
                mob.setTarget(null);
                player.startRiding(mob, false, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Tags the mob as tamed, replaces its owner tag when an owner is given (a null owner leaves
     * ownership as it was), clears its own aggression, then makes every MCA villager within 24
     * blocks drop this mob as a target or guard enemy.
     */
    public static void tameJockeyMount(Mob mob, @Nullable Entity owner) {
        mob.addTag(TAMED_TAG);
        if (owner != null) {
            // Iterates a copy, since removeTag edits the tag set being walked.
            for (String existing : List.copyOf(mob.entityTags())) {
                if (existing.startsWith(OWNER_PREFIX)) mob.removeTag(existing);
            }
            mob.addTag(OWNER_PREFIX + owner.getUUID());
        }
        mob.setTarget(null);
        mob.setLastHurtByMob(null);
        mob.setAggressive(false);
        if (mob.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
            mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
        if (mob.getBrain().hasMemoryValue(MemoryModuleType.ANGRY_AT)) {
            mob.getBrain().eraseMemory(MemoryModuleType.ANGRY_AT);
        }

        if (mob.level() instanceof ServerLevel sl) {
            for (VillagerEntityMCA nearby : sl.getEntitiesOfClass(VillagerEntityMCA.class,
                    mob.getBoundingBox().inflate(24.0))) {
                if (nearby.getTarget() == mob) nearby.setTarget(null);
                if (nearby.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET)
                        .filter(t -> t == mob).isPresent()) {
                    nearby.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
                }
                if (nearby.getBrain().getMemoryInternal(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY)
                        .filter(t -> t == mob).isPresent()) {
                    nearby.getBrain().eraseMemory(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY);
                }
            }
        }
        // Keeps a tamed hoglin from zombifying, and persistence stops it from despawning.
        if (mob instanceof Hoglin hoglin) hoglin.setImmuneToZombification(true);
        mob.setPersistenceRequired();
    }

    public static boolean hasVillager(Entity mount) {
        return mount.getPassengers().stream().anyMatch(VillagerEntityMCA.class::isInstance);
    }

    /**
     * A second seat on a saddled mount can go only to a villager or player, and only when a
     * villager is the passenger or already aboard, or when the mount is a jockey mount.
     */
    public static boolean sharesSeat(Entity mount, Entity passenger) {
        return saddled(mount)
            && (passenger instanceof VillagerEntityMCA || hasVillager(mount) || isJockeyMount(mount))
            && (passenger instanceof VillagerEntityMCA || passenger instanceof Player);
    }

    /** Maps the player's strafe/forward input for jockey mounts; strafing is halved and backing up slowed. */
    public static Vec3 getJockeyRiddenInput(Player player) {
        float strafe = player.xxa * 0.5F;
        float forward = player.zza;
        // Zero or backward input is cut to a quarter, so zza -1.0 becomes -0.25.
        if (forward <= 0.0F) {
            forward *= 0.25F;
        }
        return new Vec3(strafe, 0.0, forward);
    }

    /**
     * Chickens, and any other mob passed in, fall through to the 0.24 default.
     */
    public static float getJockeyRiddenSpeed(Mob mount) {
        if (mount instanceof Spider) {
            return 0.32F;
        }
        if (mount instanceof Hoglin) {
            return 0.34F;
        }
        return 0.24F;
    }

    /**
     * Faces the mount along the player's yaw with half the player's pitch; yRotO is set to the new
     * yaw so this tick shows no turn, and the body and head snap to match.
     */
    public static void tickJockeyRidden(Mob mount, Player player) {
        mount.setYRot(player.getYRot());
        mount.yRotO = mount.getYRot();
        mount.setXRot(player.getXRot() * 0.5F);
        mount.yBodyRot = mount.getYRot();
        mount.yHeadRot = mount.yBodyRot;
    }

    public static void tickRiddenEffects(Mob mount) {
        // Runs only while a saddled mount carries someone; aligning to a player applies only to
        // jockey mounts, and the effects below apply whoever rides.
        if (!saddled(mount) || !mount.isVehicle()) return;
        LivingEntity controller = mount.getControllingPassenger();

        if (controller instanceof Player player && isJockeyMount(mount)) {
            tickJockeyRidden(mount, player);
        }

        if (mount instanceof Spider spider && spider.horizontalCollision) {
            Vec3 delta = spider.getDeltaMovement();
            // Climb walls while ridden.
            spider.setDeltaMovement(delta.x, Math.max(delta.y, 0.22), delta.z);
            // Fall distance for the spider and its riders is reset while it touches a wall, so the
            // height it climbs is not counted as a fall.
            spider.fallDistance = 0.0;
            for (Entity passenger : spider.getPassengers()) passenger.fallDistance = 0.0;
        }
        if (mount instanceof Chicken chicken) {
            // Ridden chickens glide down and spare their passengers fall damage.
            chicken.fallDistance = 0.0;
            for (Entity passenger : chicken.getPassengers()) passenger.fallDistance = 0.0;
            Vec3 delta = chicken.getDeltaMovement();
            // Downward speed is cut to 60% each tick and capped at 0.18: -0.5 becomes -0.3, which
            // then clamps to -0.18.
            if (!chicken.onGround() && delta.y < 0.0) {
                chicken.setDeltaMovement(delta.x, Math.max(delta.y * 0.6, -0.18), delta.z);
            }
        }
        if (mount instanceof Hoglin hoglin && hoglin.level() instanceof ServerLevel serverWorld) {
            for (Entity passenger : hoglin.getPassengers()) {
                if (passenger instanceof LivingEntity rider) {
                    // Gives 60 ticks of ambient, hidden fire resistance, renewed every tick while
                    // riding.
                    rider.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 60, 0, true, false));
                }
            }
            // Charge damage applies only above about 0.12 blocks per tick of horizontal speed
            // (0.015 squared); hostile mobs within 0.6 of its box take 6 damage and are shoved
            // away, sparing tamed mounts and its own passengers.
            if (hoglin.getDeltaMovement().horizontalDistanceSqr() > 0.015) {
                for (LivingEntity target : serverWorld.getEntitiesOfClass(LivingEntity.class,
                        hoglin.getBoundingBox().inflate(0.6),
                        e -> e != hoglin && e instanceof Enemy && e.isAlive()
                            && !isTamedJockeyMount(e) && !hoglin.hasPassenger(e))) {
                    target.hurtServer(serverWorld, hoglin.damageSources().mobAttack(hoglin), 6.0F);
                    double dx = target.getX() - hoglin.getX();
                    double dz = target.getZ() - hoglin.getZ();
                    // Distance is floored at 0.01 so a target at the same x and z does not divide
                    // by zero; the push is 0.9 along the unit direction plus 0.35 upward.
                    double dist = Math.max(0.01, Math.hypot(dx, dz));
                    target.push((dx / dist) * 0.9, 0.35, (dz / dist) * 0.9);
                }
            }
        }
    }

    /**
     * Per-tick hook: tamed spiders and hoglins first shed friendly targets and strike while
     * ridden, then on the server a saddled mount controlled by an MCA villager is moved toward
     * that villager's walk target.
     */
    public static void tick(Mob mount) {
        // Tamed spiders and hoglins drop hostility toward players, villagers, golems, tamed mounts and their riders.
        if ((mount instanceof Spider || mount instanceof Hoglin) && isTamedJockeyMount(mount)) {
            if (mount instanceof Hoglin hoglin) {
                hoglin.setImmuneToZombification(true);
                // Tamed hoglins now and then dig up a small nether item.
                if (!mount.level().isClientSide() && mount.tickCount % 600 == 0 && mount.getRandom().nextInt(3) == 0) {
                    ItemStack truffle = switch (mount.getRandom().nextInt(4)) {
                        case 0 -> new ItemStack(Items.CRIMSON_FUNGUS);
                        case 1 -> new ItemStack(Items.WARPED_FUNGUS);
                        case 2 -> new ItemStack(Items.GLOWSTONE_DUST);
                        default -> new ItemStack(Items.GOLD_NUGGET);
                    };
                    if (mount.level() instanceof ServerLevel sl) mount.spawnAtLocation(sl, truffle);
                }
            }
            Optional<LivingEntity> attackMemory = mount.getBrain()
                .getMemoryInternal(MemoryModuleType.ATTACK_TARGET);
            // The memory is treated as absent whether the lookup gives null or an empty Optional.
            LivingEntity brainTarget = attackMemory == null ? null : attackMemory.orElse(null);
            // Passing null to isTamedJockeyMount is harmless, because instanceof is false for
            // null.
            if (brainTarget instanceof Player
                || brainTarget instanceof VillagerEntityMCA
                || brainTarget instanceof Villager
                || brainTarget instanceof IronGolem
                || isTamedJockeyMount(brainTarget)
                || (brainTarget != null && mount.hasPassenger(brainTarget))) {
                if (mount.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
                    mount.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
                }
                if (mount.getBrain().hasMemoryValue(MemoryModuleType.ANGRY_AT)) {
                    mount.getBrain().eraseMemory(MemoryModuleType.ANGRY_AT);
                }
            }
            // The same friendly set as above, checked against the mob's direct target instead of
            // its brain memory.
            if (mount.getTarget() instanceof Player
                || mount.getTarget() instanceof VillagerEntityMCA
                || mount.getTarget() instanceof Villager
                || mount.getTarget() instanceof IronGolem
                || isTamedJockeyMount(mount.getTarget())
                || (mount.getTarget() != null && mount.hasPassenger(mount.getTarget()))) {
                mount.setTarget(null);
                mount.setLastHurtByMob(null);
                mount.setAggressive(false);
            }

            // While ridden, a dead target or one more than 20 blocks away (400 squared) is
            // dropped; within 4 blocks (16 squared) it is struck once every 15 ticks.
            if (mount.level() instanceof ServerLevel sl && mount.isVehicle() && mount.getTarget() != null) {
                LivingEntity mountTarget = mount.getTarget();
                if (!mountTarget.isAlive() || mount.distanceToSqr(mountTarget) > 400.0) {
                    mount.setTarget(null);
                } else if (mount.tickCount % 15 == 0 && mount.distanceToSqr(mountTarget) <= 16.0) {
                    performMountStrike(sl, mount, mountTarget);
                }
            }
        }

        if (mount.level().isClientSide() || !saddled(mount)
                || !(mount.getControllingPassenger() instanceof VillagerEntityMCA rider)) {
            return;
        }
        // A rider set to stay freezes the mount: navigation stops, and speed, strafe and forward
        // input are zeroed.
        if (rider.getVillagerBrain().getMoveState() == MoveState.STAY) {
            mount.getNavigation().stop();
            mount.setSpeed(0.0F);
            mount.setXxa(0.0F);
            mount.setZza(0.0F);
            return;
        }
        Optional<WalkTarget> destination = rider.getBrain().getMemoryInternal(MemoryModuleType.WALK_TARGET);
        if (destination.isEmpty()) {
            return;
        }
        BlockPos target = destination.get().getTarget().currentBlockPosition();
        // Arrival uses squared block distance against the walk target's close-enough distance
        // squared, never below 1; a close-enough distance of 3 stops the mount at 9 or less.
        if (mount.blockPosition().distSqr(target)
                <= Math.max(1, destination.get().getCloseEnoughDist() * destination.get().getCloseEnoughDist())) {
            mount.getNavigation().stop();
            return;
        }
        // The path is recomputed only every 10 ticks unless the current path is finished, which
        // limits pathfinding calls.
        if (mount.tickCount % 10 != 0 && !mount.getNavigation().isDone()) {
            return;
        }
        if (mount instanceof Camel camel && camel.isCamelSitting()) {
            camel.standUp();
        }
        float speed = destination.get().getSpeedModifier();
        if (mount instanceof Horse || mount instanceof Spider || mount instanceof Chicken || mount instanceof Hoglin) {
            // These mounts move at no less than 1.15: a walk target asking for 0.8 becomes 1.15,
            // and higher values pass through.
            speed = Math.max(1.15F, speed);
        }
        // Aims at the horizontal centre of the target block.
        mount.getNavigation().moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, speed);
    }

    /** Saddled hoglins and spiders join in when their rider attacks. */
    public static void onRiderAttacked(ServerLevel level, LivingEntity rider, LivingEntity victim) {
        // Ignores self-hits, dead victims and tamed mounts as victims; only a saddled spider or
        // hoglin that the rider sits on joins in, and never against itself.
        if (rider == victim || !victim.isAlive() || isTamedJockeyMount(victim)) return;
        if (!(rider.getVehicle() instanceof Mob mount) || !saddled(mount)) return;
        if (!(mount instanceof Hoglin) && !(mount instanceof Spider)) return;
        if (victim == mount) return;
        // A player's mount stays out of attacks on peaceful, non-raider villagers.
        if (rider instanceof Player
                && (victim instanceof VillagerEntityMCA || victim instanceof Villager)
                && (!(victim instanceof VillagerEntityMCA person) || !person.isHostile())
                && !(victim instanceof VillagerEntityMCA p && ProfessionsMCA.isRaider(p.getProfession()))) {
            return;
        }
        // Hoglins also get the brain ATTACK_TARGET memory; spiders get only the mob target.
        mount.setTarget(victim);
        if (mount instanceof Hoglin) {
            mount.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, victim);
        }

        // Strikes at once within 4.5 blocks (20.25 squared); a farther victim is left to tick,
        // which strikes only within 4 blocks while the mount is ridden.
        if (mount.distanceToSqr(victim) <= 20.25) performMountStrike(level, mount, victim);
    }

    /**
     * Hoglins broadcast entity event 4 and hit for 8, spiders hit for 3; knockback and sound
     * follow only if hurtServer reports that the damage landed.
     */
    private static void performMountStrike(ServerLevel level, Mob mount, LivingEntity victim) {
        boolean isHoglin = mount instanceof Hoglin;
        float damage = isHoglin ? 8.0F : 3.0F;
        if (isHoglin) level.broadcastEntityEvent(mount, (byte) 4);
        if (victim.hurtServer(level, mount.damageSources().mobAttack(mount), damage)) {
            if (isHoglin) {
                double dx = victim.getX() - mount.getX();
                double dz = victim.getZ() - mount.getZ();
                // Hoglin knockback is 0.65 along the horizontal direction plus 0.4 upward, with
                // the same 0.01 distance floor.
                double dist = Math.max(0.01, Math.hypot(dx, dz));
                victim.push((dx / dist) * 0.65, 0.4, (dz / dist) * 0.65);
                level.playSound(null, mount.blockPosition(), SoundEvents.HOGLIN_ATTACK,
                    SoundSource.NEUTRAL, 0.9F, 1.0F);
            } else {
                level.playSound(null, mount.blockPosition(), SoundEvents.SPIDER_AMBIENT,
                    SoundSource.NEUTRAL, 0.8F, 1.15F);
            }
        }
    }

    public static boolean tryAutoJockeyMount(VillagerEntityMCA person, ServerLevel level) {
        // Uses whatever HorseHelp.threat returns as the enemy.
        return tryAutoJockeyMount(person, level, HorseHelp.threat(person));
    }

    public static boolean tryAutoJockeyMount(VillagerEntityMCA person, ServerLevel level, @Nullable LivingEntity enemy) {
        // Returns true when the villager mounted at once or was sent walking to a mount, and false
        // otherwise; passengers, the dead, sleepers, AI-less and kidnapped villagers never try.
        if (person.isPassenger() || !person.isAlive() || person.isSleeping()
                || person.isNoAi() || person.isKidnapped()) {
            return false;
        }
        // Small riders consider only alive, adult, unridden, unleashed, saddled chickens within 10
        // blocks, nearest first; within 2 blocks (4 squared) they mount, otherwise they walk there
        // at speed 0.8.
        if (isSmallRider(person)) {
            Chicken chicken = level.getEntitiesOfClass(Chicken.class,
                    person.getBoundingBox().inflate(10.0),
                    c -> c.isAlive() && !c.isBaby() && !c.isVehicle()
                        && !c.isLeashed() && saddled(c))
                .stream()
                .min(Comparator.comparingDouble(person::distanceToSqr))
                .orElse(null);
            if (chicken == null) return false;
            if (person.distanceToSqr(chicken) <= 4.0) {
                person.startRiding(chicken, false, true);
            } else {
                person.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(new EntityTracker(chicken, false), 0.8F, 1));
            }
            return true;
        }

        // Against a fast threat, a free saddled horse nearby is preferred over spiders and hoglins.
        if (HorseHelp.tooFast(person, enemy)) {
            boolean horseNearby = !level.getEntitiesOfClass(Horse.class,
                person.getBoundingBox().inflate(16.0),
                h -> h.isAlive() && !h.isBaby() && !h.isVehicle()
                    && !h.isLeashed() && saddled(h))
                .isEmpty();
            // Returning false here only declines spiders and hoglins; this method never mounts or
            // walks to the horse.
            if (horseNearby) return false;
        }

        // Larger riders rank free adult saddled spiders and hoglins within 12 blocks by fitness
        // score, then mount or walk the same way as with chickens.
        Mob best = level.getEntitiesOfClass(Mob.class,
                person.getBoundingBox().inflate(12.0),
                m -> (m instanceof Spider || m instanceof Hoglin)
                    && m.isAlive() && !m.isBaby() && !m.isVehicle()
                    && !m.isLeashed() && saddled(m))
            .stream()
            .min(Comparator.comparingDouble(m -> mountFitnessScore(person, m, enemy)))
            .orElse(null);
        if (best == null) return false;
        if (person.distanceToSqr(best) <= 4.0) {
            person.startRiding(best, false, true);
        } else {
            person.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                new WalkTarget(new EntityTracker(best, false), 0.8F, 1));
        }
        return true;
    }
}
