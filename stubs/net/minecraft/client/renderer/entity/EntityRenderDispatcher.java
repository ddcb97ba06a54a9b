/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * The renderer of each entity type. Types without a registered renderer get a plain humanoid
 * renderer (living entities, textured by type id) or a renderer that only draws the name tag.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final EntityRenderer<Entity, EntityRenderState> plain = new EntityRenderer<>() {
        @Override
        public EntityRenderState createRenderState() {
            return new EntityRenderState();
        }
    };
    private final LivingEntityRenderer<LivingEntity, HumanoidRenderState, HumanoidModel<HumanoidRenderState>> humanoid =
            new LivingEntityRenderer<>(new HumanoidModel<>(LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0), 0), 64, 64).bakeRoot())) {
                @Override
                public HumanoidRenderState createRenderState() {
                    return new HumanoidRenderState();
                }

                @Override
                public Identifier getTextureLocation(HumanoidRenderState state) {
                    Identifier type = BuiltInRegistries.ENTITY_TYPE.getKey(state.entityType);
                    return type == null ? Identifier.withDefaultNamespace("textures/entity/steve.png")
                            : Identifier.fromNamespaceAndPath(type.getNamespace(), "textures/entity/" + type.getPath() + ".png");
                }
            };

    /** The game's own renderers of the mobs that the mod's mixins reach. */
    public EntityRenderDispatcher() {
        // Only these four get their own renderer; the game has one for every entity type.
        register(EntityType.IRON_GOLEM, new IronGolemRenderer());
        register(EntityType.HOGLIN, new HoglinRenderer());
        register(EntityType.SPIDER, new SpiderRenderer());
        register(EntityType.CHICKEN, new ChickenRenderer());
    }

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRenderer<T, ?> renderer) {
        renderers.put(type, renderer);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        EntityRenderer<?, ?> renderer = renderers.get(entity.getType());
        if (renderer != null) {
            return (EntityRenderer<? super T, ?>) renderer;
        }
        return entity instanceof LivingEntity ? (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) humanoid : plain;
    }
}
