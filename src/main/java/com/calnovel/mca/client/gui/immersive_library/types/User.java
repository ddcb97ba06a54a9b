package com.calnovel.mca.client.gui.immersive_library.types;

import java.util.List;

/** A library user with the entries they submitted. */
public record User(int userid, String username, boolean moderator, List<LiteContent> submissions) {
    /**
     * Null submissions read as an empty list.
     */
    public List<LiteContent> submissions() {
        return submissions == null ? List.of() : submissions;
    }
}
