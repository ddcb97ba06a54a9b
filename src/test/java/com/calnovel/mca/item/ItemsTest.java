/*
 * Exercises the mod's items through the calls a player's actions reach. It covers placing a corpse
 * on a block face, and corpse and plastic stacks emptying while corpses are disabled. It also
 * covers recharging the staff with nether stars on an anvil and a grindstone, a baby item that can
 * be neither given nor dropped until invalidated, staff use and the villager editor, a family book
 * put on a lectern, and torches placed in water near a village. Two helpers join a player with a
 * chosen stack and send a right-click on a block face.
 */
package com.calnovel.mca.item;

import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.Config;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.block.CorpseBlock;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.BlocksMCA;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ItemsMCA;
import com.calnovel.mca.block.UnderwaterTorchBlock;
import com.calnovel.mca.block.UnderwaterWallTorchBlock;
import com.calnovel.mca.server.Corpses;
import com.calnovel.mca.server.world.data.VillageManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The mod's items as a player uses them (x 7000..7199). */
class ItemsTest {
    /**
     * The one server level used by every helper and test.
     */
    static final ServerLevel L = TestServer.level();

    /** A player at x, z holding the stack in the selected slot. */
    static ServerPlayer holding(String name, int x, int z, ItemStack stack) {
        ServerPlayer player = TestServer.join(name, new Vec3(x + 0.5, 64, z + 0.5));
        // Clearing the inventory and the sneak flag leaves the given stack as the only item and
        // makes the click a plain one, whatever state the joined player had before.
        player.getInventory().clearContent();
        player.setShiftKeyDown(false);
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), stack);
        return player;
    }

    /** The player right-clicks the face of the block. */
    static InteractionResult click(ServerPlayer player, BlockPos pos, Direction face) {
        // The hit lies at the block's centre on the given face, and the final false marks it as
        // not being inside the block.
        return player.gameMode.useItemOn(player, L, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    static ItemStack corpse() {
        CompoundTag body = new CompoundTag();
        // The token includes System.nanoTime, so each call builds a body with its own token value.
        body.putString("Token", "t-" + System.nanoTime());
        body.putString("Name", "Ada");
        CompoundTag looks = new CompoundTag();
        looks.putFloat("skin", 0.5f);
        body.put("Appearance", looks);
        return Corpses.stack(body);
    }

    @Test
    void aCorpseGoesDownOnTopFacesOnlyAndAnEmptyBodyCrumblesWhileCarried() {
        TestServer.flat(new BlockPos(7000, 64, 0), 6);
        ServerPlayer player = holding("ItemsCorpse", 7000, 0, corpse());
        BlockPos ground = new BlockPos(7002, 63, 0);
        // Clicking the ground block's north side fails and its top succeeds. The corpse block then
        // stands on top of the ground block.
        assertEquals(InteractionResult.FAIL, click(player, ground, Direction.NORTH));
        assertEquals(InteractionResult.SUCCESS, click(player, ground, Direction.UP));
        // The placed block's data keeps the body compound, so the name written by corpse() can be
        // read back from it.
        assertTrue(L.getBlockEntity(ground.above()) instanceof CorpseBlock.Data data && data.body.getStringOr("Name", "").equals("Ada"));
        // Placing the corpse uses up the single stack in hand.
        assertTrue(player.getMainHandItem().isEmpty());
        // A corpse item without a body is not valid: the player's inventory tick empties it.
        player.getInventory().setItem(5, new ItemStack(ItemsMCA.CORPSE));
        TestServer.tick(1);
        assertTrue(player.getInventory().getItem(5).isEmpty());
    }

    @Test
    void corpseAndPlasticStacksVanishWhileCorpsesAreOff() {
        ItemStack corpse = corpse();
        ItemStack plastic = new ItemStack(ItemsMCA.PLASTIC, 3);
        ItemStack bread = new ItemStack(Items.BREAD);
        // The setting is global, so the finally block turns it back on for later tests.
        Config.getInstance().enableCorpses = false;
        try {
            // The stacks were created before the setting changed, yet they now read as empty.
            // Bread is unaffected.
            assertTrue(corpse.isEmpty());
            assertTrue(plastic.isEmpty());
            assertFalse(bread.isEmpty());
        } finally {
            Config.getInstance().enableCorpses = true;
        }
        // The removal sticks once seen.
        assertEquals(0, plastic.getCount());
    }

    @Test
    void aStarRechargesTheStaffOnAnAnvilAndAGrindstoneKeepsTheOtherStars() {
        ServerPlayer player = holding("ItemsStaff", 7010, 0, ItemStack.EMPTY);
        ItemStack worn = new ItemStack(ItemsMCA.STAFF_OF_LIFE);
        // The staff starts at damage 8. Slot 2 of the anvil shows the result of adding a star: the
        // staff at damage 0.
        worn.setDamageValue(8);
        AnvilMenu anvil = new AnvilMenu(1, player.getInventory());
        anvil.placeInSlot(0, worn.copy());
        anvil.placeInSlot(1, new ItemStack(Items.NETHER_STAR));
        assertEquals(0, anvil.getSlot(2).getItem().getDamageValue());

        GrindstoneMenu grindstone = new GrindstoneMenu(2, player.getInventory());
        // Three stars go in the first grindstone input and the worn staff in the second.
        assertTrue(grindstone.placeInSlot(0, new ItemStack(Items.NETHER_STAR, 3)));
        grindstone.placeInSlot(1, worn.copy());
        // Taking the result uses one star and the staff, so 3 − 1 = 2 stars remain and the second
        // input is empty.
        ItemStack repaired = grindstone.takeFromSlot(player, 2);
        assertTrue(repaired.is(ItemsMCA.STAFF_OF_LIFE));
        assertEquals(0, repaired.getDamageValue());
        assertEquals(2, grindstone.getSlot(0).getItem().getCount());
        assertTrue(grindstone.getSlot(1).getItem().isEmpty());
        // A whole staff is no repair job.
        grindstone.placeInSlot(1, new ItemStack(ItemsMCA.STAFF_OF_LIFE));
        assertTrue(grindstone.getSlot(2).getItem().isEmpty());
    }

    @Test
    void aBabyIsNeitherGivenAwayNorDroppedUntilInvalidated() {
        TestServer.flat(new BlockPos(7020, 64, 0), 4);
        VillagerEntityMCA villager = EntitiesMCA.PERSON.spawn(L, new BlockPos(7021, 64, 0), EntitySpawnReason.COMMAND);
        ServerPlayer player = holding("ItemsBaby", 7020, 0, new ItemStack(ItemsMCA.BABY_GIRL));
        // The sneaking interaction leaves the baby in hand and sends a chat message containing the
        // gift.baby text.
        player.setShiftKeyDown(true);
        villager.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(player.getMainHandItem().is(ItemsMCA.BABY_GIRL));
        assertTrue(player.getReceivedMessages().getLast().getString().contains(net.minecraft.network.chat.Component.translatable("gift.baby").getString()));
        // While the baby is valid, drop(true) returns null and keeps it in hand, and an overlay
        // with the no-drop text is shown instead.
        assertNull(player.drop(true));
        assertTrue(player.getMainHandItem().is(ItemsMCA.BABY_GIRL));
        assertTrue(player.getReceivedOverlays().getLast().getString().contains(net.minecraft.network.chat.Component.translatable("item.mca.baby.no_drop").getString()));
        // Once the held stack is invalidated, the same drop returns an entity and empties the
        // hand.
        BabyItem.invalidate(player.getMainHandItem());
        assertNotNull(player.drop(true));
        assertTrue(player.getMainHandItem().isEmpty());
        villager.discard();
    }

    @Test
    void theStaffFailsWhenWornOutAndTheEditorOnlyTakesPeople() {
        ItemStack staff = new ItemStack(ItemsMCA.STAFF_OF_LIFE);
        ServerPlayer player = holding("ItemsTools", 7030, 0, staff);
        // A new staff can be used; at damage 9 the same use returns FAIL.
        assertEquals(InteractionResult.SUCCESS, staff.use(L, player, InteractionHand.MAIN_HAND));
        staff.setDamageValue(9);
        assertEquals(InteractionResult.FAIL, staff.use(L, player, InteractionHand.MAIN_HAND));
        VillagerEntityMCA villager = EntitiesMCA.PERSON.spawn(L, new BlockPos(7031, 64, 0), EntitySpawnReason.COMMAND);
        var pig = EntityType.PIG.spawn(L, new BlockPos(7032, 64, 0), EntitySpawnReason.COMMAND);
        ItemStack editor = new ItemStack(ItemsMCA.VILLAGER_EDITOR);
        // The editor answers SUCCESS on a villager and PASS on a pig, so for other mobs the
        // interaction is left to normal handling.
        assertEquals(InteractionResult.SUCCESS, editor.interactLivingEntity(player, villager, InteractionHand.MAIN_HAND));
        assertEquals(InteractionResult.PASS, editor.interactLivingEntity(player, pig, InteractionHand.MAIN_HAND));
        villager.discard();
        pig.discard();
    }

    @Test
    void aModBookIsWrittenOutWhenItGoesOnALectern() {
        BlockPos lectern = new BlockPos(7040, 64, 0);
        L.setBlockAndUpdate(lectern, Blocks.LECTERN.defaultBlockState());
        ServerPlayer player = holding("ItemsBook", 7040, 2, new ItemStack(ItemsMCA.BOOK_FAMILY));
        // The book is put on the lectern by clicking its top face with the family book in hand.
        assertEquals(InteractionResult.SUCCESS, click(player, lectern, Direction.UP));
        ItemStack book = ((net.minecraft.world.level.block.entity.LecternBlockEntity) L.getBlockEntity(lectern)).getBook();
        var content = book.get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT);
        assertNotNull(content);
        // The lectern holds a written book whose first page equals the translated first family
        // page, so the mod book was written out when placed.
        assertEquals(net.minecraft.network.chat.Component.translatable("mca.books.family.0").getString(), content.pages().getFirst().raw().getString());
    }
    @Test
    void torchesPutIntoWaterOfAnUnderwaterVillageKeepBurning() {
        TestServer.flat(new BlockPos(7100, 64, 0), 6);
        // The water box is 11 by 3 by 9 blocks (x 7096 to 7106, y 64 to 66, z -4 to 4) and covers
        // the flat area.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(7096, 64, -4), new BlockPos(7106, 66, 4))) {
            L.setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
        }
        BlockPos bell = new BlockPos(7100, 64, 0);
        L.setBlockAndUpdate(bell, Blocks.BELL.defaultBlockState());
        // A village is created at the bell position, close to where both torches are placed.
        VillageManager.get(L).createVillage(bell);
        // The stone block at x 7104 is what the wall torch is attached to.
        L.setBlockAndUpdate(new BlockPos(7104, 64, 0), Blocks.STONE.defaultBlockState());
        ServerPlayer player = holding("ItemsTorch", 7101, 2, new ItemStack(Items.TORCH, 2));
        // Clicking the top of the block under x 7102, y 64 puts a torch into the water there, and
        // it becomes the waterlogged underwater torch.
        click(player, new BlockPos(7102, 63, 0), Direction.UP);
        assertTrue(L.getBlockState(new BlockPos(7102, 64, 0)).is(BlocksMCA.UNDERWATER_TORCH));
        assertTrue(L.getBlockState(new BlockPos(7102, 64, 0)).getValue(UnderwaterTorchBlock.WATERLOGGED));
        // Clicking the stone's west face puts the torch in the water at x 7103, facing west, away
        // from the stone.
        click(player, new BlockPos(7104, 64, 0), Direction.WEST);
        var wall = L.getBlockState(new BlockPos(7103, 64, 0));
        assertTrue(wall.is(BlocksMCA.UNDERWATER_WALL_TORCH));
        assertEquals(Direction.WEST, wall.getValue(UnderwaterWallTorchBlock.FACING));
        // Both torches hold the water they stand in.
        assertTrue(L.isWaterAt(new BlockPos(7102, 64, 0)) && L.isWaterAt(new BlockPos(7103, 64, 0)));
        // On dry ground the torch stays a torch.
        click(holding("ItemsTorch", 7095, 6, new ItemStack(Items.TORCH)), new BlockPos(7095, 63, 6), Direction.UP);
        assertTrue(L.getBlockState(new BlockPos(7095, 64, 6)).is(Blocks.TORCH));
    }
}
