/*
 * Exercises jockey mounts on the running test server: taming and saddling, player and villager
 * steering, how ridden and tamed mobs pick targets, and the effects of riding. Each test claims
 * its own area with site at a distinct x, spawns through the Creatures helpers, drives the world
 * with tick, and ends with clear on the same site and radius. Riders are dismounted before that
 * clear. The saddled helper tames through VillagerMounts before filling the saddle slot. The use
 * helper stands in for a player's right-click with a given item.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.InteractionCommandMessage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class VillagerMountsTest {
    /**
     * Tames through VillagerMounts with a null second argument, then sets the saddle slot directly
     * instead of through an interaction, so the mount is ready to ride at once.
     */
    private static <T extends Mob> T saddled(EntityType<T> type, double x, double z) {
        var mount = spawn(type, x, z);
        VillagerMounts.tameJockeyMount(mount, null);
        mount.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
        return mount;
    }

    /**
     * The held stack replaces whatever was in the main hand, and the interaction result is
     * discarded, so callers assert on the world afterwards.
     */
    private static void use(Player player, Mob mob, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        mob.interact(player, InteractionHand.MAIN_HAND);
    }

    @Test
    void tameSaddleRideSteer() {
        var at = site(5660, -150, 8);
        var player = listener("spider_rider", 5660, -148);
        var spider = spawn(EntityType.SPIDER, 5660, -150);
        // A saddle offered before taming must be refused.
        use(player, spider, new ItemStack(Items.SADDLE));
        assertFalse(spider.isSaddled());
        // Feeds rotten flesh at most 64 times and stops once the spider counts as tamed; the owner
        // check below fails if taming never happened.
        for (int i = 0; i < 64 && !VillagerMounts.isTamedJockeyMount(spider); i++) use(player, spider, new ItemStack(Items.ROTTEN_FLESH));
        assertEquals(player.getUUID(), ((OwnableEntity) spider).getOwnerReference().getUUID());
        use(player, spider, new ItemStack(Items.SADDLE));
        assertTrue(spider.isSaddled());
        // An empty hand on the tamed, saddled spider seats the player as its controlling
        // passenger.
        use(player, spider, ItemStack.EMPTY);
        assertSame(player, spider.getControllingPassenger());
        // With yaw 0 the player faces positive z; two ticks let the speed settle before the
        // measured tick moves exactly 0.32 blocks.
        player.setYRot(0);
        player.zza = 1;
        tick(2);
        double z = spider.getZ();
        tick(1);
        assertEquals(0.32, spider.getZ() - z, 1e-6);
        // Reversing the input gives 0.24 blocks in total since z, so this tick moved 0.08 blocks
        // back.
        player.zza = -1;
        tick(1);
        assertEquals(-0.08, spider.getZ() - z - 0.32, 1e-6);
        player.zza = 0;
        // The ride command comes from the player's client for a person two blocks away, and that
        // person ends up on the same spider.
        var person = person(spider.getX() + 2, spider.getZ(), null);
        TestServer.client(player);
        Network.sendToServer(new InteractionCommandMessage(person.getId(), "ride", ""));
        assertSame(spider, person.getVehicle());
        player.stopRiding();
        clear(at, 8);
    }

    /**
     * The wild hoglin must choose the person as its attack target within 3 ticks while the tamed
     * one chooses nothing; the tamed hoglin and the golem then try to target each other, and
     * neither target may stick.
     */
    @Test
    void hoglinsAndTamedAllegiance() {
        var at = site(5700, -60, 8);
        var person = person(5700, -60, null);
        var wild = spawn(EntityType.HOGLIN, 5704, -60);
        var tamed = saddled(EntityType.HOGLIN, 5696, -60);
        var golem = spawn(EntityType.IRON_GOLEM, 5700, -56);
        tick(3);
        assertSame(person, wild.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElseThrow());
        assertTrue(tamed.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).isEmpty());
        tamed.setTarget(golem);
        golem.setTarget(tamed);
        assertNull(tamed.getTarget());
        assertNotSame(tamed, golem.getTarget());
        clear(at, 8);
    }

    /**
     * A hit on a villager by the rider does exactly 1 damage, with nothing added by the mount. A
     * hit on the AI-less zombie makes the spider target it and cost it more than the 1 point.
     */
    @Test
    void mountJoinsRidersAttack() {
        var at = site(5740, 0, 8);
        var player = listener("spider_rider", 5740, 0);
        var spider = saddled(EntityType.SPIDER, 5740, 0);
        player.startRiding(spider, true, true);
        var villager = spawn(EntityType.VILLAGER, 5742, 0);
        villager.hurtServer(level(), level().damageSources().playerAttack(player), 1);
        assertEquals(villager.getMaxHealth() - 1, villager.getHealth());
        var zombie = spawn(EntityType.ZOMBIE, 5742, 2);
        zombie.setNoAi(true);
        zombie.hurtServer(level(), level().damageSources().playerAttack(player), 1);
        assertSame(zombie, spider.getTarget());
        assertTrue(zombie.getHealth() < zombie.getMaxHealth() - 1);
        player.stopRiding();
        clear(at, 8);
    }

    @Test
    void villagerAutoMountsAndSteers() {
        // The zombie is 13 blocks east and is set as the person's target every tick, for up to 40
        // ticks, until the person climbs onto the spider at 1 block.
        var at = site(5760, 100, 20);
        var person = person(5760, 100, null);
        var spider = saddled(EntityType.SPIDER, 5761, 100);
        var zombie = spawn(EntityType.ZOMBIE, 5773, 100);
        zombie.setNoAi(true);
        for (int i = 0; i < 40 && !person.isPassenger(); i++) {
            person.setTarget(zombie);
            tick(1);
        }
        assertSame(spider, person.getVehicle());
        zombie.discard();
        for (int i = 0; i < 40; i++) {
            // The walk target, 15 blocks south at z 115, is set again every tick so it is present
            // for all 40 ticks; the spider has to pass z 104.
            person.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new BlockPos(5760, 64, 115), 0.6f, 1));
            tick(1);
        }
        assertTrue(spider.getZ() > 104);
        // After STAY, 30 ticks let the mount stop, then 10 more ticks must leave z unchanged
        // within 1e-6.
        person.getVillagerBrain().setMoveState(MoveState.STAY, null);
        tick(30);
        double z = spider.getZ();
        tick(10);
        assertEquals(z, spider.getZ(), 1e-6);
        clear(at, 20);
    }

    @Test
    void riddenEffects() {
        var at = site(5780, 160, 4);
        var player = listener("spider_rider", 5780, 160);
        // The chicken is raised to y 80 and ridden; after 5 ticks its vertical speed must not fall
        // below -0.18.
        var chicken = saddled(EntityType.CHICKEN, 5780, 160);
        chicken.setPos(chicken.getX(), 80, chicken.getZ());
        player.startRiding(chicken, true, true);
        tick(5);
        assertTrue(chicken.getDeltaMovement().y >= -0.18);
        player.stopRiding();
        var hoglin = saddled(EntityType.HOGLIN, 5782, 160);
        // Riding a saddled hoglin gives the rider fire resistance within a single tick.
        player.startRiding(hoglin, true, true);
        tick(1);
        assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        player.stopRiding();
        clear(at, 4);
    }

    @Test
    void playerJoinsAVillagersSeat() {
        var at = site(5720, 60, 6);
        // The horse is saddled but not tamed through the helper; a player using an empty hand
        // while a person rides it sits down as a second passenger and the person keeps control.
        var horse = spawn(EntityType.HORSE, 5720, 60);
        horse.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
        var person = person(5721, 60, null);
        person.startRiding(horse, true, true);
        var player = listener("seat_sharer", 5722, 60);
        use(player, horse, ItemStack.EMPTY);
        assertSame(horse, player.getVehicle());
        assertSame(person, horse.getControllingPassenger());
        player.stopRiding();
        clear(at, 6);
    }

    @Test
    void riddenHoglinStrikesAndDigsTruffles() {
        var at = site(5720, 140, 6);
        var player = listener("hoglin_rider", 5720, 140);
        var hoglin = saddled(EntityType.HOGLIN, 5720, 140);
        player.startRiding(hoglin, true, true);
        var zombie = spawn(EntityType.ZOMBIE, 5722, 142);
        zombie.setNoAi(true);
        hoglin.setTarget(zombie);
        // Waits up to 16 ticks for the first hit on the AI-less zombie, which must take exactly 8
        // damage.
        for (int i = 0; i < 16 && zombie.getHealth() == zombie.getMaxHealth(); i++) tick(1);
        assertEquals(zombie.getMaxHealth() - 8, zombie.getHealth());
        zombie.discard();
        var around = new AABB(hoglin.blockPosition()).inflate(3);
        for (int i = 0; i < 40 && level().getEntitiesOfClass(ItemEntity.class, around).isEmpty(); i++) {
            // tickCount is set to 599 before every tick, so each of up to 40 ticks starts from the
            // same count; the loop ends once an item entity lies within 3 blocks of the hoglin's
            // block.
            hoglin.tickCount = 599;
            tick(1);
        }
        assertFalse(level().getEntitiesOfClass(ItemEntity.class, around).isEmpty());
        player.stopRiding();
        // Dropped items are discarded here by hand before clear.
        level().getEntitiesOfClass(ItemEntity.class, around).forEach(ItemEntity::discard);
        clear(at, 6);
    }
}
