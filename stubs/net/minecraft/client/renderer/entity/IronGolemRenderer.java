/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.animal.golem.IronGolemModel;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.golem.IronGolem;

public class IronGolemRenderer extends LivingEntityRenderer<IronGolem, IronGolemRenderState, IronGolemModel> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/iron_golem/iron_golem.png");

    public IronGolemRenderer() {
        // No crackiness or flower layer is added, unlike the game's iron golem renderer.
        super(new IronGolemModel(IronGolemModel.createBodyLayer().bakeRoot()));
    }

    @Override
    public IronGolemRenderState createRenderState() {
        return new IronGolemRenderState();
    }

    @Override
    public Identifier getTextureLocation(IronGolemRenderState state) {
        return TEXTURE;
    }

    @Override
    public void extractRenderState(IronGolem golem, IronGolemRenderState state, float partialTick) {
        // The golem's own state (attack swing, offered flower) is not kept by the stand-in golem.
        super.extractRenderState(golem, state, partialTick);
    }
}
