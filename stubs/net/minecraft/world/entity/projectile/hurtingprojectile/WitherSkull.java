/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** The wither's skull: 8 damage and 10 seconds of wither. */
public class WitherSkull extends AbstractHurtingProjectile {
    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (level() instanceof ServerLevel level && hit.getEntity() instanceof LivingEntity living
                && living.hurtServer(level, new DamageSource(DamageTypes.WITHER_SKULL, this, getOwner()), 8.0f)) {
            // The effect always lasts 200 ticks here, while in Minecraft its length depends on
            // difficulty.
            living.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1));
        }
        // Unlike Minecraft, no explosion happens on impact.
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        discard();
    }
}
