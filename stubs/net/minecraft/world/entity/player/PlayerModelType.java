/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.player;

/** The arm model of a player skin. */
public enum PlayerModelType {
    SLIM("slim"), WIDE("default");

    private final String id;

    PlayerModelType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
