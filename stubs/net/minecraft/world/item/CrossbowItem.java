/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.level.Level;

/**
 * A crossbow. Mobs shoot it through performShooting (one arrow at the target; charging is not
 * modelled); each shot aims through shootProjectile.
 */
public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }

    /** Shoots one arrow from the shooter at the target (or along its look) and wears the crossbow. */
    public void performShooting(Level level, LivingEntity shooter, InteractionHand hand, ItemStack weapon, float velocity, float inaccuracy, LivingEntity target) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // Always a new plain arrow, unlike Minecraft, which shoots the projectiles charged into
        // the crossbow, with multishot.
        Arrow arrow = new Arrow(level, shooter, new ItemStack(Items.ARROW), weapon);
        shootProjectile(shooter, arrow, 0, velocity, inaccuracy, 0.0F, target);
        server.addFreshEntity(arrow);
        weapon.hurtAndBreak(1, shooter, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** Aims the projectile at the target (a little above its feet, arced by distance), turned by the multishot angle in degrees. */
    protected void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity, float inaccuracy, float angle, LivingEntity target) {
        double x;
        double y;
        double z;
        if (target != null) {
            x = target.getX() - shooter.getX();
            z = target.getZ() - shooter.getZ();
            double horizontal = Math.sqrt(x * x + z * z);
            y = target.getY() + target.getBbHeight() / 3.0 - projectile.getY() + horizontal * 0.2;
        } else {
            float yaw = shooter.getYRot() * (float) (Math.PI / 180.0);
            float pitch = shooter.getXRot() * (float) (Math.PI / 180.0);
            x = -Math.sin(yaw) * Math.cos(pitch);
            y = -Math.sin(pitch);
            z = Math.cos(yaw) * Math.cos(pitch);
        }
        double turn = angle * Math.PI / 180.0;
        double turnedX = x * Math.cos(turn) + z * Math.sin(turn);
        double turnedZ = z * Math.cos(turn) - x * Math.sin(turn);
        projectile.shoot(turnedX, y, turnedZ, velocity, inaccuracy);
    }
}
