/* Brigadier stand-in (Mojang's command library, not part of the mod; not on Maven Central): only what the mod and the stand-in use. */
package com.mojang.brigadier.exceptions;

/** A kind of command error; it makes the exceptions of its kind. */
public interface CommandExceptionType {
}
