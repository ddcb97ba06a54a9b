/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.HoglinRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.hoglin.Hoglin;

public class HoglinRenderer extends LivingEntityRenderer<Hoglin, HoglinRenderState, MobBodyModel<HoglinRenderState>> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/hoglin/hoglin.png");

    public HoglinRenderer() {
        // One plain box, unlike the game's hoglin model with head and legs.
        super(new MobBodyModel<>(16, 14, 26));
    }

    @Override
    public HoglinRenderState createRenderState() {
        return new HoglinRenderState();
    }

    @Override
    public Identifier getTextureLocation(HoglinRenderState state) {
        return TEXTURE;
    }
}
