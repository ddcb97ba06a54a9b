package com.calnovel.mca.server;
import static com.calnovel.mca.server.Creatures.*;
import com.calnovel.mca.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
class DbgTest {
    @Test void dbg() {
        TestServer.flat(new BlockPos(5760, 64, 150), 20);
        var person = person(5760, 150, null);
        var spider = spawn(EntityType.SPIDER, 5761, 150);
        VillagerMounts.tameJockeyMount(spider, null);
        spider.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
        var zombie = spawn(EntityType.ZOMBIE, 5773, 150);
        zombie.setNoAi(true);
        for (int i = 0; i < 40 && !person.isPassenger(); i++) {
            person.setTarget(zombie);
            TestServer.tick(1);
            if (person.tickCount % 20 == 0) System.out.println("DBG " + person.tickCount + " t " + person.getTarget() + " threat " + HorseHelp.threat(person) + " ms " + person.getVillagerBrain().getMoveState() + " int " + person.getInteractions().getInteractingPlayer() + " portal " + PortalPursuit.active(person) + " sleep " + person.isSleeping() + person.isNoAi() + person.isKidnapped() + person.getAgeState() + " small " + VillagerMounts.isSmallRider(person) + " d " + person.distanceToSqr(spider) + " try " + VillagerMounts.tryAutoJockeyMount(person, level(), zombie));
        }
    }
}
