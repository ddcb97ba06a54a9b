package com.calnovel.mca.client.gui.immersive_library;

import com.calnovel.mca.MCA;
import com.calnovel.mca.client.gui.SkinListUpdateListener;
import com.calnovel.mca.client.gui.immersive_library.responses.ContentResponse;
import com.calnovel.mca.client.gui.immersive_library.responses.Response;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Library skin textures by content id: local content (negative ids) is read from
 * immersive_library/<id>.png, online content is downloaded once in the background. When an image
 * arrives the open screen is told if it listens for skin list updates.
 */
public final class SkinCache {
    /**
     * Images stay here for the life of the client, because nothing in this class removes them.
     * Both the calling thread and the download callbacks read and write the map.
     */
    private static final Map<Integer, NativeImage> IMAGES = new ConcurrentHashMap<>();
    /**
     * This holds ids whose load has started, so a second load cannot begin while the first runs. A
     * failed download or unreadable local file stays here and is not tried again.
     */
    private static final Set<Integer> REQUESTED = ConcurrentHashMap.newKeySet();

    private SkinCache() {
    }

    /** The texture id of the content; asking for it starts loading it the first time. */
    public static Identifier getTextureIdentifier(int contentId) {
        Identifier id = MCA.locate("immersive_library/" + contentId);
        // Set.add returns false for an id already present. So even with concurrent calls, only the
        // first caller for an id starts a load.
        if (!IMAGES.containsKey(contentId) && REQUESTED.add(contentId)) {
            // Negative ids are local content, read at once on the calling thread.
            if (contentId < 0) {
                loadLocal(contentId, id);
            } else {
                // The download runs off the client thread. The store and the texture registration
                // go back through execute onto the client thread.
                CompletableFuture.supplyAsync(() -> download(contentId))
                        .whenComplete((image, error) -> Minecraft.getInstance().execute(() -> {
                            if (error != null || image == null) {
                                MCA.LOGGER.warn("Library skin {} could not be loaded", contentId);
                            } else {
                                store(contentId, id, image);
                            }
                        }));
            }
        }
        // The id is returned at once, before its texture exists.
        return id;
    }

    /** The loaded image, or null while it is missing or loading. */
    public static NativeImage getImage(int contentId) {
        return IMAGES.get(contentId);
    }

    /** Whether the content is loaded and is a full skin (fully covered base layer). */
    public static boolean isCompleteSkin(int contentId) {
        NativeImage image = IMAGES.get(contentId);
        // The top byte is alpha, so each pixel's alpha (0 to 255) is what the coverage check sees.
        return image != null && ClassicSkinCoverage.qualifies(image.getWidth(), image.getHeight(),
                (x, y) -> image.getPixel(x, y) >>> 24);
    }

    private static void loadLocal(int contentId, Identifier id) {
        Path file = Path.of("immersive_library", contentId + ".png");
        if (!Files.exists(file)) {
            // Not saved yet: asked again on the next call.
            REQUESTED.remove(contentId);
            return;
        }
        try (InputStream stream = Files.newInputStream(file)) {
            store(contentId, id, NativeImage.read(stream));
        } catch (IOException e) {
            MCA.LOGGER.warn("Could not read local skin {}", file, e);
        }
    }

    /** The content's image, sent base64-encoded in its data field. */
    private static NativeImage download(int contentId) {
        Response response = Api.request(Api.HttpMethod.GET, ContentResponse.class, "content/mca/" + contentId);
        // An error response, or missing content or data, gives null, which the caller logs.
        if (!(response instanceof ContentResponse content) || content.content() == null || content.content().data() == null) return null;
        try {
            return NativeImage.read(Base64.getDecoder().decode(content.content().data()));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Registering the texture and reading the open screen happen here, so downloads call this from
     * the client thread.
     */
    private static void store(int contentId, Identifier id, NativeImage image) {
        IMAGES.put(contentId, image);
        Minecraft.getInstance().getTextureManager().register(id, image);
        // This lets an open list screen redraw with the new image.
        if (Minecraft.getInstance().gui.screen() instanceof SkinListUpdateListener listener) {
            listener.skinListUpdatedCallback();
        }
    }
}
