package com.calnovel.mca.server.world.data;

import com.calnovel.mca.resources.API;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One building of a village: the blocks of note around its source block (a bed, a bell, a
 * jukebox), which decide its type.
 */
public final class Building {
    /** How far from its source block a building reaches. */
    static final int RADIUS = 4;

    private final int id;
    private final BlockPos sourceBlock;
    private final BuildingType type;
    private final Map<Identifier, List<BlockPos>> blocks;

    Building(int id, BlockPos sourceBlock, BuildingType type, Map<Identifier, List<BlockPos>> blocks) {
        this.id = id;
        this.sourceBlock = sourceBlock;
        this.type = type;
        this.blocks = blocks;
    }

    /** Reads the blocks around the source and takes the first building type whose needs they meet. */
    static Optional<Building> scan(ServerLevel level, int id, BlockPos source) {
        Map<Identifier, List<BlockPos>> found = new HashMap<>();
        // A 9 x 5 x 9 box of 405 blocks: x and z within RADIUS, y from one below to three above
        // the source.
        for (BlockPos pos : BlockPos.betweenClosed(source.offset(-RADIUS, -1, -RADIUS), source.offset(RADIUS, 3, RADIUS))) {
            BlockState state = level.getBlockState(pos);
            if (API.instance.isBuildingBlock(state)) {
                // immutable() because betweenClosed reuses one mutable position.
                found.computeIfAbsent(BuiltInRegistries.BLOCK.getKey(state.getBlock()), k -> new ArrayList<>()).add(pos.immutable());
            }
        }
        BlockState sourceState = level.getBlockState(source);
        // When several types fit, the order of getBuildingTypes decides; the first match wins.
        return API.instance.getBuildingTypes().stream().filter(type -> needs(type, sourceState) && matches(type, found)).findFirst()
                .map(type -> new Building(id, source, type, found));
    }

    /** A building is typed by its source block: a bed makes a room with beds, a bell a town center. */
    private static boolean needs(BuildingType type, BlockState source) {
        // The source block must itself be one of the type's requirements; "#beds" is the only tag
        // it is tested against.
        return type.blocks().keySet().stream().anyMatch(need -> need.equals("#beds") ? source.is(BlockTags.BEDS)
                : need.equals(BuiltInRegistries.BLOCK.getKey(source.getBlock()).toString()));
    }

    private static boolean matches(BuildingType type, Map<Identifier, List<BlockPos>> found) {
        return type.blocks().entrySet().stream().allMatch(need -> count(need.getKey(), found) >= need.getValue());
    }

    private static int count(String requirement, Map<Identifier, List<BlockPos>> found) {
        // Both blocks of each bed are found, and the sum is halved with integer division: 5 bed
        // blocks give 2.
        if (requirement.startsWith("#beds")) {
            // A bed is counted once, by its head.
            return (int) found.entrySet().stream().filter(e -> BlockTags.contains(BlockTags.BEDS, BuiltInRegistries.BLOCK.getValue(e.getKey())))
                    .mapToLong(e -> e.getValue().size()).sum() / 2;
        }
        return found.getOrDefault(Identifier.parse(requirement), List.of()).size();
    }

    public int getId() {
        return id;
    }

    public BuildingType getBuildingType() {
        return type;
    }

    public BlockPos getSourceBlock() {
        return sourceBlock;
    }

    public BlockPos getCenter() {
        return sourceBlock;
    }

    /** Buildings stand on the ground: floor 0 for all of them. */
    public int getFloorNumber() {
        return 0;
    }

    public Map<Identifier, List<BlockPos>> getBlocks() {
        return blocks;
    }

    public boolean containsPos(BlockPos pos) {
        // The same box that scan reads: x and z within RADIUS, y from one below to three above.
        return Math.abs(pos.getX() - sourceBlock.getX()) <= RADIUS && Math.abs(pos.getZ() - sourceBlock.getZ()) <= RADIUS
                && pos.getY() >= sourceBlock.getY() - 1 && pos.getY() <= sourceBlock.getY() + 3;
    }

    public Stream<BlockPos> getBlockPosStream() {
        return blocks.values().stream().flatMap(Collection::stream);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", id);
        tag.putLong("source", sourceBlock.asLong());
        tag.putString("type", type.name());
        CompoundTag blockTag = new CompoundTag();
        blocks.forEach((block, positions) -> blockTag.putLongArray(block.toString(), positions.stream().mapToLong(BlockPos::asLong).toArray()));
        tag.put("blocks", blockTag);
        return tag;
    }

    static Optional<Building> load(CompoundTag tag) {
        // An unknown type name yields empty, so that building is dropped on load.
        Optional<BuildingType> type = API.instance.getBuildingTypes().stream().filter(t -> t.name().equals(tag.getStringOr("type", ""))).findFirst();
        Map<Identifier, List<BlockPos>> blocks = new HashMap<>();
        CompoundTag blockTag = tag.getCompoundOrEmpty("blocks");
        for (String key : blockTag.keySet()) {
            List<BlockPos> positions = new ArrayList<>();
            // A key without a long array loads as an empty list.
            for (long packed : blockTag.getLongArray(key).orElse(new long[0])) {
                positions.add(BlockPos.of(packed));
            }
            blocks.put(Identifier.parse(key), positions);
        }
        // A missing id reads as 0, and a missing source as BlockPos.of(0L).
        return type.map(t -> new Building(tag.getIntOr("id", 0), BlockPos.of(tag.getLongOr("source", 0L)), t, blocks));
    }
}
