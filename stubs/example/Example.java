/*
 * The example run (not part of the mod): does the host's part on the stand-in server (flat ground,
 * a bell, beds, a few villagers and a player), runs it, and prints what the mod made of it.
 */
package example;

import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;

/**
 * Deletes the world folder so each run starts fresh, starts the server, lays a 33 by 33 grass
 * floor at y 63 with a bell at the origin, three north-facing beds at x -6, 0 and 6 each with a
 * villager spawned beside it, and a player, then runs 300 ticks and prints each village's
 * buildings and residents sorted by name.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws IOException {
        deleteWorld();
        MinecraftServer server = Main.startServer();
        ServerLevel level = server.overworld();
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
        level.setBlockAndUpdate(new BlockPos(0, 64, 0), Blocks.BELL.defaultBlockState());
        for (int i = 0; i < 3; i++) {
            BlockPos foot = new BlockPos(-6 + 6 * i, 64, 8);
            level.setBlockAndUpdate(foot, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH));
            level.setBlockAndUpdate(foot.north(), Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH).setValue(BedBlock.PART, BedPart.HEAD));
            EntityType.VILLAGER.spawn(level, new BlockPos(-6 + 6 * i, 64, 3), EntitySpawnReason.NATURAL);
        }
        server.getPlayerList().placeNewPlayer(level, "Steve", UUID.nameUUIDFromBytes("Steve".getBytes()), new Vec3(2.5, 64, -3.5));

        for (int i = 0; i < 300; i++) {
            server.tickServer(() -> true);
        }

        System.out.println("Mod running on the server: " + MCA.getServer().isPresent());
        for (Village village : VillageManager.get(level)) {
            System.out.println("Village " + village.getName() + " around the bell at " + village.getCenter().toShortString()
                    + ", " + village.getBuildings().size() + " buildings, " + village.getPopulation() + " residents:");
            village.getBuildings().values().forEach(b -> System.out.println("  building: " + b.getBuildingType().name() + " at " + b.getSourceBlock().toShortString()));
            village.getResidents(level).stream().sorted(Comparator.comparing(v -> v.getName().getString())).forEach(Example::describe);
        }
        server.stopServer();
    }

    private static void describe(VillagerEntityMCA villager) {
        System.out.println("  " + villager.getName().getString() + " (" + villager.getGenetics().getGender().name().toLowerCase() + ", "
                + villager.getAgeState().name().toLowerCase() + "), home bed "
                + villager.getResidency().getHome().map(home -> home.pos().toShortString()).orElse("none")
                + ", family entry " + villager.getRelationships().getFamilyEntry().getName());
    }

    private static void deleteWorld() throws IOException {
        Path world = Path.of("world");
        if (Files.exists(world)) {
            try (var files = Files.walk(world)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
