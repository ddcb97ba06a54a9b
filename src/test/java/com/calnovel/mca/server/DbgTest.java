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
        for (int i=0;i<4;i++) { TestServer.tick(1); System.out.println("DBG " + level().getBlockState(spider.blockPosition().south()) + level().getBlockState(spider.blockPosition().south().above()) + spider.horizontalCollision + " " + spider.position() + " yrot " + spider.getYRot() + " ctrl " + spider.getControllingPassenger() + " zza " + player.zza + " noai " + spider.isNoAi() + spider.isAlive() + " tgt " + spider.getTarget()); }
    }
}
