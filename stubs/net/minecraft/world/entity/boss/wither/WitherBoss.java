/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster implements RangedAttackMob {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    /** Hits the target with wither damage (the skull's effect, without the skull). */
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        if (level() instanceof net.minecraft.server.level.ServerLevel server) {
            target.hurtServer(server, server.damageSources().wither(), 8.0f);
        }
    }
}
