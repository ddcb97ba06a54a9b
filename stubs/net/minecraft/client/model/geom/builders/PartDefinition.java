/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** The definition of a model part: boxes, pose and named children; baked into a ModelPart. */
public class PartDefinition {
    private final List<CubeListBuilder.CubeDefinition> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.CubeDefinition> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.getCubes(), pose);
        children.put(name, child);
        return child;
    }

    public PartDefinition getChild(String name) {
        return children.get(name);
    }

    public ModelPart bake(int textureWidth, int textureHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake(textureWidth, textureHeight)));
        // The texture size is only passed on to the children here, while the game's bake also uses
        // it to map each cube's texture coordinates.
        ModelPart part = new ModelPart(cubes.stream().map(c -> new ModelPart.Cube(c.x() - c.grow(), c.y() - c.grow(), c.z() - c.grow(),
                c.x() + c.width() + c.grow(), c.y() + c.height() + c.grow(), c.z() + c.depth() + c.grow(), c.u(), c.v())).toList(), baked);
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }
}
