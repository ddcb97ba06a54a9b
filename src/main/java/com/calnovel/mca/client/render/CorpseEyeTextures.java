package com.calnovel.mca.client.render;

import com.calnovel.mca.MCA;
import com.calnovel.mca.client.resources.ClosedEyePixels;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/** Skin textures with the eyes painted shut, for corpses. */
public final class CorpseEyeTextures {
    /**
     * Maps skin id to finished copy. Entries are never removed.
     */
    private static final Map<String, Identifier> CLOSED = new ConcurrentHashMap<>();

    private CorpseEyeTextures() {
    }

    /**
     * The closed-eye copy of a skin, made once per skin id. While the skin's image cannot be
     * loaded the open-eyed texture is returned and the copy is tried again later.
     */
    public static Identifier closed(String skinId, Identifier texture) {
        if (texture == null) return null;
        Identifier done = CLOSED.get(skinId);
        if (done != null) return done;
        NativeImage source = DynamicSkinCache.image(skinId);
        if (source == null) source = Minecraft.getInstance().getTextureManager().getImage(texture);
        // Nothing is cached here, so the next call tries again.
        if (source == null) return texture;
        int[] pixels = source.getPixels();
        ClosedEyePixels.apply(pixels, source.getWidth(), source.getHeight());
        // Ids are numbered by the count of finished copies, so the first is corpse_eyes/0.
        Identifier id = MCA.locate("corpse_eyes/" + CLOSED.size());
        Minecraft.getInstance().getTextureManager().register(id, new NativeImage(source.getWidth(), source.getHeight(), pixels));
        // The copy is cached only once registered, so a later call returns it without repainting.
        CLOSED.put(skinId, id);
        return id;
    }
}
