/*
 * Checks behaviours started by the game itself, each in its own site along x, cleared afterwards.
 * A child keeps to its parent at meeting time, and a kill command picks a person by first name. A
 * village piglin near a campfire does not zombify, and a ridden spider and hoglin climb and ram.
 * An archer shoots under water, favourite foods are worth more as gifts, and a guard's loyal
 * trident returns. Spawning, site, tick and clearing helpers come from the static import of
 * Creatures.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** Jobs that the game sets off: a player's item use, a command, the schedule, a mount's motion (overworld x 28000..28900). */
class GameHostJobsTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    /**
     * Spawns a mount, tames it through VillagerMounts passing null, and saddles it, ready to be
     * ridden.
     */
    private static <T extends Mob> T saddled(EntityType<T> type, double x, double z) {
        T mount = spawn(type, x, z);
        VillagerMounts.tameJockeyMount(mount, null);
        mount.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
        return mount;
    }

    @Test
    void atMeetingTimeAChildKeepsToItsParentOnlyNearTheMeetingPoint() {
        long time = level().getDayTime();
        // Day time 10000 is used as meeting time here. The old time is put back in the finally
        // block.
        level().setDayTime(10000);
        try {
            var at = site(28100, 0, 16);
            var parent = person(28100, 0, null);
            parent.setNoAi(true);
            // 12 blocks from the parent, whose AI is off so it stays where it is.
            var child = person(28112, 0, null);
            // A negative age of -8000 makes it a baby.
            child.setAge(-8000);
            // Only one parent is set; the other slot holds the nil UUID.
            child.getRelationships().getFamilyEntry().setParents(parent.getUUID(), Util.NIL_UUID);
            // With the meeting point 40 blocks east of the site, the child is still more than 11
            // blocks from the parent after 60 ticks.
            child.getBrain().setMemory(MemoryModuleType.MEETING_POINT, GlobalPos.of(level().dimension(), at.offset(40, 0, 0)));
            tick(60);
            assertTrue(child.distanceTo(parent) > 11);
            // Moving the meeting point onto the child lets it close to under 5.5 blocks of the
            // parent within 200 ticks.
            child.getBrain().setMemory(MemoryModuleType.MEETING_POINT, GlobalPos.of(level().dimension(), child.blockPosition()));
            for (int i = 0; i < 200 && child.distanceTo(parent) >= 5.5; i++) tick(1);
            assertTrue(child.distanceTo(parent) < 5.5);
            clear(at, 16);
        } finally {
            level().setDayTime(time);
        }
    }

    @Test
    void killCommandPicksAPersonByFirstNameAndKillsThroughDeath() {
        var at = site(28200, 0, 4);
        var zorvina = person(28200, 0, null);
        zorvina.setName("Zorvina Quellmark");
        var other = person(28202, 0, null);
        other.setName("Ulfric Quellmark");
        var server = TestServer.SERVER;
        // The selector matches on the first name alone. The command returns 1 for the single
        // entity it kills, and the other person with the same surname lives.
        assertEquals(1, server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/kill @e[name=Zorvina]"));
        assertTrue(zorvina.isDeadOrDying() && other.isAlive());
        // Dying through the kill marks the family tree entry deceased.
        assertTrue(zorvina.getRelationships().getFamilyEntry().isDeceased());
        clear(at, 4);
    }

    @Test
    void aResidentPiglinByALitCampfireDoesNotZombify() {
        // The campfire is 8 west and 2 south of the bell, inside the village of radius 34.
        BlockPos bell = new BlockPos(28300, 64, 0), fire = bell.offset(-8, 0, 2);
        village(bell, 34);
        var resident = spawn(EntityType.PIGLIN, 28290, 0);
        tick(1);
        // Removing the cured tag and the zombification immunity leaves the campfire as the only
        // thing holding off the change.
        resident.removeTag("mca_cured_piglin");
        resident.setImmuneToZombification(false);
        level().setBlockAndUpdate(fire, Blocks.CAMPFIRE.defaultBlockState());
        // After 41 ticks beside the lit fire it is not converting; after the same time beside the
        // unlit fire it is.
        tick(41);
        assertFalse(resident.isConverting());
        level().setBlockAndUpdate(fire, Blocks.CAMPFIRE.defaultBlockState().setValue(BlockStateProperties.LIT, false));
        tick(41);
        assertTrue(resident.isConverting());
        level().setBlockAndUpdate(fire, Blocks.AIR.defaultBlockState());
        clear(bell, 34);
    }

    @Test
    void aRiddenSpiderClimbsAWall() {
        var at = site(28450, 0, 6);
        var spider = saddled(EntityType.SPIDER, 28450, 0);
        var player = listener("spider_climber", 28450, 0);
        // Facing yaw 0 with forward pressed drives the spider toward the two-high stone wall 2
        // blocks along z.
        player.startRiding(spider, true, true);
        player.setYRot(0);
        player.zza = 1;
        for (int x = -2; x <= 2; x++) {
            for (int y = 0; y < 2; y++) level().setBlockAndUpdate(at.offset(x, y, 2), Blocks.STONE.defaultBlockState());
        }
        // The loop stops as soon as the spider reaches y 66, or after 80 ticks.
        for (int i = 0; i < 80 && spider.getY() < 66; i++) tick(1);
        assertTrue(spider.getY() >= 66);
        player.zza = 0;
        player.stopRiding();
        clear(at, 6);
    }

    @Test
    void aHoglinThatAPersonRidesRamsAZombieInItsWay() {
        var at = site(28500, 0, 12);
        var zombie = spawn(EntityType.ZOMBIE, 28500, 4);
        zombie.setNoAi(true);
        var hoglin = saddled(EntityType.HOGLIN, 28500, 0);
        var rider = person(28500, 0, null);
        // The rider's AI is off, so only the walk target given to it sends the hoglin toward z+10,
        // past the zombie 4 blocks ahead.
        rider.setNoAi(true);
        rider.startRiding(hoglin, true, true);
        rider.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(at.offset(0, 0, 10), 1f, 1));
        for (int i = 0; i < 40 && zombie.getHealth() == zombie.getMaxHealth(); i++) tick(1);
        // The ram takes exactly 6 health off the zombie.
        assertEquals(zombie.getMaxHealth() - 6, zombie.getHealth());
        rider.stopRiding();
        clear(at, 12);
    }

    @Test
    void anArchersArrowReachesAZombieUnderWaterSlowedByTheWater() {
        var at = site(28600, 0, 8);
        // Fills a 10 by 3 by 5 box of water around the archer and its target.
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-2, 0, -2), at.offset(7, 2, 2))) level().setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
        var archer = person(28600, 0, ProfessionsMCA.ARCHER);
        archer.setItemInHand(archer.getDominantHand(), new ItemStack(Items.BOW));
        var zombie = spawn(EntityType.ZOMBIE, 28604, 0);
        zombie.setNoAi(true);
        // Placed 4.2 blocks from the archer along x, at y 64.
        zombie.setPos(archer.getX() + 4.2, 64, archer.getZ());
        // The archer's battle cry may drop an anvil on it first (6 damage); then the arrow comes.
        for (int i = 0; i < 80 && (zombie.getMaxHealth() - zombie.getHealth()) % 6 == 0; i++) tick(1);
        // Water takes the arrow down to 0.6 of its speed a tick: at the edge of its reach it hurts by 1.
        assertEquals(1, (zombie.getMaxHealth() - zombie.getHealth()) % 6);
        // Drains the same box back to air before clearing the site.
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-2, 0, -2), at.offset(7, 2, 2))) level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        clear(at, 8);
    }

    @Test
    void favouriteFoodsAreWorthMoreAsGifts() {
        var at = site(28700, 0, 4);
        var person = person(28700, 0, null);
        var player = listener("food_giver", 28701, 0);
        player.setShiftKeyDown(true);
        int hearts = 0;
        for (Item food : new Item[] {Items.COOKIE, Items.MELON_SLICE, Items.BAKED_POTATO, Items.PUMPKIN_PIE}) {
            // Before each gift, sets the favourite food through the editor path. It uses an
            // MCAData tag holding that food's registry path, for example cookie for Items.COOKIE.
            CompoundTag mca = new CompoundTag();
            mca.putString("favoriteFood", BuiltInRegistries.ITEM.getKey(food).getPath());
            CompoundTag data = new CompoundTag();
            data.put("MCAData", mca);
            person.syncFromEditor(data);
            player.setItemInHand(HAND, new ItemStack(food));
            person.interact(player, HAND);
            // Any gift is worth 5, the favourite food 10 more.
            assertEquals(hearts += 15, person.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
        }
        player.setShiftKeyDown(false);
        clear(at, 4);
    }

    @Test
    void aGuardsLoyalTridentComesBackToIt() {
        var at = site(28800, 0, 12);
        var guard = person(28800, 0, ProfessionsMCA.GUARD);
        ItemStack trident = new ItemStack(Items.TRIDENT);
        // Loyalty 3 makes the thrown trident fly back to the guard.
        trident.enchant(level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.LOYALTY), 3);
        guard.setItemInHand(guard.getDominantHand(), trident);
        var zombie = spawn(EntityType.ZOMBIE, 28809, 0);
        zombie.setNoAi(true);
        ThrownTrident thrown = null;
        // Looks each tick, up to 80 ticks, for a trident owned by the guard within 16 blocks of
        // it.
        for (int i = 0; i < 80 && thrown == null; i++) {
            tick(1);
            thrown = level().getEntitiesOfClass(ThrownTrident.class, guard.getBoundingBox().inflate(16), t -> t.getOwner() == guard).stream().findFirst().orElse(null);
        }
        assertNotNull(thrown);
        for (int i = 0; i < 100 && !thrown.isRemoved(); i++) tick(1);
        // The trident is gone within 100 more ticks, and the zombie was hurt.
        assertTrue(thrown.isRemoved() && zombie.getHealth() < zombie.getMaxHealth());
        clear(at, 12);
    }
}
