/* Brigadier stand-in (Mojang's command library, not part of the mod; not on Maven Central): only what the mod and the stand-in use. */
package com.mojang.brigadier;

/** A text shown to the user, such as an error. */
public interface Message {
    String getString();
}
