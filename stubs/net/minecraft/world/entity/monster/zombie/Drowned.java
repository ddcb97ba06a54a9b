/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** A water zombie: it goes only after targets in water (or at night), and throws its trident from afar. */
public class Drowned extends Zombie implements RangedAttackMob {
    private int rangedCooldown;

    public Drowned(EntityType<? extends Drowned> type, Level level) {
        super(type, level);
    }

    @Override
    protected void addBehaviourGoals() {
        // Only players and iron golems are hunted here; Minecraft's drowned also hunts villagers
        // and axolotls.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, false,
                (target, level) -> !(target instanceof Drowned) && (target instanceof net.minecraft.world.entity.player.Player || target instanceof IronGolem) && okTarget(target)));
    }

    /** A target counts when it is in water or it is night. */
    public boolean okTarget(LivingEntity target) {
        if (target == null) {
            return false;
        }
        long time = level().getDayTime() % 24000L;
        return time >= 13000L || target.isInWater();
    }

    /** With a trident in hand, a target 4 to 16 blocks away is shot at every 40 ticks. */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (rangedCooldown > 0) {
            rangedCooldown--;
        }
        LivingEntity target = getTarget();
        if (target != null && rangedCooldown == 0 && getMainHandItem().is(Items.TRIDENT) && distanceToSqr(target) > 16.0 && distanceToSqr(target) < 256.0
                && hasLineOfSight(target)) {
            performRangedAttack(target, 1.0f);
            rangedCooldown = 40;
        }
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        ItemStack item = getMainHandItem().is(Items.TRIDENT) ? getMainHandItem() : new ItemStack(Items.TRIDENT);
        ThrownTrident trident = new ThrownTrident(level, this, item);
        double x = target.getX() - getX();
        double y = target.getY(0.3333333333333333) - trident.getY();
        double z = target.getZ() - getZ();
        double horizontal = Math.sqrt(x * x + z * z);
        Projectile.spawnProjectileUsingShoot(trident, level, item, x, y + horizontal * 0.2, z, 1.6f, 14 - level.getDifficulty().getId() * 4);
    }
}
