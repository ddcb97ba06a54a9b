/*
 * Runs combat each tick for villagers with raider professions. tick copies the brain's attack
 * target onto the villager, then sends spellcasters to either an evoker-style routine or a
 * witch-style routine. Each villager's cooldowns and any cast or drink in progress live in a State
 * held in a weak-keyed map, and clear removes that entry explicitly. Evoker casts take two ticks
 * of work: one tick prepares the spell and sets castAt, and a later tick at or after castAt fires
 * fangs or vexes. Witches finish a drink first, then may start a defensive drink, then heal raid
 * allies, then throw potions at their target. All timings are in level game ticks.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.EquipmentSet;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.util.McaRegistryCompat;
import com.google.common.collect.MapMaker;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RaiderCombat {
    /**
     * Guava weak keys let a villager's State be collected along with the villager, and the keys
     * are compared by identity.
     */
    private static final Map<VillagerEntityMCA, State> STATES = new MapMaker().weakKeys().makeMap();

    private RaiderCombat() {
    }
    /**
     * The next tick builds a fresh State with all cooldowns at zero, so a caster may start
     * preparing a spell right away.
     */
    public static void clear(VillagerEntityMCA person) {
        STATES.remove(person);
        person.setCastingSpell(false);
        person.setTarget(null);
    }

    /**
     * Any profession other than pillager or vindicator gets SPELLCASTER, including professions
     * that are not raiders.
     */
    public static EquipmentSet equipment(VillagerProfession profession) {
        if (profession == ProfessionsMCA.PILLAGER) return EquipmentSet.PILLAGER;
        if (profession == ProfessionsMCA.VINDICATOR) return EquipmentSet.VINDICATOR;
        return EquipmentSet.SPELLCASTER;
    }

    public static void tick(VillagerEntityMCA person) {
        // Skipped villagers keep whatever target they already had.
        if (!ProfessionsMCA.isRaider(person.getProfession()) || person.isPeacefulRaider() || person.isNoAi()) {
            return;
        }
        LivingEntity target = person.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET).orElse(null);
        // A dead target or one in another level is ignored for this tick, but the brain memory
        // itself is left in place.
        if (target != null && (!target.isAlive() || target.level() != person.level())) {
            target = null;
        }
        person.setTarget(target);
        if (!ProfessionsMCA.isSpellcaster(person.getProfession())) {
            return;
        }

        // Reset the spell state when the profession changed since the last tick
        State state = STATES.computeIfAbsent(person, ignored -> new State(person.getProfession()));
        // A new State drops cooldowns, a pending spell or a drink left from the old profession, so
        // timers from a witch do not carry over to an evoker.
        if (state.profession != person.getProfession()) {
            state = new State(person.getProfession());
            STATES.put(person, state);
        }
        ServerLevel world = (ServerLevel)person.level();
        long now = world.getGameTime();
        if (person.getProfession() == ProfessionsMCA.WITCH) {
            tickWitch(world, person, target, state, now);
        } else {
            tickEvoker(world, person, target, state, now);
        }
    }

    /**
     * Losing the target cancels a prepared spell without firing it.
     */
    private static void tickEvoker(ServerLevel world, VillagerEntityMCA caster, LivingEntity target, State state, long now) {
        if (target == null) {
            state.spell = Spell.NONE;
            caster.setCastingSpell(false);
            return;
        }
        caster.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
        // While a spell winds up, the caster stands still and emits enchant particles on every
        // fourth tick.
        if (state.spell != Spell.NONE) {
            stopWalking(caster);
            if (now % 4 == 0L) {
                world.sendParticles(ParticleTypes.ENCHANT, caster.getX(), caster.getEyeY(),
                        caster.getZ(), 4, 0.4D, 0.3D, 0.4D, 0.05D);
            }
            // castAt is 20 ticks after preparation, so a spell prepared at tick 1000 fires at tick
            // 1020 or later.
            if (now >= state.castAt) {
                if (state.spell == Spell.SUMMON) summonVexes(world, caster, target);
                else castFangs(world, caster, target);
                sound(caster, SoundEvents.EVOKER_CAST_SPELL);
                state.spell = Spell.NONE;
                caster.setCastingSpell(false);
            }
            return;
        }

        positionCaster(caster, target, 12, now);
        // The caster approaches to within 12 blocks, but may start a cast from up to 24 blocks
        // (576 squared) if it has line of sight.
        if (!caster.hasLineOfSight(target) || caster.distanceToSqr(target) > 24.0D * 24.0D) return;
        int vexes = world.getEntitiesOfClass(Vex.class, caster.getBoundingBox().inflate(16.0D),
                vex -> vex.isAlive() && vex.getOwner() == caster).size();
        // Summoning wins when its cooldown is over and fewer than 6 owned vexes are alive nearby.
        // It does not advance nextAttack, so fangs can be prepared right after. Both cooldowns
        // count from preparation, not from firing.
        if (now >= state.nextSummon && vexes < 6) {
            state.spell = Spell.SUMMON;
            state.nextSummon = now + 340L;
            sound(caster, SoundEvents.EVOKER_PREPARE_SUMMON);
        } else if (now >= state.nextAttack) {
            state.spell = Spell.FANGS;
            state.nextAttack = now + 100L;
            sound(caster, SoundEvents.EVOKER_PREPARE_ATTACK);
        } else {
            return;
        }
        caster.setCastingSpell(true);
        state.castAt = now + 20L;
        stopWalking(caster);
    }

    /**
     * Vexes are counted again at firing time because some may have died during the 20-tick
     * wind-up.
     */
    private static void summonVexes(ServerLevel world, VillagerEntityMCA caster, LivingEntity target) {
        int existing = world.getEntitiesOfClass(Vex.class, caster.getBoundingBox().inflate(16.0D),
                vex -> vex.isAlive() && vex.getOwner() == caster).size();
        // At most three vexes spawn, capped at six in total. For example, 5 existing vexes allow 1
        // more, and 6 or more make the bound zero or negative, so none spawn.
        for (int i = 0; i < Math.min(3, 6 - existing); i++) {
            Entity entity = McaRegistryCompat.entityType("vex").create(world, EntitySpawnReason.MOB_SUMMONED);
            // The instanceof check skips spawning when create returns null or an entity that is
            // not a Vex.
            if (entity instanceof Vex vex) {
                // The offset is -2..2 on x and z, one block above the caster's block.
                BlockPos position = caster.blockPosition().offset(caster.getRandom().nextInt(5) - 2, 1,
                        caster.getRandom().nextInt(5) - 2);
                vex.snapTo(position.getX() + 0.5D, position.getY(), position.getZ() + 0.5D);
                vex.finalizeSpawn(world, world.getCurrentDifficultyAt(position),
                        EntitySpawnReason.MOB_SUMMONED, null);
                vex.setOwner(caster);
                vex.setTarget(target);
                vex.setBoundOrigin(position);
                // The lifetime is 20 × (30..119) ticks, that is 600 to 2380 ticks.
                vex.setLimitedLife(20 * (30 + caster.getRandom().nextInt(90)));
                world.addFreshEntity(vex);
            }
        }
    }

    private static void castFangs(ServerLevel world, VillagerEntityMCA caster, LivingEntity target) {
        double minY = Math.min(caster.getY(), target.getY());
        double maxY = Math.max(caster.getY(), target.getY()) + 1.0D;
        // This is the horizontal angle in radians from the caster toward the target. The fang
        // height search covers from the lower of the two feet to one block above the higher.
        float angle = (float)Math.atan2(target.getZ() - caster.getZ(), target.getX() - caster.getX());
        // Within 3 blocks (9 squared), the caster makes rings around itself: 5 fangs at radius 1.5
        // spaced 72° apart with no delay, then 8 at radius 2.5 spaced 45° apart, rotated by π/2.5,
        // with delay 3.
        if (caster.distanceToSqr(target) < 9.0D) {
            for (int i = 0; i < 5; i++) {
                float direction = angle + (float)i * Mth.PI * 0.4F;
                fang(world, caster, caster.getX() + Math.cos(direction) * 1.5D,
                        caster.getZ() + Math.sin(direction) * 1.5D, minY, maxY, direction, 0);
            }
            for (int i = 0; i < 8; i++) {
                float direction = angle + (float)i * Mth.PI * 0.25F + (Mth.PI / 2.5F);
                fang(world, caster, caster.getX() + Math.cos(direction) * 2.5D,
                        caster.getZ() + Math.sin(direction) * 2.5D, minY, maxY, direction, 3);
            }
        } else {
            // Otherwise fangs form a straight line of 16, stepping 1.25 blocks out to 20 blocks.
            // Delay i makes them appear one tick apart, moving outward.
            for (int i = 0; i < 16; i++) {
                double distance = 1.25D * (i + 1);
                fang(world, caster, caster.getX() + Math.cos(angle) * distance,
                        caster.getZ() + Math.sin(angle) * distance, minY, maxY, angle, i);
            }
        }
    }

    /**
     * Searches from maxY down to floor(minY) - 1 and stops at an unloaded chunk. If no sturdy top
     * face is found, no fang is placed.
     */
    private static void fang(ServerLevel world, VillagerEntityMCA owner, double x, double z,
                             double minY, double maxY, float angle, int delay) {
        // Walk downwards until a sturdy top face is found to place the fangs on
        for (BlockPos pos = BlockPos.containing(x, maxY, z); pos.getY() >= Math.floor(minY) - 1.0D
                && world.hasChunkAt(pos); pos = pos.below()) {
            BlockPos below = pos.below();
            if (!world.getBlockState(below).isFaceSturdy(world, below, Direction.UP)) continue;
            VoxelShape shape = world.getBlockState(pos).getCollisionShape(world, pos);
            // The fang sits on top of any collision shape at pos, so for a bottom slab it spawns
            // 0.5 above the block's y.
            double surface = shape.isEmpty() ? 0.0D : shape.max(Direction.Axis.Y);
            world.addFreshEntity(new EvokerFangs(world, x, pos.getY() + surface, z, angle, delay, owner));
            return;
        }
    }

    /**
     * A drink in progress blocks movement, healing and attacks until it finishes.
     */
    private static void tickWitch(ServerLevel world, VillagerEntityMCA witch, LivingEntity target,
                                  State state, long now) {
        if (state.drinking != null) {
            stopWalking(witch);
            if (now % 4 == 0L) {
                world.sendParticles(ParticleTypes.WITCH, witch.getX(), witch.getEyeY(),
                        witch.getZ(), 3, 0.3D, 0.2D, 0.3D, 0.0D);
            }
            if (now >= state.drinkUntil) {
                // The effect applies only when the 32-tick drink ends, and then the hand is
                // emptied.
                new PotionContents(state.drinking).applyToLivingEntity(witch, 1.0F);
                state.drinking = null;
                witch.setItemInHand(witch.getDominantHand(), ItemStack.EMPTY);
                sound(witch, SoundEvents.WITCH_DRINK);
            }
            return;
        }

        // After the cooldown there is a 15% roll each tick. nextDrink advances only when a potion
        // is chosen, so if none is needed the roll repeats every tick.
        if (now >= state.nextDrink && witch.getRandom().nextFloat() < 0.15F) {
            Holder<Potion> defensive = defensivePotion(witch, target);
            if (defensive != null) {
                state.drinking = defensive;
                state.drinkUntil = now + 32L;
                // The cooldown starts with the drink, so after a 32-tick drink the next drink may
                // start 68 ticks later.
                state.nextDrink = now + 100L;
                witch.setItemInHand(witch.getDominantHand(),
                        PotionContents.createItemStack(Items.POTION, defensive));
                stopWalking(witch);
                return;
            }
        }

        // Healing shares nextAttack with offensive throws, and it also needs its own nextHeal
        // cooldown to have passed.
        if (now >= state.nextAttack) {
            LivingEntity ally = injuredRaidAlly(world, witch);
            if (ally != null && now >= state.nextHeal) {
                // An ally at 4 health or less gets instant healing; others get regeneration.
                throwPotion(world, witch, ally,
                        ally.getHealth() <= 4.0F ? Potions.HEALING : Potions.REGENERATION);
                state.nextAttack = now + 60L;
                state.nextHeal = now + 100L;
                return;
            }
        }

        if (target == null) {
            return;
        }
        positionCaster(witch, target, 10, now);
        // The witch approaches to within 10 blocks and throws only within 10 blocks with line of
        // sight.
        if (now < state.nextAttack || witch.distanceToSqr(target) > 10.0D * 10.0D
                || !witch.hasLineOfSight(target)) {
            return;
        }
        throwPotion(world, witch, target, offensivePotion(witch, target));
        state.nextAttack = now + 60L;
    }

    /**
     * Checks run in priority order. Healing is picked whenever any health is missing, so swiftness
     * is only chosen at full health and beyond 11 blocks from the target.
     */
    private static Holder<Potion> defensivePotion(VillagerEntityMCA witch, LivingEntity target) {
        if (witch.isUnderWater() && !witch.hasEffect(MobEffects.WATER_BREATHING)) return Potions.WATER_BREATHING;
        if (witch.isOnFire() && !witch.hasEffect(MobEffects.FIRE_RESISTANCE)) return Potions.FIRE_RESISTANCE;
        if (witch.getHealth() < witch.getMaxHealth()) return Potions.HEALING;
        if (target != null && witch.distanceToSqr(target) > 11.0D * 11.0D && !witch.hasEffect(MobEffects.SPEED)) return Potions.SWIFTNESS;
        return null;
    }

    /**
     * Slowness is used from 8 blocks out, then poison on targets with 8 or more health, then
     * weakness with a 25% chance within 3 blocks, and harming otherwise. Any potion except harming
     * is skipped if the target already has its effect.
     */
    private static Holder<Potion> offensivePotion(VillagerEntityMCA witch, LivingEntity target) {
        if (witch.distanceToSqr(target) >= 8.0D * 8.0D && !target.hasEffect(MobEffects.SLOWNESS)) return Potions.SLOWNESS;
        if (target.getHealth() >= 8.0F && !target.hasEffect(MobEffects.POISON)) return Potions.POISON;
        if (witch.distanceToSqr(target) <= 3.0D * 3.0D && !target.hasEffect(MobEffects.WEAKNESS)
                && witch.getRandom().nextFloat() < 0.25F) return Potions.WEAKNESS;
        return Potions.HARMING;
    }

    /**
     * Returns null unless the witch belongs to an active raid that is not over. Otherwise it picks
     * the lowest-health, visible, injured, non-regenerating raid member within 10 blocks, leaving
     * out the witch itself and all witches of either kind.
     */
    private static LivingEntity injuredRaidAlly(ServerLevel world, VillagerEntityMCA witch) {
        Optional<Raid> raid = PillagerRaids.getRaid(witch).filter(r -> r.isActive() && !r.isOver());
        if (raid.isEmpty()) return null;
        return world.getEntitiesOfClass(LivingEntity.class, witch.getBoundingBox().inflate(10.0D),
                ally -> ally != witch && ally.isAlive() && ally.getHealth() < ally.getMaxHealth()
                && !ally.hasEffect(MobEffects.REGENERATION) && witch.hasLineOfSight(ally)
                && PillagerRaids.belongsTo(raid.get(), ally) && !(ally instanceof Witch)
                && (!(ally instanceof VillagerEntityMCA person) || person.getProfession() != ProfessionsMCA.WITCH))
                .stream().min(Comparator.comparingDouble(LivingEntity::getHealth)).orElse(null);
    }

    public static void throwPotion(ServerLevel world, VillagerEntityMCA witch,
                                   LivingEntity target, Holder<Potion> potion) {
        witch.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
        ItemStack stack = PotionContents.createItemStack(Items.SPLASH_POTION, potion);
        // The aim leads the target by one tick of its motion.
        double x = target.getX() + target.getDeltaMovement().x - witch.getX();
        double z = target.getZ() + target.getDeltaMovement().z - witch.getZ();
        double distance = Math.sqrt(x * x + z * z);
        // The aim point is 1.1 below the target's eyes, raised by 0.2 per horizontal block to arc
        // the throw. At 10 blocks this adds 2.0.
        double y = target.getEyeY() - 1.1D - witch.getY() + distance * 0.2D;
        Projectile.spawnProjectileUsingShoot(
                ThrownSplashPotion::new, world, stack, witch, x, y, z,
                distance <= 2.0D ? 0.45F : 0.75F, 8.0F);
        witch.swing(witch.getDominantHand(), SwingAnimation.DEFAULT);
        sound(witch, SoundEvents.WITCH_THROW);
    }

    /**
     * The caster looks at the target every tick, but decides whether to walk only on ticks
     * divisible by 20.
     */
    private static void positionCaster(VillagerEntityMCA caster, LivingEntity target,
                                       int range, long now) {
        caster.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
        if (now % 20L != 0L) return;
        if (caster.distanceToSqr(target) > range * range || !caster.hasLineOfSight(target)) {
            caster.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(new EntityTracker(target, false), 0.6F, range - 2));
        } else {
            stopWalking(caster);
        }
    }

    /**
     * Both steps are needed: erasing only the memory would leave the current path running.
     */
    private static void stopWalking(VillagerEntityMCA caster) {
        caster.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        caster.getNavigation().stop();
    }

    private static void sound(VillagerEntityMCA caster, SoundEvent sound) {
        caster.playSound(sound, 1.0F, 1.0F);
    }

    /**
     * Timestamps are in game ticks and start at zero, so every cooldown is ready on the first
     * tick. A non-null drinking means the witch is mid-drink.
     */
    private static final class State {
        final VillagerProfession profession;
        long nextAttack;
        long nextSummon;
        long castAt;
        long nextDrink;
        long nextHeal;
        long drinkUntil;
        Spell spell = Spell.NONE;
        Holder<Potion> drinking;

        State(VillagerProfession profession) {
            this.profession = profession;
        }
    }

    /**
     * NONE means no spell is being prepared.
     */
    private enum Spell {
        NONE,
        FANGS,
        SUMMON
    }
}
