/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** Whether placed blocks take the water already at their spot. */
public enum LiquidSettings {
    IGNORE_WATERLOGGING, APPLY_WATERLOGGING
}
