package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.CriterionMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Grants the "hostile_mob_squasher" criterion to nearby players when a hostile
 * mob dies from an anvil while a defender (an MCA guard or archer, or an Iron
 * Golem) was involved in the fight.
 */
public final class AnvilSquashAdvancement {

    /** Search radius (blocks) to find a nearby defender when the kill is ambiguous. */
    private static final double DEFENDER_SEARCH_RADIUS = 32.0;

    private AnvilSquashAdvancement() {}

    // Defenders: living Iron Golems and MCA guards or archers.
    public static boolean isDefender(Entity entity) {
        // Null or dead entities never count as defenders.
        if (entity == null || !entity.isAlive()) return false;
        if (entity instanceof IronGolem) return true;
        // A guard flag or a guard or archer profession is enough.
        if (entity instanceof VillagerEntityMCA v) return v.isGuard()
                || v.getProfession() == ProfessionsMCA.GUARD
                || v.getProfession() == ProfessionsMCA.ARCHER;
        return false;
    }

    /** Hostile: any Enemy, Monster or Raider, or an MCA villager flagged hostile. */
    public static boolean isHostile(Entity entity) {
        if (entity == null) return false;
        return entity instanceof Enemy
                || entity instanceof Monster
                || entity instanceof Raider
                || (entity instanceof VillagerEntityMCA v && v.isHostile());
    }

    /**
     * Returns {@code true} if the damage source indicates an anvil-related kill.
     */
    public static boolean isAnvilSource(DamageSource source) {
        // Anvil damage type
        if (source.is(DamageTypes.FALLING_ANVIL)) return true;
        // Falling block damage where the block was an anvil
        if (source.is(DamageTypes.FALLING_BLOCK) && source.getDirectEntity() instanceof FallingBlockEntity fb) {
            // The tag check or the AnvilBlock subclass check alone is enough, so chipped and
            // damaged anvils match.
            BlockState state = fb.getBlockState();
            return state.is(BlockTags.ANVIL) || state.getBlock() instanceof AnvilBlock;
        }
        // Any other damage dealt directly by a FallingBlockEntity
        if (source.getDirectEntity() instanceof FallingBlockEntity fb) {
            // This catches damage types other than the two above. A falling non-anvil block
            // returns false here, before any held-item check.
            BlockState state = fb.getBlockState();
            return state.is(BlockTags.ANVIL) || state.getBlock() instanceof AnvilBlock;
        }
        // Direct entity or attacker holding an anvil item
        Entity direct = source.getDirectEntity();
        Entity attacker = source.getEntity();
        // Only the main hand counts. An anvil held in the off hand does not.
        if (direct instanceof LivingEntity la && isAnvilItem(la.getMainHandItem())) return true;
        if (attacker instanceof LivingEntity la && isAnvilItem(la.getMainHandItem())) return true;
        return false;
    }

    /** Returns {@code true} for any anvil-variant item. */
    public static boolean isAnvilItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        // The explicit items and the BlockItem check still match if the tag lacks an entry.
        return stack.is(ItemTags.ANVIL)
                || stack.is(Items.ANVIL)
                || stack.is(Items.CHIPPED_ANVIL)
                || stack.is(Items.DAMAGED_ANVIL)
                || (stack.getItem() instanceof BlockItem bi && bi.getBlock() instanceof AnvilBlock);
    }

    /**
     * Checks whether hostile {@code victim} died from an anvil with a defender
     * involved and, if so, grants the "hostile_mob_squasher" criterion to every
     * player within 64 blocks.
     *
     * @param victim The entity that just died.
     * @param source The damage source that caused the death.
     */
    public static void checkKill(LivingEntity victim, DamageSource source) {
        // Only runs on the server. The cheap type checks come before the damage source check.
        if (!(victim.level() instanceof ServerLevel world)) return;
        if (!isHostile(victim)) return;
        if (!isAnvilSource(source)) return;

        // Check whether the attacker itself is a defender
        Entity attacker = source.getEntity();
        // A falling anvil with no attacker gives null here, which is not a defender.
        boolean defenderKilled = isDefender(attacker);

        // If the attacker isn't a defender, check if the victim was
        // engaged with a defender (its last hurt-by mob / its target)
        if (!defenderKilled) {
            if (isDefender(victim.getLastHurtByMob())) defenderKilled = true;
        }
        // Only a Mob has a target, so other living victims skip this step.
        if (!defenderKilled && victim instanceof Mob mob) {
            if (isDefender(mob.getTarget())) defenderKilled = true;
        }

        // Last resort: any defender within radius that last hurt or is
        // targeting this exact victim.
        if (!defenderKilled) {
            // The box is the victim's bounds grown 32 blocks on each side, a cube rather than a
            // sphere. A defender only counts if it last hurt or is targeting this victim.
            List<LivingEntity> nearby = world.getEntitiesOfClass(
                    LivingEntity.class,
                    victim.getBoundingBox().inflate(DEFENDER_SEARCH_RADIUS),
                    e -> isDefender(e) && (e.getLastHurtMob() == victim
                            || (e instanceof Mob mob && mob.getTarget() == victim))
            );
            if (!nearby.isEmpty()) defenderKilled = true;
        }

        // The award reaches players within 64 blocks of the victim, a wider range than the
        // defender search.
        if (!defenderKilled) return;

        // Award to every player in range of the victim.
        world.players().stream()
                .filter(p -> p.distanceTo(victim) <= 64)
                .forEach(p -> CriterionMCA.GENERIC_EVENT.trigger(p, "hostile_mob_squasher"));
    }
}
