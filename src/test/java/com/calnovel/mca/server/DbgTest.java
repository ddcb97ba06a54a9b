package com.calnovel.mca.server;
import static com.calnovel.mca.server.Creatures.*;
import com.calnovel.mca.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
class DbgTest {
    @Test void dbg() {
        TestServer.flat(new BlockPos(5660, 64, -150), 8);
        var player = listener("spider_rider", 5660, -148);
        var spider = spawn(EntityType.SPIDER, 5660, -150);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ROTTEN_FLESH, 64));
        for (int i = 0; i < 64 && !VillagerMounts.isTamedJockeyMount(spider); i++) spider.interact(player, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SADDLE));
        spider.interact(player, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        spider.interact(player, InteractionHand.MAIN_HAND);
        player.setYRot(0);
        player.zza = 1;
        try {
            var m = net.minecraft.world.entity.LivingEntity.class.getDeclaredMethod("getRiddenSpeed", net.minecraft.world.entity.player.Player.class); m.setAccessible(true);
            var m2 = net.minecraft.world.entity.LivingEntity.class.getDeclaredMethod("getRiddenInput", net.minecraft.world.entity.player.Player.class, net.minecraft.world.phys.Vec3.class); m2.setAccessible(true);
            System.out.println("DBG jm " + VillagerMounts.isJockeyMount(spider) + VillagerMounts.getJockeyRiddenSpeed(spider) + " speed " + m.invoke(spider, player) + " input " + m2.invoke(spider, player, net.minecraft.world.phys.Vec3.ZERO) + " attr " + spider.getSpeed());
        } catch (Exception e) { throw new RuntimeException(e); }
        for (int i=0;i<4;i++) { TestServer.tick(1); System.out.println("DBG " + level().getBlockState(spider.blockPosition().south()) + level().getBlockState(spider.blockPosition().south().above()) + spider.horizontalCollision + " " + spider.position() + " yrot " + spider.getYRot() + " ctrl " + spider.getControllingPassenger() + " zza " + player.zza + " noai " + spider.isNoAi() + spider.isAlive() + " tgt " + spider.getTarget()); }
    }
}
