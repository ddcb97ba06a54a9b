package com.calnovel.mca.client.model;

import net.minecraft.client.model.geom.ModelPart;

/** What the villager models share. */
public final class CommonVillagerModel {
    private CommonVillagerModel() {
    }

    /** Puts target in the same pose (offset, rotation, scale) and visibility as source. */
    public static void copyPartState(ModelPart target, ModelPart source) {
        target.copyFrom(source);
        // copyFrom carries only the pose, so visibility is copied separately here.
        target.visible = source.visible;
    }
}
