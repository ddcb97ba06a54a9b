package com.calnovel.mca.resources.data.skin;

import java.util.Map;

/** A hair style: a texture per layer, drawn from BASE up. */
public record HairStyle(String id, String name, int gender, float chance, Map<LayeredHair.Category, String> layers) {
    /** A style that is a single hair texture as its base layer. */
    public static HairStyle fromHair(Hair hair) {
        // The hair's id serves both as the style id and as the texture of its only layer; Map.of
        // makes the layer map immutable.
        return new HairStyle(hair.getId(), hair.getName(), hair.getGender(), hair.getChance(),
                Map.of(LayeredHair.Category.BASE, hair.getId()));
    }
}
