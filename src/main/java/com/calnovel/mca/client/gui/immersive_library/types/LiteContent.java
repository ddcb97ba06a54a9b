package com.calnovel.mca.client.gui.immersive_library.types;

import java.util.Set;

/** A library entry as listed, without its image or metadata. */
public record LiteContent(int contentid, int userid, String username, int likes, Set<String> tags, String title, int version) {
    /**
     * Entries without tags have none, so this is false instead of throwing.
     */
    public boolean hasTag(String tag) {
        return tags != null && tags.contains(tag);
    }
}
