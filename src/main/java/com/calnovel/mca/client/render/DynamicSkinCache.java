package com.calnovel.mca.client.render;

import com.calnovel.mca.MCA;
import com.calnovel.mca.client.gui.immersive_library.SkinCache;
import com.calnovel.mca.client.resources.EyeExpressionPixels;
import com.calnovel.mca.util.ImmersiveLibraryIds;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Flattens a person's texture layers into one player-style skin texture, once per combination of
 * layers and colours.
 */
public final class DynamicSkinCache {
    /**
     * Maps texture key to stitched texture. Entries are never removed.
     */
    private static final Map<String, Identifier> STITCHED = new ConcurrentHashMap<>();
    /**
     * Maps skin plus expression to painted texture. Entries are never removed.
     */
    private static final Map<String, Identifier> EXPRESSIONS = new ConcurrentHashMap<>();

    private DynamicSkinCache() {
    }

    /**
     * The stitched skin's texture id, or null while none of its layers can be loaded (it is tried
     * again on the next call). A classic skin replaces skin, clothes and hair; accessories go on
     * top of either.
     */
    public static Identifier getOrCreateStitchedSkin(VillagerVisuals visuals) {
        // An equal key means the same layers and dyes, so a finished texture is reused as is.
        String key = visuals.textureKey();
        Identifier done = STITCHED.get(key);
        if (done != null) return done;
        List<NativeImage> layers = new ArrayList<>();
        if (!visuals.classicSkin().isBlank()) {
            add(layers, visuals.classicSkin(), 0);
        } else {
            add(layers, visuals.skinLayer(), visuals.skinDye());
            add(layers, visuals.clothes(), 0);
            add(layers, visuals.hair(), visuals.hairDye());
        }
        visuals.accessories().forEach(accessory -> add(layers, accessory, 0));
        // Nothing is cached, so the layers are looked up again on the next call.
        if (layers.isEmpty()) return null;
        // The canvas is square and as wide as the widest layer. A 64 and a 128 layer give 128 by
        // 128.
        int size = layers.stream().mapToInt(NativeImage::getWidth).max().orElse(64);
        // The true flag zero-fills, so the canvas starts fully transparent and the first layer
        // lands on nothing.
        NativeImage result = new NativeImage(size, size, true);
        // Layers blend in the order they were added: base, clothes, hair, then accessories on top.
        for (NativeImage layer : layers) {
            // On a 128 canvas, a 64-wide layer at x 100 reads column 50.
            for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) {
                // Layers of another size are sampled at the matching spot, as if scaled.
                int over = layer.getPixel(x * layer.getWidth() / size, Math.min(layer.getHeight() - 1, y * layer.getWidth() / size));
                result.setPixel(x, y, blend(result.getPixel(x, y), over));
            }
        }
        // Ids are numbered by the count of finished textures, so the first is dynamic_skin/0.
        Identifier id = MCA.locate("dynamic_skin/" + STITCHED.size());
        Minecraft.getInstance().getTextureManager().register(id, result);
        STITCHED.put(key, id);
        return id;
    }

    /**
     * The skin with an eye expression ("hurt" or "scared") painted over its eyes, made once per
     * skin; the plain skin while its image is not loaded.
     */
    public static Identifier withExpression(Identifier skin, String expression) {
        String key = skin + "|" + expression;
        Identifier done = EXPRESSIONS.get(key);
        if (done != null) return done;
        NativeImage source = Minecraft.getInstance().getTextureManager().getImage(skin);
        // Nothing is cached, so the next call tries again once the skin has loaded.
        if (source == null) return skin;
        NativeImage result = new NativeImage(source.getWidth(), source.getHeight(), source.getPixels());
        for (int y = 0; y < result.getHeight(); y++) for (int x = 0; x < result.getWidth(); x++) {
            int paint = EyeExpressionPixels.pixel(expression, result.getWidth(), x, y);
            // Paint 0 leaves the pixel as it is. Any other paint replaces it outright, without
            // blending.
            if (paint != 0) result.setPixel(x, y, paint);
        }
        Identifier id = MCA.locate("expression/" + EXPRESSIONS.size());
        Minecraft.getInstance().getTextureManager().register(id, result);
        EXPRESSIONS.put(key, id);
        return id;
    }

    /** Adds the layer's image, tinted by the dye when it is not 0; missing images are skipped. */
    private static void add(List<NativeImage> layers, String skinId, int dye) {
        NativeImage image = image(skinId);
        // A missing layer is skipped, and stitching carries on with the rest.
        if (image == null) return;
        if (dye != 0) {
            // The tint goes onto a new image. The cached source is only read, so it stays
            // untinted.
            NativeImage tinted = new NativeImage(image.getWidth(), image.getHeight(), true);
            for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) {
                tinted.setPixel(x, y, multiply(image.getPixel(x, y), dye));
            }
            image = tinted;
        }
        layers.add(image);
    }

    /** The image behind a skin id: library content from the skin cache, others from the textures. */
    static NativeImage image(String skinId) {
        // A null or blank id means no layer.
        if (skinId == null || skinId.isBlank()) return null;
        OptionalInt content = ImmersiveLibraryIds.contentId(skinId);
        if (content.isPresent()) {
            // This is called to start the library load. The image stays null until it arrives.
            SkinCache.getTextureIdentifier(content.getAsInt());
            return SkinCache.getImage(content.getAsInt());
        }
        Identifier id = Identifier.tryParse(skinId);
        // tryParse gives null for a malformed id instead of throwing.
        return id == null ? null : Minecraft.getInstance().getTextureManager().getImage(id);
    }

    /**
     * Each colour is scaled by the dye's, and alpha is kept. The dye's top byte is ignored. For
     * example, 200 with dye 128 gives 200*128/255 = 100.
     */
    private static int multiply(int argb, int rgb) {
        int r = (argb >>> 16 & 255) * (rgb >>> 16 & 255) / 255;
        int g = (argb >>> 8 & 255) * (rgb >>> 8 & 255) / 255;
        int b = (argb & 255) * (rgb & 255) / 255;
        return argb & 0xFF000000 | r << 16 | g << 8 | b;
    }

    /** Draws over on top of under by the over pixel's alpha. */
    private static int blend(int under, int over) {
        // An opaque over pixel replaces the under pixel, and a transparent one leaves it
        // unchanged.
        int alpha = over >>> 24;
        if (alpha == 255) return over;
        if (alpha == 0) return under;
        // For example, over alpha 128 on an opaque pixel gives 128 + 255*127/255 = 255.
        int outAlpha = alpha + (under >>> 24) * (255 - alpha) / 255;
        int[] result = new int[3];
        // Shifts 16, 8 and 0 fill result[0], [1] and [2].
        for (int shift = 16, i = 0; shift >= 0; shift -= 8, i++) {
            int o = over >>> shift & 255, u = under >>> shift & 255;
            // Each colour is weighted by its share of alpha and then divided by outAlpha. For
            // example, 255 at alpha 128 over an opaque 0 gives 32640/255 = 128.
            result[i] = outAlpha == 0 ? 0 : (o * alpha + u * (under >>> 24) * (255 - alpha) / 255) / outAlpha;
        }
        return outAlpha << 24 | result[0] << 16 | result[1] << 8 | result[2];
    }
}
