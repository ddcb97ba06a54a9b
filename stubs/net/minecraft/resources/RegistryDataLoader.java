/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * Reads the data packs' world generation registries once, as a world loads. Only structure sets
 * ({@code worldgen/structure_set/*.json}, their "structures" list) are read; a structure that no
 * one registered is entered as a plain structure of that id.
 */
public final class RegistryDataLoader {
    private RegistryDataLoader() {
    }

    public static void load(ResourceManager manager) {
        Registry<StructureSet> sets = MappedRegistry.byKey(Registries.STRUCTURE_SET);
        Registry<Structure> structures = MappedRegistry.byKey(Registries.STRUCTURE);
        for (Map.Entry<Identifier, Resource> file : manager.listResources("worldgen/structure_set", id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            Identifier id = Identifier.fromNamespaceAndPath(file.getKey().getNamespace(), path.substring("worldgen/structure_set/".length(), path.length() - 5));
            if (sets.containsKey(id)) {
                continue;
            }
            List<Holder<Structure>> entries = new ArrayList<>();
            try (Reader reader = file.getValue().openAsReader()) {
                for (JsonElement entry : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("structures")) {
                    Identifier structure = Identifier.parse(entry.getAsJsonObject().get("structure").getAsString());
                    entries.add(structures.wrapAsHolder(structures.getOptional(structure).orElseGet(() -> Registry.register(structures, structure, new Structure()))));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Registry.register(sets, id, new StructureSet(entries));
        }
    }
}
