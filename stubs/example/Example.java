/*
 * The example run (not part of the mod): does the host's part on the stand-in server (flat ground,
 * a bell, beds, a few villagers and a player), runs it, and prints what the mod made of it.
 */
package example;

import com.calnovel.mca.MCA;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        MinecraftServer server = Main.startServer();
        ServerLevel level = server.overworld();
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
        level.setBlockAndUpdate(new BlockPos(0, 64, 0), Blocks.BELL.defaultBlockState());
        for (int i = 0; i < 3; i++) {
            level.setBlockAndUpdate(new BlockPos(-6 + 4 * i, 64, 6), Blocks.RED_BED.defaultBlockState());
            Villager villager = EntityType.VILLAGER.create(level, EntitySpawnReason.NATURAL);
            villager.setPos(-6 + 4 * i + 0.5, 64, 3.5);
            level.addFreshEntity(villager);
        }
        server.getPlayerList().placeNewPlayer(level, "Steve", UUID.nameUUIDFromBytes("Steve".getBytes()), new Vec3(2.5, 64, -3.5));

        for (int i = 0; i < 200; i++) {
            server.tickServer(() -> true);
        }

        System.out.println("Mod running on the server: " + MCA.getServer().isPresent());
        for (var entity : level.getAllEntities()) {
            System.out.println("  " + entity.getType() + " at " + entity.blockPosition());
        }
        server.stopServer();
    }
}
