/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster.illager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** A crossbow raider: within 15 blocks of a target it can see it shoots every 40 ticks, else it walks closer. */
public class Pillager extends Raider implements RangedAttackMob {
    private int attackCooldown;

    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return net.minecraft.sounds.SoundEvents.PILLAGER_AMBIENT;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            return;
        }
        getLookControl().setLookAt(target);
        boolean inRange = distanceToSqr(target) < 15.0 * 15.0 && hasLineOfSight(target);
        if (!inRange) {
            getNavigation().moveTo(target, 1.0);
        } else {
            getNavigation().stop();
            if (attackCooldown == 0) {
                // The real Pillager charges and fires its crossbow through a goal; this stub
                // spawns an arrow directly every 40 ticks, with no charge time.
                performRangedAttack(target, 1.6f);
                attackCooldown = 40;
            }
        }
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        if (level() instanceof ServerLevel level) {
            Arrow arrow = new Arrow(level, this, new ItemStack(Items.ARROW), getMainHandItem());
            double x = target.getX() - getX();
            double z = target.getZ() - getZ();
            double y = target.getY(0.3333) - arrow.getY() + Math.sqrt(x * x + z * z) * 0.2;
            Projectile.spawnProjectileUsingShoot(arrow, level, getMainHandItem(), x, y, z, power, 14 - level.getDifficulty().getId() * 4);
        }
    }
}
