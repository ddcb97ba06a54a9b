/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.phys.shapes;

/** How two shapes combine, as a test on being inside the first and the second. */
@FunctionalInterface
public interface BooleanOp {
    BooleanOp AND = (a, b) -> a && b;
    BooleanOp OR = (a, b) -> a || b;
    BooleanOp ONLY_FIRST = (a, b) -> a && !b;
    BooleanOp NOT_SAME = (a, b) -> a != b;

    boolean apply(boolean first, boolean second);
}
