/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.dimension.end;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/** The End's dragon fight; the stand-in keeps where the exit portal stands and whether the dragon was killed. */
public class EnderDragonFight {
    public static final Codec<EnderDragonFight> CODEC = Codec.of(fight -> {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("dragon_killed", fight.dragonKilled);
        if (fight.exitPortalLocation != null) {
            tag.store("exit_portal_location", BlockPos.CODEC, fight.exitPortalLocation);
        }
        return tag;
    }, t -> {
        CompoundTag tag = (CompoundTag) t;
        EnderDragonFight fight = new EnderDragonFight();
        fight.dragonKilled = tag.getBooleanOr("dragon_killed", false);
        fight.exitPortalLocation = tag.read("exit_portal_location", BlockPos.CODEC).orElse(null);
        return fight;
    });

    private BlockPos exitPortalLocation;
    private boolean dragonKilled;

    public BlockPos getExitPortalLocation() {
        return exitPortalLocation;
    }

    public void setExitPortalLocation(BlockPos pos) {
        exitPortalLocation = pos == null ? null : pos.immutable();
    }

    public boolean hasPreviouslyKilledDragon() {
        return dragonKilled;
    }

    public void setDragonKilled(boolean killed) {
        dragonKilled = killed;
    }
}
