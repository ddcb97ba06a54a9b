/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** A splash potion: where it lands, living entities within 4 blocks get its effects, weaker with distance. */
public class ThrownSplashPotion extends ThrowableItemProjectile {
    public ThrownSplashPotion(EntityType<? extends ThrownSplashPotion> type, Level level) {
        super(type, level);
    }

    public ThrownSplashPotion(Level level, LivingEntity owner, ItemStack item) {
        super(EntityType.SPLASH_POTION, level, owner, item);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        splash();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        splash();
    }

    private void splash() {
        PotionContents contents = getItem().getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        if (!(level() instanceof net.minecraft.server.level.ServerLevel level)) {
            return;
        }
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0, 2.0, 4.0))) {
            double distanceSqr = distanceToSqr(living);
            if (distanceSqr < 16.0) {
                // Each entity in range gets the strength scaled by distance here, even the one hit
                // directly; Minecraft gives a directly hit entity full strength.
                contents.applyToLivingEntity(living, (float) (1.0 - Math.sqrt(distanceSqr) / 4.0));
            }
        }
        discard();
    }
}
