/*
 * Tests how hostile and neutral mobs treat villagers. After 21 ticks a skeleton targets a nearby
 * villager, both in getTarget and in its brain, while an enderman and a zombified piglin leave it
 * alone. A nether-born piglin ignores a gold-helmeted villager until that villager hurts it. A
 * spider with an attack target on one villager puts others in danger. A miner digging into gold
 * ore angers a watching piglin. Each test clears its site at the end.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.ai.brain.VillagerTasksMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class NeutralMobRulesTest {
    @Test
    void neutralMobsLeaveVillagersAlone() {
        var at = site(5870, -150, 8);
        var person = person(5870, -150, null);
        var enderman = spawn(EntityType.ENDERMAN, 5872, -150);
        var zombified = spawn(EntityType.ZOMBIFIED_PIGLIN, 5870, -152);
        var skeleton = spawn(EntityType.SKELETON, 5868, -150);
        // 21 ticks give the mobs time to choose their targets.
        tick(21);
        assertSame(person, skeleton.getTarget());
        assertSame(person, skeleton.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElseThrow());
        assertNull(enderman.getTarget());
        assertNull(zombified.getTarget());
        clear(at, 8);
    }

    @Test
    void piglinsSpareGoldWearersUntilProvoked() {
        var at = site(5880, -110, 4);
        var person = person(5880, -110, null);
        person.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GOLDEN_HELMET));
        var piglin = netherBorn(EntityType.PIGLIN, 5882, -110);
        // With a golden helmet on the villager, the setTarget call is refused.
        piglin.setTarget(person);
        assertNull(piglin.getTarget());
        // Being hurt by the villager provokes the piglin, so the next setTarget holds and ANGRY_AT
        // names the villager.
        piglin.hurtServer(level(), level().damageSources().mobAttack(person), 1);
        piglin.setTarget(person);
        assertSame(person, piglin.getTarget());
        assertEquals(person.getUUID(), piglin.getBrain().getMemory(MemoryModuleType.ANGRY_AT).orElseThrow());
        // The baby piglin faces a villager without gold, yet setTarget must leave ANGRY_AT empty.
        var baby = netherBorn(EntityType.PIGLIN, 5878, -110);
        baby.setBaby(true);
        person.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        baby.setTarget(person);
        assertTrue(baby.getBrain().getMemory(MemoryModuleType.ANGRY_AT).isEmpty());
        clear(at, 6);
    }

    @Test
    void brainHunterEndangersVillagers() {
        var at = site(5890, -70, 6);
        var hunted = person(5890, -70, null);
        var witness = person(5893, -70, null);
        var spider = spawn(EntityType.SPIDER, 5890, -66);
        // With no AI the spider never picks a target by itself, so after 5 ticks the witness is
        // not in danger.
        spider.setNoAi(true);
        tick(5);
        assertFalse(VillagerTasksMCA.isInDanger(witness));
        // Setting ATTACK_TARGET by hand is enough for threatensVillager and for the witness to
        // count as in danger.
        spider.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, hunted);
        assertTrue(NeutralMobRules.threatensVillager(spider));
        assertTrue(VillagerTasksMCA.isInDanger(witness));
        clear(at, 8);
    }

    @Test
    void miningGuardedBlocksAngersPiglins() {
        var at = site(5910, 80, 12);
        // Stone at the top, gold ore below: the miner's shaft reaches the guarded ore second.
        BlockPos.betweenClosed(at.offset(-5, -9, -5), at.offset(5, -1, 5)).forEach(pos -> level().setBlockAndUpdate(pos.immutable(),
                (pos.getY() == 63 ? Blocks.STONE : Blocks.GOLD_ORE).defaultBlockState()));
        level().setBlockAndUpdate(at, Blocks.FURNACE.defaultBlockState());
        var miner = person(5910, 83, ProfessionsMCA.MINER);
        miner.getInventory().addItem(new ItemStack(Items.IRON_PICKAXE));
        var watcher = netherBorn(EntityType.PIGLIN, 5916, 86);
        watcher.setNoAi(true);
        // The day time is set to 3000 for the work and restored in finally.
        long time = level().getDayTime();
        level().setDayTime(3000);
        try {
            // Phase one runs until any block in the top stone layer is dug out; breaking only
            // stone must leave the piglin calm.
            for (int i = 0; i < 400 && BlockPos.betweenClosedStream(at.offset(-5, -1, -5), at.offset(5, -1, 5)).noneMatch(level()::isEmptyBlock); i++) tick(1);
            assertTrue(watcher.getBrain().getMemory(MemoryModuleType.ANGRY_AT).isEmpty());
            // Phase two waits up to 400 ticks for the miner to reach the gold ore and for the
            // watcher to target it.
            for (int i = 0; i < 400 && watcher.getTarget() != miner; i++) tick(1);
        } finally {
            level().setDayTime(time);
        }
        assertSame(miner, watcher.getTarget());
        assertSame(miner, watcher.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElseThrow());
        clear(at, 12);
    }
}
