package com.calnovel.mca.client.gui.immersive_library.types;

import java.util.Set;

/**
 * A full library entry: the listing fields, its metadata as JSON text and its image as base64 PNG
 * (data).
 */
public record Content(int contentid, int userid, String username, int likes, Set<String> tags, String title, int version,
                      String meta, String data) {
    /**
     * Absent tags read as an empty set, never null.
     */
    public Set<String> tags() {
        return tags == null ? Set.of() : tags;
    }

    /**
     * Null or blank metadata reads as an empty JSON object, so callers always get text they can
     * parse.
     */
    public String meta() {
        return meta == null || meta.isBlank() ? "{}" : meta;
    }
}
