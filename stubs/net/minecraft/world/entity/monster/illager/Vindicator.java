/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster.illager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

/** An axe raider: it walks to its target and hits it. */
public class Vindicator extends Raider {
    public Vindicator(EntityType<? extends Vindicator> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, false));
    }
}
