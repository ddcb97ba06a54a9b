package com.calnovel.mca.resources;

import com.calnovel.mca.MCA;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** The data that packs supply under {@code data/<namespace>/api/}, reloaded with the server's resources. */
public final class API {
    public static Data instance = new Data();

    private API() {
    }

    public static final class Data {
        private final Map<Identifier, JsonElement> entries = new HashMap<>();

        public void init(ResourceManager manager) {
            for (Map.Entry<Identifier, Resource> entry : manager.listResources("api", id -> id.getPath().endsWith(".json")).entrySet()) {
                try (Reader reader = entry.getValue().openAsReader()) {
                    entries.put(entry.getKey(), JsonParser.parseReader(reader));
                } catch (IOException | RuntimeException e) {
                    MCA.LOGGER.warn("Could not read {}", entry.getKey(), e);
                }
            }
        }
    }
}
