/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/** The boxes of a part, each taking the texture offset set before it. */
public class CubeListBuilder {
    /** A box: corner, size, texture offset and how far it is inflated. */
    public record CubeDefinition(float x, float y, float z, float width, float height, float depth, int u, int v, float grow) {
    }

    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return addBox(x, y, z, width, height, depth, 0);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, float grow) {
        cubes.add(new CubeDefinition(x, y, z, width, height, depth, u, v, grow));
        return this;
    }

    public List<CubeDefinition> getCubes() {
        return List.copyOf(cubes);
    }
}
