/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}
