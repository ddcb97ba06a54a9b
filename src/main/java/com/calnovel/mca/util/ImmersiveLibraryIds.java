package com.calnovel.mca.util;

import java.util.OptionalInt;

/** Skin ids of the form immersive_library:<content id> point at library content. */
public final class ImmersiveLibraryIds {
    public static final String PREFIX = "immersive_library:";

    private ImmersiveLibraryIds() {
    }

    /**
     * The content id of a library skin id; empty for other ids and for a suffix that is not a
     * whole number. Negative ids are local content.
     */
    public static OptionalInt contentId(String skinId) {
        // Null reads as not a library id.
        if (skinId == null || !skinId.startsWith(PREFIX)) return OptionalInt.empty();
        try {
            // parseInt takes a sign, so "immersive_library:-3" gives -3. A suffix outside the int
            // range gives empty.
            return OptionalInt.of(Integer.parseInt(skinId.substring(PREFIX.length())));
        } catch (NumberFormatException e) {
            return OptionalInt.empty();
        }
    }

    public static String of(int contentId) {
        // contentId(of(n)) gives n back.
        return PREFIX + contentId;
    }
}
