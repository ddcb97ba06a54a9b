/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block;

public class TorchBlock extends BaseTorchBlock {
    public TorchBlock(Properties properties) {
        super(properties);
    }
}
