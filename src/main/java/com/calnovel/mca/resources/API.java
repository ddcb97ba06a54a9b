/*
 * Loads building types and name lists from data pack JSON into the shared instance, which Names
 * reads for its picks and isBuildingBlock checks against. init walks every JSON resource under api
 * and appends to the stored collections, so several packs add to the same name list. The getters
 * hand out the stored collections directly.
 */
package com.calnovel.mca.resources;

import com.calnovel.mca.MCA;
import com.calnovel.mca.server.world.data.BuildingType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The data packs supply under {@code data/<namespace>/api/}: the building types
 * ({@code building_types.json}, first match wins) and the name lists ({@code names.json}).
 */
public final class API {
    public static Data instance = new Data();

    private API() {
    }

    public static final class Data {
        private final List<BuildingType> buildingTypes = new ArrayList<>();
        private final Map<String, List<String>> names = new HashMap<>();

        public void init(ResourceManager manager) {
            // Only the path's ending decides the file kind; a json file under api that matches
            // neither ending is parsed and then ignored.
            for (Map.Entry<Identifier, Resource> entry : manager.listResources("api", id -> id.getPath().endsWith(".json")).entrySet()) {
                try (Reader reader = entry.getValue().openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (entry.getKey().getPath().endsWith("building_types.json")) {
                        // Each top-level key names a building type, and its value holds a blocks
                        // object mapping block ids to integers, as in {"blocks":
                        // {"minecraft:chest": 1}}.
                        json.entrySet().forEach(type -> buildingTypes.add(buildingType(type.getKey(), type.getValue().getAsJsonObject())));
                    } else if (entry.getKey().getPath().endsWith("names.json")) {
                        json.entrySet().forEach(list -> list.getValue().getAsJsonArray()
                                .forEach(name -> names.computeIfAbsent(list.getKey(), k -> new ArrayList<>()).add(name.getAsString())));
                    }
                } catch (IOException | RuntimeException e) {
                    MCA.LOGGER.warn("Could not read {}", entry.getKey(), e);
                }
            }
        }

        private static BuildingType buildingType(String name, JsonObject json) {
            Map<String, Integer> blocks = new LinkedHashMap<>();
            json.getAsJsonObject("blocks").entrySet().forEach(e -> blocks.put(e.getKey(), e.getValue().getAsInt()));
            // noBeds and grouped default to false when absent.
            return new BuildingType(name, blocks, json.has("noBeds") && json.get("noBeds").getAsBoolean(),
                    json.has("grouped") && json.get("grouped").getAsBoolean());
        }

        public List<BuildingType> getBuildingTypes() {
            return buildingTypes;
        }

        /** True for the blocks that some building type counts. */
        public boolean isBuildingBlock(BlockState state) {
            // Beds count even when no building type lists them.
            if (state.is(BlockTags.BEDS)) {
                return true;
            }
            String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
            // Matches the block's full registry id, such as minecraft:chest, against each type's
            // block keys.
            return buildingTypes.stream().anyMatch(type -> type.blocks().containsKey(id));
        }

        public List<String> getNames(String list) {
            return names.getOrDefault(list, List.of());
        }
    }
}
