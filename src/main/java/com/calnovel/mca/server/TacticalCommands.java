package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.s2c.VillagerMessage;
import com.calnovel.mca.util.McaRegistryCompat;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

public final class TacticalCommands {
    /**
     * Marks block displays created by smash, so that tickAnvil only moves and removes those.
     */
    private static final String ANVIL = "mca_tactical_anvil";
    /**
     * Weak keys let unloaded golems drop out. A golem with no entry reads 0 and may shout at once.
     */
    private static final Map<IronGolem, Long> NEXT_SHOUT = new WeakHashMap<>();

    private TacticalCommands() {
    }

    public static void shout(VillagerEntityMCA speaker) {
        // Prefers the brain's attack target and falls back to the mob target, which may be null;
        // smash rejects null.
        LivingEntity target = speaker.getBrain()
                .getMemoryInternal(MemoryModuleType.ATTACK_TARGET)
                .orElse(speaker.getTarget());
        // Picks a line from 1 to 16.
        int line = speaker.getRandom().nextInt(16) + 1;
        if (line == 5 && !smash(speaker, target)) {
            line = 3;
        }
        speaker.sendChatToAllAround("villager.attack/" + line);
    }

    public static void tickGolem(IronGolem golem) {
        // Only living, AI-driven, non-dancing golems shout, and only at a living target they can
        // see.
        if (!(golem.level() instanceof ServerLevel world) || golem.isNoAi() || !golem.isAlive()
                || GolemDance.dancing(golem) || golem.getTarget() == null || !golem.getTarget().isAlive()
                || !golem.hasLineOfSight(golem.getTarget())) {
            return;
        }
        long now = world.getGameTime();
        if (now < NEXT_SHOUT.getOrDefault(golem, 0L)) {
            return;
        }
        // The next shout is allowed 160 to 239 ticks later.
        NEXT_SHOUT.put(golem, now + 160L + golem.getRandom().nextInt(80));
        int line = golem.getRandom().nextInt(16) + 1;
        if (line == 5 && !smash(golem, golem.getTarget())) {
            line = 3;
        }
        MutableComponent prefix = golem.getDisplayName().copy().append(": ");
        MutableComponent words = Component.translatable("villager.attack/" + line);
        // 400 is 20 squared, so only players within 20 blocks receive the message.
        for (ServerPlayer player : world.getPlayers(p -> p.distanceToSqr(golem) <= 400.0)) {
            Network.sendToPlayer(new VillagerMessage(prefix, words, golem.getUUID()), player);
        }
    }

    private static boolean smash(Mob attacker, LivingEntity target) {
        // A smash needs a living target in the same level, within 16 blocks (256 squared), in
        // sight and attackable.
        if (!(attacker.level() instanceof ServerLevel world) || target == null || target == attacker || !target.isAlive()
                || target.isRemoved() || target.level() != world || attacker.distanceToSqr(target) > 256.0
                || !attacker.hasLineOfSight(target) || !attacker.canAttack(target)) {
            return false;
        }
        Display.BlockDisplay anvil = new Display.BlockDisplay(McaRegistryCompat.entityType("block_display"), world);
        CompoundTag data = new CompoundTag();
        // The display is given the default anvil state through saved data, then loaded from it.
        data.store("block_state", BlockState.CODEC, Blocks.ANVIL.defaultBlockState());
        anvil.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), data));
        // A block display draws from its corner, so subtracting 0.5 on x and z centres the anvil
        // over the target; it sits 0.2 below the top of the target's hitbox.
        anvil.snapTo(target.getX() - 0.5, target.getY() + target.getBbHeight() - 0.2, target.getZ() - 0.5);
        anvil.setPermanentlyInvulnerable(true);
        anvil.setNoGravity(true);
        anvil.addTag(ANVIL);
        if (!world.addFreshEntity(anvil)) {
            return false;
        }
        // The damage is attributed to the attacker through the anvil damage source.
        target.hurtServer(world, world.damageSources().anvil(attacker), 6.0F);
        anvil.playSound(SoundEvents.ANVIL_LAND, 0.8F, 1.0F);
        return true;
    }

    public static void tickAnvil(Entity entity) {
        if (entity.level().isClientSide() || !(entity instanceof Display.BlockDisplay)
                || !entity.entityTags().contains(ANVIL)) {
            return;
        }
        // While tickCount is below 2 the anvil sinks 0.4 per tick, then it is discarded.
        if (entity.tickCount >= 2) {
            entity.discard();
        } else {
            entity.setPos(entity.getX(), entity.getY() - 0.4, entity.getZ());
        }
    }
}
