/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A plain arrow shot from a bow or crossbow. */
public class Arrow extends AbstractArrow {
    /**
     * No potion effects here, unlike Minecraft's Arrow.
     */
    private ItemStack weapon = ItemStack.EMPTY;

    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level, LivingEntity owner, ItemStack pickup, ItemStack weapon) {
        super(EntityType.ARROW, owner, level, pickup);
        this.weapon = weapon == null ? ItemStack.EMPTY : weapon.copy();
    }

    public ItemStack getWeaponItem() {
        return weapon;
    }
}
