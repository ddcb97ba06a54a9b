/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The renderer of each block entity type, made from its provider on first use. */
public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> RENDERERS = new HashMap<>();

    private BlockEntityRenderers() {
    }

    public static synchronized <T extends BlockEntity, S extends BlockEntityRenderState> void register(
            BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    /** The renderer for the block entity's type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends BlockEntity> BlockEntityRenderer<T, BlockEntityRenderState> getRenderer(T blockEntity) {
        BlockEntityRendererProvider<?, ?> provider = PROVIDERS.get(blockEntity.getType());
        if (provider == null) return null;
        return (BlockEntityRenderer<T, BlockEntityRenderState>) RENDERERS.computeIfAbsent(blockEntity.getType(),
                type -> provider.create(new BlockEntityRendererProvider.Context()));
    }
}
