/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block;

public class SoulFireBlock extends BaseFireBlock {
    public SoulFireBlock(Properties properties) {
        super(properties, 2.0f);
    }
}
