/*
 * Lets slimes and magma cubes damage MCA villagers that push against them. After each push, on the
 * server only, dealDamage is applied when all of these hold: this mob's type matches one of the
 * two looked-up types, the pusher is a living MCA villager, and canDealDamage allows it.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.util.McaRegistryCompat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.cubemob.AbstractCubeMob;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractCubeMob.class)
public abstract class MixinSlime extends Mob {

    /**
     * Needed only because the mixin class extends Mob; the mixin class itself is never
     * constructed.
     */
    protected MixinSlime(EntityType<? extends Mob> entityType, Level level) {
        super(entityType, level);
    }

    @Shadow protected abstract boolean canDealDamage();
    @Shadow protected abstract void dealDamage(LivingEntity livingEntity);

    @Inject(method = "push(Lnet/minecraft/world/entity/Entity;)V", at = @At("TAIL"))
    private void mca$hurtVillagersOnContact(Entity source, CallbackInfo ci){
        // Runs at the tail, so vanilla's push still happens first. The type check leaves any other
        // cube mobs out.
        if (!level().isClientSide() &&
                (this.getType() == McaRegistryCompat.entityType("slime") ||
                        this.getType() == McaRegistryCompat.entityType("magma_cube") ) &&
                source instanceof VillagerEntityMCA villagerEntityMCA &&
                villagerEntityMCA.isAlive() && this.canDealDamage()
        ) {
             dealDamage(villagerEntityMCA);
        }
    }
}
