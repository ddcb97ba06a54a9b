/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster.zombie;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A zombie that was a villager; a cure (a golden apple while weakened) counts down, then it turns back. */
public class ZombieVillager extends Zombie {
    private int villagerConversionTime;
    private UUID conversionStarter;
    private VillagerData villagerData = Villager.defaultData();

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        villagerData = data;
    }

    public boolean isConverting() {
        return villagerConversionTime > 0;
    }

    /** A player's golden apple cures a weakened zombie villager: 3600 to 6000 ticks, strengthened meanwhile. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(Items.GOLDEN_APPLE)) {
            return super.mobInteract(player, hand);
        }
        if (!hasEffect(MobEffects.WEAKNESS)) {
            return InteractionResult.CONSUME;
        }
        stack.consume(1, player);
        if (level() instanceof ServerLevel) {
            startConverting(player.getUUID(), random.nextInt(2401) + 3600);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    private void startConverting(UUID starter, int time) {
        conversionStarter = starter;
        villagerConversionTime = time;
        removeEffect(MobEffects.WEAKNESS);
        addEffect(new MobEffectInstance(MobEffects.STRENGTH, time, Math.min(level().getDifficulty().getId() - 1, 0)));
    }

    @Override
    public void tick() {
        // The count falls by one each tick; the game can count down faster near iron bars and
        // beds.
        if (level() instanceof ServerLevel server && isAlive() && isConverting() && --villagerConversionTime <= 0) {
            finishConversion(server);
        }
        super.tick();
    }

    protected void finishConversion(ServerLevel level) {
        // Only the villager data is carried over; the game also carries gossips, offers and
        // experience, and rewards the curing player.
        convertTo(EntityType.VILLAGER, ConversionParams.single(this, false, false), villager -> villager.setVillagerData(villagerData));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The curing player is not saved here, unlike the game, which stores it with the time.
        output.putInt("ConversionTime", isConverting() ? villagerConversionTime : -1);
        output.store("VillagerData", VillagerData.CODEC, villagerData);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        villagerConversionTime = input.getIntOr("ConversionTime", -1);
        input.read("VillagerData", VillagerData.CODEC).ifPresent(data -> villagerData = data);
    }
}
