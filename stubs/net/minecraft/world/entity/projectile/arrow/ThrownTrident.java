/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** A thrown trident: 8 damage; once it has hit, a loyal trident flies back to its living owner through everything. */
public class ThrownTrident extends AbstractArrow {
    private boolean dealtDamage;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
        pickupItemStack = new ItemStack(Items.TRIDENT);
    }

    public ThrownTrident(Level level, LivingEntity owner, ItemStack item) {
        super(EntityType.TRIDENT, owner, level, item);
    }

    /** The loyalty level of the thrown item. */
    public int getLoyalty() {
        return EnchantmentHelper.getEnchantmentsForCrafting(pickupItemStack).keySet().stream()
                .filter(holder -> holder.unwrapKey().filter(key -> key.identifier().getPath().equals("loyalty")).isPresent())
                .mapToInt(holder -> EnchantmentHelper.getItemEnchantmentLevel(holder, pickupItemStack)).max().orElse(0);
    }

    public boolean hasDealtDamage() {
        return dealtDamage;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    protected float getInertia() {
        return 0.99f;
    }

    @Override
    public void tick() {
        Entity owner = getOwner();
        int loyalty = getLoyalty();
        // The return starts as soon as the trident is in ground here, while Minecraft waits until
        // it has been in ground for over four ticks.
        if (loyalty > 0 && (dealtDamage || isNoPhysics() || isInGround()) && owner != null) {
            if (!(owner instanceof LivingEntity living) || !living.isAlive()) {
                // Here the trident just vanishes, while Minecraft first drops its item when it may
                // be picked up.
                discard();
                return;
            }
            setNoPhysics(true);
            setInGround(false);
            Vec3 toOwner = owner.getEyePosition().subtract(position());
            setDeltaMovement(getDeltaMovement().scale(0.95).add(toOwner.normalize().scale(0.05 * loyalty)));
        }
        super.tick();
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        return !dealtDamage && super.canHitEntity(target);
    }

    @Override
    protected DamageSource damageSource(ServerLevel level) {
        return new DamageSource(net.minecraft.world.damagesource.DamageTypes.TRIDENT, this, getOwner() != null ? getOwner() : this);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        dealtDamage = true;
        if (level() instanceof ServerLevel level) {
            // This deals a flat 8 here, while Minecraft adds enchantment damage such as impaling.
            hit.getEntity().hurt(damageSource(level), 8.0f);
        }
        setDeltaMovement(getDeltaMovement().multiply(-0.01, -0.1, -0.01));
    }
}
