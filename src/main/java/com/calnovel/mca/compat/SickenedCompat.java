/*
 * Tracks a sickness that turns persons into sickened shells and lets those shells return to
 * normal, acting only while the mod with id MOD is loaded. Villager-like entities keep the state
 * in tracked values, and other mobs such as vanilla zombies keep it in entity tags that end in a
 * number. onHurt seeds progress at 0.001 after exposure, tick raises it every 20 ticks and
 * converts the mob when it reaches 1, and onDeath picks a conversion instead of a death. transfer
 * and afterZombieCure carry the state across conversions, while cureGift and clear remove it. If
 * the mod is missing, tick and transfer strip any leftover state.
 */
package com.calnovel.mca.compat;

import com.calnovel.mca.Config;
import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.InfectionRules;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ZombieVillagerEntityMCA;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.SoundsMCA;
import com.calnovel.mca.util.McaRegistryCompat;

import java.util.HashSet;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.cubemob.AbstractCubeMob;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SickenedCompat {
    public static final String MOD = "sickened_mobs";
    /**
     * Marks full sickness; a mob with this tag counts as a converted shell, unlike one that only
     * has progress.
     */
    public static final String TAG = "sickened_mob";
    /**
     * Tag prefix for a pending cure; clear removes every tag with it and, if it found one, also
     * removes Strength.
     */
    public static final String CURE = "sickened_cure:";
    /**
     * Prefix for a progress value stored as a tag on mobs that have no tracked values, for example
     * "mca_sickness:0.35".
     */
    private static final String PROGRESS_TAG = "mca_sickness:";
    /**
     * Prefix for the reverse (back-to-zombie) progress on mobs that have no tracked values.
     */
    private static final String ZOMBIE_TAG = "mca_sickness_zombie:";
    private static final Identifier STEW = Identifier.fromNamespaceAndPath(MOD, "golden_apple_stew");

    private SickenedCompat() {}

    public static boolean enabled() { return MCA.platformHelper.isModLoaded(MOD); }

    /**
     * Clamps to [0, 1] and maps NaN or infinity to 0, so 1.7 becomes 1 and -0.2 becomes 0.
     */
    public static float sanitize(float progress) {
        return Float.isFinite(progress) ? Math.max(0.0F, Math.min(1.0F, progress)) : 0.0F;
    }

    public static float progress(VillagerLike<?> person) {
        return enabled() ? person.getTrackedValue(VillagerLike.SICKNESS_PROGRESS) : 0.0F;
    }

    /**
     * Either source counts: progress can be 0 while the SICKENED flag is still set after a partial
     * conversion.
     */
    public static boolean sick(VillagerLike<?> person) {
        return enabled() && (progress(person) > 0.0F || person.getTrackedValue(VillagerLike.SICKENED));
    }
    /**
     * Makes sure the entity has an id, then leaves exactly one "sickened_id:" tag that matches it.
     * The tag set is copied before removal so the loop does not change the set it is walking.
     */
    public static String ensureSickenedId(VillagerLike<?> person) {
        String id = person.getTrackedValue(VillagerLike.SICKENED_ID);
        if (id == null || id.isBlank()) {
            id = UUID.randomUUID().toString();
            person.setTrackedValue(VillagerLike.SICKENED_ID, id);
        }
        for (String tag : new HashSet<>(person.asEntity().entityTags())) {
            if (tag.startsWith("sickened_id:")) {
                person.asEntity().removeTag(tag);
            }
        }
        person.asEntity().addTag("sickened_id:" + id);
        return id;
    }

    public static void playCoughSound(LivingEntity entity) {
        SoundEvent snd = (entity instanceof VillagerLike<?> person && person.getGenetics().getGender() == Gender.MALE) ?
            SoundsMCA.VILLAGER_MALE_COUGH : SoundsMCA.VILLAGER_FEMALE_COUGH;
        entity.playSound(snd, 1.0F, 1.0F);
    }

    /**
     * With the mod absent every value becomes 0, so this call then acts only as a reset.
     */
    public static void setProgress(VillagerLike<?> person, float progress) {
        float value = enabled() ? sanitize(progress) : 0.0F;
        person.setTrackedValue(VillagerLike.SICKNESS_PROGRESS, value);
        person.setTrackedValue(VillagerLike.SICKENED, value > 0.0F);
        // Zero removes all sickness markers: the full tag, the stored id and every id tag.
        if (value == 0.0F) {
            person.asEntity().removeTag(TAG);
            person.setTrackedValue(VillagerLike.SICKENED_ID, "");
            for (String tag : new HashSet<>(person.asEntity().entityTags())) {
                if (tag.startsWith("sickened_id:")) {
                    person.asEntity().removeTag(tag);
                }
            }
        } else {
            ensureSickenedId(person);
            // Only full sickness carries the sickened tag.
            if (value >= 1.0F) {
                person.asEntity().addTag(TAG);
            } else {
                person.asEntity().removeTag(TAG);
            }
        }
    }

    /**
     * Reads tracked progress without clamping; for plain mobs the first tag that parses wins, and
     * malformed tags are skipped so a later valid tag can still be read.
     */
    private static float zombieProgress(Mob mob) {
        if (mob instanceof VillagerLike<?> person) {
            return person.getTrackedValue(VillagerLike.SICKNESS_PROGRESS);
        }
        for (String tag : mob.entityTags()) {
            if (tag.startsWith(PROGRESS_TAG)) {
                try {
                    return sanitize(Float.parseFloat(tag.substring(PROGRESS_TAG.length())));
                } catch (NumberFormatException ignored) {
                    // Ignore malformed tags.
                }
            }
        }
        return 0.0F;
    }

    /**
     * For villager-like mobs a value of 0 does not clear SICKENED, so clear resets that flag on
     * its own. For plain mobs the old tags are removed first so at most one progress tag remains.
     */
    private static void zombieProgress(Mob mob, float value) {
        if (mob instanceof VillagerLike<?> person) {
            person.setTrackedValue(VillagerLike.SICKNESS_PROGRESS, sanitize(value));
            if (value > 0.0F) {
                person.setTrackedValue(VillagerLike.SICKENED, true);
                ensureSickenedId(person);
            }
            return;
        }
        for (String tag : new HashSet<>(mob.entityTags())) {
            if (tag.startsWith(PROGRESS_TAG)) {
                mob.removeTag(tag);
            }
        }
        if (value > 0.0F) {
            mob.addTag(PROGRESS_TAG + sanitize(value));
        }
    }

    /**
     * Does nothing without the mod, which keeps a disabled install from making new sickened mobs.
     */
    public static void mark(Mob mob) {
        if (!enabled()) return;
        mob.addTag(TAG);
        // Sickened mobs never despawn.
        mob.setPersistenceRequired();
        zombieProgress(mob, 1.0F);
        if (mob instanceof VillagerLike<?> person) {
            person.setTrackedValue(VillagerLike.SICKENED, true);
            ensureSickenedId(person);
        }
    }

    /**
     * Progress back toward an ordinary zombie, stored and parsed the same way as zombieProgress.
     */
    private static float zombieOverride(Mob mob) {
        if (mob instanceof VillagerLike<?> person) return person.getTrackedValue(VillagerLike.SICKNESS_ZOMBIE_PROGRESS);
        for (String tag : mob.entityTags()) {
            if (tag.startsWith(ZOMBIE_TAG)) {
                try { return sanitize(Float.parseFloat(tag.substring(ZOMBIE_TAG.length()))); } catch (NumberFormatException ignored) {}
            }
        }
        return 0.0F;
    }

    private static void zombieOverride(Mob mob, float value) {
        if (mob instanceof VillagerLike<?> person) { person.setTrackedValue(VillagerLike.SICKNESS_ZOMBIE_PROGRESS, sanitize(value)); return; }
        for (String tag : new HashSet<>(mob.entityTags())) if (tag.startsWith(ZOMBIE_TAG)) mob.removeTag(tag);
        if (value > 0.0F) mob.addTag(ZOMBIE_TAG + sanitize(value));
    }

    /**
     * Works whether or not the mod is loaded, which tick relies on when it strips old state. The
     * cure check runs before the cure tags are removed, because after removal it could not detect
     * them.
     */
    public static void clear(Mob mob) {
        zombieOverride(mob, 0.0F);
        mob.removeTag(TAG);
        zombieProgress(mob, 0.0F);
        if (mob instanceof VillagerLike<?> person) {
            person.setTrackedValue(VillagerLike.SICKENED, false);
            person.setTrackedValue(VillagerLike.SICKENED_ID, "");
        }
        for (String tag : new HashSet<>(mob.entityTags())) {
            if (tag.startsWith("sickened_id:")) {
                mob.removeTag(tag);
            }
        }
        boolean curing = mob.entityTags().stream().anyMatch(t -> t.startsWith(CURE));
        for (String tag : new HashSet<>(mob.entityTags())) if (tag.startsWith(CURE)) mob.removeTag(tag);
        if (curing) mob.removeEffect(MobEffects.STRENGTH);
    }

    /**
     * Zombies and skeletons are named directly as well as through the undead type tag.
     */
    private static boolean undead(Entity attacker) {
        return attacker != null && (attacker instanceof Zombie || attacker instanceof AbstractSkeleton || attacker.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD));
    }

    /**
     * Sickened attackers are excluded so they take the infection path in onDeath rather than the
     * zombie path.
     */
    private static boolean normalCombatAttacker(Entity attacker) {
        if (!(attacker instanceof Mob mob) || sickenedAttacker(attacker)) return false;
        if (mob.getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE) && mob.getAttributeValue(Attributes.ATTACK_DAMAGE) > 0.0D) return true;
        // These types can kill without an attack damage value above 0, so they are listed by
        // class.
        return mob instanceof AbstractSkeleton || mob instanceof Creeper || mob instanceof AbstractCubeMob || mob instanceof Ghast || mob instanceof Llama || mob instanceof EnderDragon;
    }

    private static boolean witherExposure(DamageSource source, LivingEntity victim) {
        Entity attacker = source.getEntity();
        return source.is(DamageTypes.WITHER) || source.is(DamageTypes.WITHER_SKULL) || source.getDirectEntity() instanceof WitherSkull || victim.hasEffect(MobEffects.WITHER) || attacker instanceof WitherSkeleton || attacker instanceof WitherBoss;
    }

    /**
     * Also matches any entity type whose registry path starts with "sickened_", whatever namespace
     * it comes from.
     */
    private static boolean sickenedAttacker(Entity attacker) {
        if (attacker == null) return false;
        return attacker instanceof WitherSkeleton || attacker.entityTags().contains(TAG) || BuiltInRegistries.ENTITY_TYPE.getKey(attacker.getType()).getPath().startsWith("sickened_");
    }

    /**
     * Returns true when the victim was turned into another entity, and false when it should die
     * normally.
     */
    @SuppressWarnings("unchecked")
    public static boolean onDeath(LivingEntity victim, DamageSource source) {
        if (!enabled() || !(victim.level() instanceof ServerLevel world) || !(victim instanceof VillagerLike<?>) || !(victim instanceof Mob mob) || victim.isRemoved()) return false;
        Entity attacker = source.getEntity();
        boolean wasSickened = victim.entityTags().contains(TAG);
        // Only players, piglins and golems that are not hostile can restore a sickened shell.
        boolean canCure = attacker instanceof Player || attacker instanceof AbstractPiglin || (attacker instanceof IronGolem && !HostileGolemCompat.hostile(attacker));
        boolean restore = wasSickened && canCure && !sickenedAttacker(attacker);
        boolean infected = sickenedAttacker(attacker) || witherExposure(source, victim);
        // Apart from a restore, conversion needs Hard difficulty and a change of state. For
        // example, a healthy victim killed by a sickened attacker becomes a sickened person, and a
        // shell killed by an ordinary melee mob becomes a zombie person. A shell killed by another
        // sickened source dies normally, and so does a healthy victim killed by something that is
        // not a combat mob.
        if (!restore && (world.getDifficulty() != Difficulty.HARD || infected == wasSickened || (!infected && !normalCombatAttacker(attacker)))) return false;

        EntityType<? extends Mob> type = restore ? EntitiesMCA.PERSON : infected ? EntitiesMCA.SICKENED_PERSON : EntitiesMCA.ZOMBIE_PERSON;
        // A restore turns a shell back into its person; a VillagerEntityMCA is no shell, so it
        // returns false and dies normally.
        if (restore && victim instanceof VillagerEntityMCA) return false;
        // A null result means conversion failed, so the death goes ahead.
        Mob converted = ((VillagerLike<?>) victim).convertPerson((EntityType) type, ConversionParams.single(mob, true, false), result -> {});
        if (converted == null) return false;
        if (infected && !restore) mark(converted);
        else clear(converted);
        // The new entity starts at full health and loses its targets, so it does not start in a
        // fight from the old one.
        converted.setHealth(converted.getMaxHealth());
        converted.removeEffect(MobEffects.WITHER);
        converted.removeEffect(MobEffects.STRENGTH);
        converted.setTarget(null);
        converted.setLastHurtByMob(null);
        return true;
    }

    /**
     * Needs the mod, the infection config option, the server side, and a victim that is a villager
     * or a zombie.
     */
    public static void onHurt(LivingEntity victim, DamageSource source) {
        if (!enabled() || !Config.getInstance().enableInfection || !(victim.level() instanceof ServerLevel world) || !((victim instanceof VillagerEntityMCA || victim instanceof Zombie) && victim instanceof Mob mob)) return;
        Entity attacker = source.getEntity();
        boolean exposure = witherExposure(source, victim) || sickenedAttacker(attacker);
        // A shell zombie hit by undead, not a sickened source, may start turning back into a plain
        // zombie. 0.001 is just enough to pass the > 0 checks that tick uses to start advancing.
        if (victim instanceof Zombie && mob.entityTags().contains(TAG) && undead(attacker)) {
            if (!exposure && zombieOverride(mob) == 0F && InfectionRules.roll(mob)) zombieOverride(mob, 0.001F);
            return;
        }
        // Only a mob not yet marked and with no progress can be infected, so repeated hits do not
        // reset progress that is already running.
        if (exposure && !mob.entityTags().contains(TAG) && zombieProgress(mob) == 0F && InfectionRules.roll(mob)) {
            zombieProgress(mob, 0.001F);
            if (mob instanceof VillagerLike<?> person) {
                person.sendChatToAllAround("villager.sickness");
                playCoughSound(mob);
                ensureSickenedId(person);
            }
        }
    }

    /**
     * Runs every tick, but progress only changes on ticks that are a multiple of 20, which spreads
     * the conversion over time.
     */
    @SuppressWarnings("unchecked")
    public static void tick(Mob mob) {
        if (!(mob instanceof VillagerLike<?>) && !(mob instanceof Zombie)) return;
        if (mob.level().isClientSide()) return;
        // Without the mod, turned villagers become vanilla zombie villagers, with clear run both
        // before and on the result.
        if (!enabled()) {
            boolean turned = mob.entityTags().contains(TAG) || zombieProgress(mob) >= 1.0F;
            if (turned && mob instanceof VillagerEntityMCA person) {
                clear(person);
                person.convertTo(McaRegistryCompat.<Mob>entityType("zombie_villager"), ConversionParams.single(person, true, false), SickenedCompat::clear);
                return;
            }
            // Without the mod, sickened shells turn into ordinary zombie persons.
            if (mob instanceof ZombieVillagerEntityMCA person && (mob.getType() == EntitiesMCA.SICKENED_PERSON || mob.getType() == EntitiesMCA.SICKENED_VILLAGER)) {
                ZombieVillagerEntityMCA converted = person.convertPerson(EntitiesMCA.ZOMBIE_PERSON, ConversionParams.single(person, true, false), result -> {});
                if (converted != null) clear(converted);
                return;
            }
            // Safety net for intermediate states (e.g. only zombieProgress, or only SICKENED set, etc).
            if (zombieProgress(mob) > 0F || zombieOverride(mob) > 0F || mob.entityTags().contains(TAG) ||
                mob.entityTags().stream().anyMatch(t -> t.startsWith(CURE)) ||
                (mob instanceof VillagerLike<?> p && p.getTrackedValue(VillagerLike.SICKENED))) {
                clear(mob);
            }
            return;
        }
        // The check runs every 20 ticks and passes 1 time in 25, so a sick person coughs about
        // once every 500 ticks.
        if (mob instanceof VillagerLike<?> person && sick(person)) {
            ensureSickenedId(person);
            // Occasional cough while sick.
            if (mob.tickCount % 20 == 0 && mob.getRandom().nextInt(25) == 0) {
                playCoughSound(mob);
                person.sendChatToAllAround("villager.sickness");
            }
        }
        // A marked mob never reaches the progress code below; it only converts, turns back, or has
        // its flags set again.
        if (mob.entityTags().contains(TAG)) {
            // A plain villager that has the full tag is in the wrong form, so it is swapped for a
            // sickened person at once.
            if (mob instanceof VillagerEntityMCA person) {
                ZombieVillagerEntityMCA converted = person.convertPerson(EntitiesMCA.SICKENED_PERSON, ConversionParams.single(person, true, false), result -> {});
                if (converted != null) mark(converted);
                return;
            }
            float override = zombieOverride(mob);
            // Example: with infectionTime 50, each step adds 0.02, so an override seeded at 0.001
            // reaches 1 after 50 steps, about 1000 ticks.
            if (override > 0F && mob.tickCount % 20 == 0 && mob.isAlive()) {
                override = advance(override, Config.getInstance().infectionTime);
                if (override >= 1F) {
                    if (mob instanceof ZombieVillagerEntityMCA person) {
                        ZombieVillagerEntityMCA converted = person.convertPerson(EntitiesMCA.ZOMBIE_PERSON, ConversionParams.single(person, true, false), result -> {});
                        if (converted != null) { clear(converted); converted.setTarget(null); }
                    } else {
                        clear(mob);
                        mob.setTarget(null);
                    }
                    return;
                } else zombieOverride(mob, override);
            }
            // Keeps a marked villager-like mob reporting full sickness even if its tracked values
            // were reset somewhere else.
            if (mob instanceof VillagerLike<?> person) { person.setTrackedValue(VillagerLike.SICKENED, true); person.setTrackedValue(VillagerLike.SICKNESS_PROGRESS, 1F); ensureSickenedId(person); }
            return;
        }
        // SICKENED set with zero progress is a leftover state, so it is cleared before any
        // progress is read.
        if (mob instanceof VillagerLike<?> person && (person.getTrackedValue(VillagerLike.SICKENED) && zombieProgress(mob) == 0F)) { clear(mob); return; }
        float progress = zombieProgress(mob);
        if (progress <= 0F || !mob.isAlive() || mob.tickCount % 20 != 0) return;
        progress = advance(progress, Config.getInstance().infectionTime);
        zombieProgress(mob, progress);
        // Villagers and MCA zombie villagers are replaced by a sickened person; any other zombie
        // is marked in place.
        if (progress >= 1F) {
            if (mob instanceof VillagerEntityMCA person) {
                person.setTrackedValue(VillagerLike.SICKENED, true);
                // Seed the zombie override from the villager's infection progress.
                person.setTrackedValue(VillagerLike.SICKNESS_ZOMBIE_PROGRESS, person.getInfectionProgress());
                ensureSickenedId(person);
                // The result is marked both in the conversion callback and again afterward.
                Mob c = person.convertPerson(EntitiesMCA.SICKENED_PERSON, ConversionParams.single(person, true, false), SickenedCompat::mark);
                if (c != null) mark(c);
            } else if (mob instanceof ZombieVillagerEntityMCA person) {
                ZombieVillagerEntityMCA c = person.convertPerson(EntitiesMCA.SICKENED_PERSON, ConversionParams.single(person, true, false), result -> {});
                if (c != null) mark(c);
            } else mark(mob);
        }
    }

    /**
     * A step count of 0 or below is treated as 1, so a single call jumps straight to full
     * progress.
     */
    public static float advance(float progress, int configuredSteps) {
        return sanitize(progress + (1F / Math.max(1, configuredSteps)));
    }

    /**
     * Returns true only when the stew was used, so the caller can tell whether the item was taken.
     */
    public static boolean cureGift(ServerPlayer player, VillagerEntityMCA person, ItemStack stack) {
        if (!enabled() || !sick(person) || !BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(STEW)) return false;
        clear(person);
        person.ate();
        // In creative mode the stew is not used up and no bowl is given.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
            ItemStack bowl = new ItemStack(Items.BOWL);
            // If the inventory is full, the bowl drops at the player's position.
            if (!player.getInventory().add(bowl)) player.spawnAtLocation(player.level(), bowl);
        }
        player.level().sendParticles(ParticleTypes.HAPPY_VILLAGER, person.getX(), person.getY() + 1.0, person.getZ(), 8, 0.3, 0.4, 0.3, 0.02);
        return true;
    }

    public static void dropFlesh(LivingEntity victim, ServerLevel world) {
        if (!enabled() || !(victim instanceof VillagerLike<?> person) || (!person.getTrackedValue(VillagerLike.SICKENED) && !victim.entityTags().contains(TAG))) return;
        // Drops 1 or 2 withered flesh; if no item with that id is registered, nothing drops.
        BuiltInRegistries.ITEM.get(Identifier.fromNamespaceAndPath(MOD, "withered_flesh")).ifPresent(item -> victim.spawnAtLocation(world, new ItemStack(item.value(), 1 + victim.getRandom().nextInt(2))));
    }

    /**
     * Copies sickness from a mob to the entity that replaces it. The override is always copied, so
     * a source with none clears any override on the target.
     */
    public static void transfer(Mob from, Mob to) {
        if (!enabled()) { clear(to); return; }
        float progress = zombieProgress(from);
        zombieOverride(to, zombieOverride(from));
        if (from.entityTags().contains(TAG)) mark(to);
        else if (progress > 0F) zombieProgress(to, progress);
        // Pending cure tags move across too, so the Strength removal in clear still happens after
        // conversion.
        for (String tag : from.entityTags()) if (tag.startsWith(CURE)) to.addTag(tag);
        if (from instanceof VillagerLike<?> fromP && to instanceof VillagerLike<?> toP) {
            String sickId = fromP.getTrackedValue(VillagerLike.SICKENED_ID);
            if (sickId != null && !sickId.isBlank()) {
                toP.setTrackedValue(VillagerLike.SICKENED_ID, sickId);
                to.addTag("sickened_id:" + sickId);
            }
        }
    }

    /**
     * When the mod is loaded, the early return keeps state for a healthy zombie and for a full
     * shell.
     */
    public static void afterZombieCure(ZombieVillagerEntityMCA from, VillagerLike<?> to) {
        // Partial sickness on the zombie is not carried over to the cured villager;
        // without the mod, all sickness is dropped.
        if (enabled() && (!from.getTrackedValue(VillagerLike.SICKENED) || from.entityTags().contains(TAG))) return;
        if (to.asEntity() instanceof Mob mob) clear(mob);
    }
}
