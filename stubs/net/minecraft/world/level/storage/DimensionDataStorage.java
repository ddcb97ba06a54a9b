/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data, each kept in {@code <folder>/<id>.dat}. */
public class DimensionDataStorage {
    /**
     * Saved data is read with RegistryAccess.EMPTY rather than the level's registries, and a
     * failed read throws UncheckedIOException. Minecraft's storage instead logs the error and
     * starts from freshly constructed data.
     */
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(net.minecraft.world.level.saveddata.SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type.id(), id -> {
            Path file = folder.resolve(id + ".dat");
            if (Files.exists(file)) {
                try {
                    return type.reader().apply(NbtIo.read(file).getCompoundOrEmpty("data"), RegistryAccess.EMPTY);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return type.constructor().get();
        });
    }

    /** Writes every dirty entry. */
    public void saveAndJoin() {
        try {
            Files.createDirectories(folder);
            for (Map.Entry<String, SavedData> e : cache.entrySet()) {
                if (e.getValue().isDirty()) {
                    CompoundTag root = new CompoundTag();
                    root.put("data", e.getValue().save(new CompoundTag(), RegistryAccess.EMPTY));
                    NbtIo.write(root, folder.resolve(e.getKey() + ".dat"));
                    e.getValue().setDirty(false);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
