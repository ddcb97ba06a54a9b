/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

/** Farmland: a big enough living thing falling on it (a mob only with mobGriefing) tramples it to dirt. */
public class FarmBlock extends Block {
    public FarmBlock(Properties properties) {
        super(properties);
    }

    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
        if (level instanceof ServerLevel server && level.getRandom().nextFloat() < fallDistance - 0.5
                && entity instanceof LivingEntity && (entity instanceof Player || server.getGameRules().get(GameRules.MOB_GRIEFING))
                && entity.getBbWidth() * entity.getBbWidth() * entity.getBbHeight() > 0.512f) {
            turnToDirt(entity, state, level, pos);
        }
        super.fallOn(level, state, pos, entity, fallDistance);
    }

    public static void turnToDirt(Entity entity, BlockState state, Level level, BlockPos pos) {
        // This only sets dirt; Minecraft also pushes entities up out of the block.
        level.setBlockAndUpdate(pos, Blocks.DIRT.defaultBlockState());
    }
}
