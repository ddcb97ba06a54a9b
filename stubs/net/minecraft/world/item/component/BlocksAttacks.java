/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** An item that blocks attacks while used (a shield); a disabling hit stops the block for a while. */
public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale) {
    public static final Codec<BlocksAttacks> CODEC = Codec.of(b -> {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("block_delay_seconds", b.blockDelaySeconds());
        tag.putFloat("disable_cooldown_scale", b.disableCooldownScale());
        return tag;
    }, t -> new BlocksAttacks(((CompoundTag) t).getFloatOr("block_delay_seconds", 0.0F), ((CompoundTag) t).getFloatOr("disable_cooldown_scale", 1.0F)));

    /** Called when a hit disables the user's blocking for the given seconds: the user lowers the item. */
    public void disable(ServerLevel level, LivingEntity user, float disableTime, ItemStack stack) {
        // Unlike Minecraft, no cooldown is set and no sound plays: the user only lowers the item.
        int ticks = this.disableBlockingForTicks(disableTime);
        if (ticks > 0) {
            user.stopUsingItem();
        }
    }

    private int disableBlockingForTicks(float seconds) {
        float scaled = seconds * this.disableCooldownScale;
        return scaled > 0.0F ? Math.round(scaled * 20.0F) : 0;
    }
}
