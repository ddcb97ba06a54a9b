package com.calnovel.mca.entity.ai;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.EntitiesMCA;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** The brain tests' ground: a fresh flat stretch of x 2000..2999 for each test, villagers, ticking. */
public final class BrainKit {
    /**
     * How many areas have been handed out; area() is synchronized so no two callers get the same
     * number.
     */
    private static int next;

    private BrainKit() {
    }

    public static ServerLevel level() {
        return TestServer.level();
    }

    /** The centre (ground y 64) of a new flat square of radius 20, apart from every other one. */
    public static synchronized BlockPos area() {
        int n = next++;
        // Twenty squares per row, 48 apart in x and rows 60 apart in z, so squares of radius 20
        // never touch: n 0 is (2020, -150), n 19 is (2932, -150), n 20 is (2020, -90).
        BlockPos center = new BlockPos(2020 + (n % 20) * 48, 64, -150 + (n / 20) * 60);
        TestServer.flat(center, 20);
        return center;
    }

    /** Fills the box with the block (water stays where it is put). */
    public static void fill(BlockPos from, BlockPos to, Block block) {
        // betweenClosed reuses one mutable position, so each one is copied before it is handed on.
        BlockPos.betweenClosed(from, to).forEach(pos -> level().setBlockAndUpdate(pos.immutable(), block.defaultBlockState()));
    }

    /** A roofed 3x3 room around the centre, 2-high stone walls, a closed oak door in the east wall. */
    public static BlockPos hut(BlockPos center) {
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-2, 0, -2), center.offset(2, 2, 2))) {
            // Stone goes on the roof layer two blocks up and on the outer ring; the 3x3 inside,
            // two blocks high, is left untouched.
            if (pos.getY() > center.getY() + 1 || Math.abs(pos.getX() - center.getX()) == 2 || Math.abs(pos.getZ() - center.getZ()) == 2) {
                level().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            }
        }
        BlockState door = Blocks.OAK_DOOR.defaultBlockState();
        // Both halves of the door are set by hand, replacing the east wall; the default state is a
        // closed lower half.
        level().setBlockAndUpdate(center.offset(2, 0, 0), door);
        level().setBlockAndUpdate(center.offset(2, 0, 0).above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        return center.offset(2, 0, 0);
    }

    public static VillagerEntityMCA person(BlockPos pos) {
        return person(pos, VillagerProfession.NONE);
    }

    public static VillagerEntityMCA person(BlockPos pos, ResourceKey<VillagerProfession> profession) {
        return person(pos, BuiltInRegistries.VILLAGER_PROFESSION.getValueOrThrow(profession));
    }

    public static VillagerEntityMCA person(BlockPos pos, VillagerProfession profession) {
        VillagerEntityMCA person = EntitiesMCA.PERSON.spawn(level(), pos, EntitySpawnReason.COMMAND);
        person.setProfession(profession);
        return person;
    }

    /** A mob that stays (no despawning), without AI when still. */
    public static <T extends Mob> T mob(EntityType<T> type, BlockPos pos, boolean still) {
        T mob = type.spawn(level(), pos, EntitySpawnReason.COMMAND);
        // Persistence keeps the mob from despawning in the middle of a test.
        mob.setPersistenceRequired();
        mob.setNoAi(still);
        return mob;
    }

    /** Ticks until the condition holds (true) or the ticks run out (false). */
    public static boolean tickUntil(BooleanSupplier done, int ticks) {
        // The condition is checked before each tick and once more after the last, so 0 ticks still
        // checks once.
        for (int i = 0; i < ticks; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            TestServer.tick(1);
        }
        return done.getAsBoolean();
    }

    public static boolean carries(VillagerEntityMCA person, Item item) {
        return person.getInventory().getItems().stream().anyMatch(stack -> stack.is(item));
    }

    /** Whether the player was told the translation key (as a message or a part of one). */
    public static boolean told(ServerPlayer player, String key) {
        // Every message and every direct sibling is cast to MutableComponent; only one level of
        // siblings is searched.
        return player.getReceivedMessages().stream().anyMatch(message -> key.equals(((MutableComponent) message).getKey())
                || message.getSiblings().stream().anyMatch(part -> key.equals(((MutableComponent) part).getKey())));
    }

    /** Runs the body at the given day time, then puts the time back. */
    public static void at(long dayTime, Runnable body) {
        // The old time is put back even when the body fails an assertion.
        long before = level().getDayTime();
        level().setDayTime(dayTime);
        try {
            body.run();
        } finally {
            level().setDayTime(before);
        }
    }
}
