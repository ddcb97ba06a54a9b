/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/**
 * The client's textures by id: images registered at run time, or PNGs found on the class path
 * under assets/namespace/path (with or without a textures/ folder and the .png ending).
 */
public class TextureManager {
    private final Map<Identifier, NativeImage> textures = new ConcurrentHashMap<>();

    public void register(Identifier id, NativeImage image) {
        textures.put(id, image);
    }

    public void release(Identifier id) {
        textures.remove(id);
    }

    public boolean has(Identifier id) {
        return textures.containsKey(id);
    }

    /** The image of a texture, loading it from the class path the first time; null if none. */
    public NativeImage getImage(Identifier id) {
        NativeImage image = textures.get(id);
        if (image != null) {
            return image;
        }
        // Also tries a textures/ folder and adds .png; Minecraft takes the id as the exact file
        // path.
        String path = id.getPath().endsWith(".png") ? id.getPath() : id.getPath() + ".png";
        for (String candidate : new String[]{"/assets/" + id.getNamespace() + "/" + path, "/assets/" + id.getNamespace() + "/textures/" + path}) {
            try (InputStream stream = TextureManager.class.getResourceAsStream(candidate)) {
                if (stream != null) {
                    image = NativeImage.read(stream);
                    textures.put(id, image);
                    return image;
                }
            } catch (IOException ignored) {
                // An unreadable file counts as missing.
            }
        }
        return null;
    }
}
