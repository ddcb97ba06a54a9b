/* Stand-in of the cpa mod's player-animation library (not part of the mod): only what the mod reaches by reflection. */
package com.zigythebird.playeranim.util;

import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** Moves poses between the game's model parts and the library's bones. */
public final class RenderUtil {
    private RenderUtil() {
    }

    public static void copyVanillaPart(ModelPart part, PlayerAnimBone bone) {
        bone.position.set(part.x, part.y, part.z);
        bone.rotation.set(part.xRot, part.yRot, part.zRot);
        bone.scale.set(part.xScale, part.yScale, part.zScale);
    }

    public static void translatePartToBone(ModelPart part, PlayerAnimBone bone, PartPose initialPose) {
        part.x = bone.position.x;
        part.y = bone.position.y;
        part.z = bone.position.z;
        part.xRot = bone.rotation.x;
        part.yRot = bone.rotation.y;
        part.zRot = bone.rotation.z;
        part.xScale = bone.scale.x;
        part.yScale = bone.scale.y;
        part.zScale = bone.scale.z;
    }
}
