/*
 * Lets a player cure a skeleton that has Weakness by using a golden apple on it, then turns it
 * into an adult zombie person after a random delay. interact writes the deadline as an entity tag
 * made of the prefix and an absolute overworld game time. tick must then run on every tick of the
 * mob to read that tag and convert the skeleton once the time is reached. The cure state lives
 * only in that tag, so no map of pending skeletons is kept.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.registry.EntitiesMCA;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

public final class SkeletonCuring {
    private static final String TIMER = "mca_skeleton_cure:";

    private SkeletonCuring() {
    }

    /**
     * Returns the first tag carrying the timer prefix, or null when the skeleton is not curing.
     */
    private static String timer(Mob skeleton) {
        return skeleton.entityTags().stream().filter(tag -> tag.startsWith(TIMER)).findFirst().orElse(null);
    }

    public static boolean interact(Mob mob, Player player, InteractionHand hand) {
        if (mob instanceof AbstractSkeleton && player.getItemInHand(hand).is(Items.GOLDEN_APPLE)) {
            // A skeleton that is already curing still reports the interaction as handled but takes
            // no second apple.
            if (timer(mob) != null) {
                return true;
            }
            // A skeleton without Weakness cannot be cured, so the interaction is reported as not
            // handled.
            if (!mob.hasEffect(MobEffects.WEAKNESS)) {
                return false;
            }
            // On the client nothing changes, but true is still returned so both sides agree the
            // click was used.
            if (mob.level() instanceof ServerLevel world) {
                // nextInt(2401) yields 0 to 2400, so the delay ranges from 3600 to 6000 ticks.
                int delay = 3_600 + world.getRandom().nextInt(2_401);
                // The deadline uses the overworld clock, and tick compares against the same clock
                // in any dimension.
                mob.addTag(TIMER + (world.getServer().overworld().getGameTime() + delay));
                mob.setPersistenceRequired();
                mob.removeEffect(MobEffects.WEAKNESS);
                // Strength lasts exactly the delay. The amplifier is the difficulty id minus one,
                // floored at 0: peaceful and easy give 0, normal gives 1, hard gives 2.
                mob.addEffect(new MobEffectInstance(MobEffects.STRENGTH, delay, Math.max(0, world.getDifficulty().getId() - 1)));
                player.getItemInHand(hand).consume(1, player);
                world.sendParticles(ParticleTypes.HAPPY_VILLAGER, mob.getX(), mob.getY() + 1.0, mob.getZ(),
                        8, 0.3, 0.4, 0.3, 0.01);
            }
            return true;
        }
        return false;
    }

    public static void tick(Mob mob) {
        if (!(mob instanceof AbstractSkeleton) || !(mob.level() instanceof ServerLevel world) || !mob.isAlive()) {
            return;
        }
        String tag = timer(mob);
        if (tag == null) {
            return;
        }
        long end;
        try {
            // A tag whose suffix is not a number is removed, so it is not parsed again on every
            // tick.
            end = Long.parseLong(tag.substring(TIMER.length()));
        } catch (NumberFormatException invalid) {
            mob.removeTag(tag);
            return;
        }
        if (world.getServer().overworld().getGameTime() < end) {
            return;
        }
        // The callback drops the timer tag on the new entity, gives it spawn setup and the adult
        // age, clears the Strength from the cure and keeps it from despawning.
        mob.convertTo(EntitiesMCA.ZOMBIE_PERSON, ConversionParams.single(mob, true, true), converted -> {
            converted.removeTag(tag);
            converted.finalizeSpawn(world, world.getCurrentDifficultyAt(converted.blockPosition()),
                    EntitySpawnReason.CONVERSION, null);
            converted.setAgeState(AgeState.ADULT);
            converted.removeEffect(MobEffects.STRENGTH);
            converted.setPersistenceRequired();
            world.levelEvent(1_027, converted.blockPosition(), 0);
        });
    }
}
