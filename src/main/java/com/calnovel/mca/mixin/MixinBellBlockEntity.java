package com.calnovel.mca.mixin;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.GolemAllies;
import com.calnovel.mca.server.VillageAlarm;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.block.entity.BellBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

//This lets bells alert the village
@Mixin(BellBlockEntity.class)
public abstract class MixinBellBlockEntity {
    //Every strike of the bell alerts the village around it.
    @Inject(
        method = "onHit",
        at = @At("TAIL")
    )
    private void mca$alertVillage(Direction direction, CallbackInfo callback) {
        BellBlockEntity bell = (BellBlockEntity) (Object) this;
        if (bell.getLevel() instanceof ServerLevel world) {
            VillageAlarm.ring(world, bell.getBlockPos());
        }
    }

    //Vanilla's raider sense only knows vanilla raiders; this also counts MCA's raider
    //villagers and golems siding with raiders.
    @Unique
    private static boolean mca$raider(LivingEntity entity) {
        // Raider villagers are matched by profession, and golems by their alliance with raiders.
        return entity instanceof VillagerEntityMCA person && ProfessionsMCA.isRaider(person.getProfession())
            || entity instanceof IronGolem golem && GolemAllies.raider(golem);
    }

    //A living raider within 32 blocks makes the bell resonate.
    @Inject(
        method = "areRaidersNearby",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void mca$resonateForRaiders(BlockPos pos, List<LivingEntity> entities, CallbackInfoReturnable<Boolean> callback) {
        // A null list leaves vanilla's answer in place and does not force false.
        if (entities == null) {
            return;
        }
        // Dead or removed entities are skipped so that a stale list entry cannot make the bell
        // resonate. The raider test comes last because it is the costliest check.
        if (entities.stream().anyMatch(entity -> entity.isAlive() && !entity.isRemoved() && pos.closerToCenterThan(entity.position(), 32.0) && mca$raider(entity))) {
            callback.setReturnValue(true);
        }
    }

    //Living raiders within 48 blocks get highlighted by the resonating bell.
    @Inject(
        method = "isRaiderWithinRange",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void mca$highlightRaiders(BlockPos pos, LivingEntity entity, CallbackInfoReturnable<Boolean> callback) {
        // This only ever forces true. When it does not match, vanilla's own raider test still
        // runs.
        if (entity.isAlive() && !entity.isRemoved() && pos.closerToCenterThan(entity.position(), 48) && mca$raider(entity)) {
            callback.setReturnValue(true);
        }
    }
}
