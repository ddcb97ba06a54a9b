/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.util;

import java.util.UUID;

public final class Util {
    public static final UUID NIL_UUID = new UUID(0, 0);

    private Util() {
    }
}
