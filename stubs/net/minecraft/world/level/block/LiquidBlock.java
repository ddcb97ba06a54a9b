/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;

/** A block of still fluid. */
public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, Properties properties) {
        super(properties.liquid(fluid));
        this.fluid = fluid;
    }

    public Fluid getFluid() {
        return fluid;
    }
}
