/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.component;

/** An item that is eaten or drunk: holding use for the consume time uses one up. */
public record Consumable(float consumeSeconds) {
    public int consumeTicks() {
        return (int) (consumeSeconds * 20.0f);
    }
}
