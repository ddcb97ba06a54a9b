/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.ChickenRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.chicken.Chicken;

public class ChickenRenderer extends LivingEntityRenderer<Chicken, ChickenRenderState, MobBodyModel<ChickenRenderState>> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/chicken/temperate_chicken.png");

    public ChickenRenderer() {
        // One plain box, unlike the game's chicken model with head, wings and legs.
        super(new MobBodyModel<>(6, 8, 6));
    }

    @Override
    public ChickenRenderState createRenderState() {
        return new ChickenRenderState();
    }

    @Override
    public Identifier getTextureLocation(ChickenRenderState state) {
        // Every chicken gets this texture, while the game picks it by the chicken's variant.
        return TEXTURE;
    }
}
