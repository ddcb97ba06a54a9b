/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** An entity model: a tree of parts posed each frame from a render state. */
public abstract class EntityModel<T extends EntityRenderState> {
    protected final ModelPart root;

    protected EntityModel(ModelPart root) {
        this.root = root;
    }

    public ModelPart root() {
        return root;
    }

    /** Poses the parts for the state; starts from the initial pose. */
    public void setupAnim(T state) {
        resetPose();
    }

    public void resetPose() {
        root.getAllParts().forEach(ModelPart::resetPose);
    }
}
