/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

public final class PoiTypes {
    public static final ResourceKey<PoiType> HOME = key("home");
    public static final ResourceKey<PoiType> MEETING = key("meeting");
    public static final ResourceKey<PoiType> NETHER_PORTAL = key("nether_portal");
    public static final ResourceKey<PoiType> ARMORER = key("armorer");
    public static final ResourceKey<PoiType> CLERIC = key("cleric");
    public static final ResourceKey<PoiType> FARMER = key("farmer");

    private static final Map<BlockState, Holder<PoiType>> TYPE_BY_STATE = new HashMap<>();

    private PoiTypes() {
    }

    private static ResourceKey<PoiType> key(String id) {
        return ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace(id));
    }

    public static Optional<Holder<PoiType>> forState(BlockState state) {
        return Optional.ofNullable(TYPE_BY_STATE.get(state));
    }

    private static void registerBlockStates(Holder<PoiType> type, Set<BlockState> states) {
        states.forEach(state -> {
            if (TYPE_BY_STATE.put(state, type) != null) {
                throw new IllegalStateException(state + " is defined in more than one PoI type");
            }
        });
    }

    /** Registers a type for the given states and links the states to it. */
    public static Holder<PoiType> register(Registry<PoiType> registry, ResourceKey<PoiType> key, Set<BlockState> states, int maxTickets, int validRange) {
        Registry.register(registry, key, new PoiType(states, maxTickets, validRange));
        Holder<PoiType> holder = registry.getOrThrow(key);
        registerBlockStates(holder, states);
        return holder;
    }

    private static Set<BlockState> states(Block block) {
        return Set.copyOf(block.getStateDefinition().getPossibleStates());
    }

    /**
     * The game's bootstrap registers every villager workstation and more; this stub registers only
     * these six types, so forState finds nothing for other workstation blocks.
     */
    public static void bootstrap() {
        // The game's own home list names the coloured beds; the straw bed came later and is not in it.
        Set<BlockState> beds = BuiltInRegistries.BLOCK.stream().filter(b -> b instanceof BedBlock && b != Blocks.STRAW_BED).flatMap(b -> b.getStateDefinition().getPossibleStates().stream())
                .filter(state -> state.getValue(BedBlock.PART) == BedPart.HEAD).collect(Collectors.toSet());
        register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, HOME, beds, 1, 1);
        register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, MEETING, states(Blocks.BELL), 32, 6);
        register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, NETHER_PORTAL, states(Blocks.NETHER_PORTAL), 0, 1);
        register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, ARMORER, states(Blocks.BLAST_FURNACE), 1, 1);
        register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, CLERIC, states(Blocks.BREWING_STAND), 1, 1);
        // The game's farmer type matches the composter; this stub links the clay block's states
        // instead.
        register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, FARMER, states(Blocks.CLAY), 1, 1);
    }
}
