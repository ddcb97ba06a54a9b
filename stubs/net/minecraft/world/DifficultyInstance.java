/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world;

public record DifficultyInstance(Difficulty difficulty) {
    public Difficulty getDifficulty() {
        return difficulty;
    }
}
