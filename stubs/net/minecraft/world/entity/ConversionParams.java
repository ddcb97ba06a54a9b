/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity;

public record ConversionParams(boolean keepEquipment, boolean preserveCanPickUpLoot) {
    public static ConversionParams single(Mob mob, boolean keepEquipment, boolean preserveCanPickUpLoot) {
        return new ConversionParams(keepEquipment, preserveCanPickUpLoot);
    }
}
