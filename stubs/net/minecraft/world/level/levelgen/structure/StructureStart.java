/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.levelgen.structure;

/** One generated structure in a level: what it is and the box its pieces fill. */
public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new BoundingBox(0, 0, 0, 0, 0, 0));

    private final Structure structure;
    private final BoundingBox box;

    public StructureStart(Structure structure, BoundingBox box) {
        this.structure = structure;
        this.box = box;
    }

    public Structure getStructure() {
        return structure;
    }

    public BoundingBox getBoundingBox() {
        return box;
    }

    /**
     * Minecraft tests pieces; this stub tests structure.
     */
    public boolean isValid() {
        return structure != null;
    }
}
