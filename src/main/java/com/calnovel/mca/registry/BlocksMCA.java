/*
 * Registers the mod's blocks and the block entity types that hold their data, all in static field
 * initializers that run when the class is first touched. init() has an empty body and exists only
 * to trigger that loading. Initializers run top to bottom, so each block entity type must stay
 * below the blocks it lists.
 */
package com.calnovel.mca.registry;

import com.calnovel.mca.MCA;
import com.calnovel.mca.block.CorpseBlock;
import com.calnovel.mca.block.TombstoneBlock;
import com.calnovel.mca.block.UnderwaterTorchBlock;
import com.calnovel.mca.block.UnderwaterWallTorchBlock;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.phys.shapes.Shapes;

public final class BlocksMCA {
    public static final Block CORPSE = register("corpse", new CorpseBlock(Properties.of().strength(0.5f).sound(SoundType.WOOL)));
    public static final Block UNDERWATER_TORCH = register("underwater_torch",
            new UnderwaterTorchBlock(Properties.of().noCollision().instabreak().lightLevel(state -> 14).sound(SoundType.WOOD)));
    public static final Block UNDERWATER_WALL_TORCH = register("underwater_wall_torch",
            new UnderwaterWallTorchBlock(Properties.of().noCollision().instabreak().lightLevel(state -> 14).sound(SoundType.WOOD)));
    // The bakers table is the baker's job site (see PoiTypesMCA).
    public static final Block BAKERS_TABLE = register("bakers_table", new Block(Properties.of().strength(2.5f).sound(SoundType.WOOD)));

    public static final Block TOMBSTONE = register("tombstone",
            new TombstoneBlock(Properties.of().strength(1.5f, 6.0f).requiresCorrectToolForDrops(), Shapes.box(0.125, 0.0, 0.375, 0.875, 1.0, 0.625)));
    public static final Block WOODEN_GRAVE_MARKER = register("wooden_grave_marker",
            new TombstoneBlock(Properties.of().strength(1.0f).sound(SoundType.WOOD), Shapes.box(0.375, 0.0, 0.375, 0.625, 1.0, 0.625)));
    /**
     * Must stay below both tombstone fields; declared above them, it would be built from fields
     * still null and List.of would throw.
     */
    public static final List<Block> TOMBSTONES = List.of(TOMBSTONE, WOODEN_GRAVE_MARKER);

    public static final BlockEntityType<CorpseBlock.Data> CORPSE_DATA = registerType("corpse", CorpseBlock.Data::new, Set.of(CORPSE));
    public static final BlockEntityType<TombstoneBlock.Data> TOMBSTONE_DATA = registerType("tombstone", TombstoneBlock.Data::new, Set.copyOf(TOMBSTONES));

    private BlocksMCA() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, MCA.locate(id), block);
    }

    /**
     * Ties the factory to the set of blocks that may host this block entity; both data types are
     * registered under the same ids as their blocks, in the block entity registry.
     */
    private static <T extends BlockEntity> BlockEntityType<T> registerType(String id, BlockEntityType.BlockEntitySupplier<T> factory, Set<Block> blocks) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, MCA.locate(id), new BlockEntityType<>(factory, blocks));
    }

    /** Registers the blocks and their block entity types; called once at the mod's start. */
    public static void init() {
    }
}
