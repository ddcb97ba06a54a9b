/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.spider.Spider;

public class SpiderRenderer extends LivingEntityRenderer<Spider, LivingEntityRenderState, MobBodyModel<LivingEntityRenderState>> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/spider/spider.png");

    public SpiderRenderer() {
        // One box, unlike the game's spider model with head and eight legs.
        super(new MobBodyModel<>(14, 9, 22));
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return TEXTURE;
    }
}
