/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.npc.villager;

import java.util.List;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = defaultData();

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public static VillagerData defaultData() {
        return VillagerData.initial();
    }

    @Override
    protected Brain<?> makeBrain() {
        return new Brain<Villager>(List.of(MemoryModuleType.HOME, MemoryModuleType.JOB_SITE, MemoryModuleType.MEETING_POINT,
                MemoryModuleType.WALK_TARGET, MemoryModuleType.LOOK_TARGET, MemoryModuleType.PATH), List.of(SensorType.NEAREST_LIVING_ENTITIES));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<Villager> getBrain() {
        return (Brain<Villager>) super.getBrain();
    }

    /** Builds the brain anew, keeping nothing of the old one. */
    public void refreshBrain(ServerLevel level) {
        getBrain().stopAll(level, this);
        // The new brain starts with no memories, unlike the game, which copies the old brain's
        // memories and drops only its behaviours.
        brain = makeBrain();
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        villagerData = data;
    }

    /** Gives up the POI remembered under the memory, freeing its ticket. */
    public void releasePoi(MemoryModuleType<GlobalPos> memory) {
        if (level() instanceof ServerLevel server) {
            getBrain().getMemory(memory).ifPresent(pos -> server.getServer().getLevel(pos.dimension()).getPoiManager().release(pos.pos()));
        }
    }

    @Override
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.DifficultyInstance difficulty,
            net.minecraft.world.entity.EntitySpawnReason reason, net.minecraft.world.entity.SpawnGroupData data) {
        // Passes straight through; the game also sets the villager's type from the biome here.
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    /** A click trades: an awake adult with offers takes the player as its trading partner. */
    @Override
    public net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        if (!isAlive() || isTrading() || isSleeping() || isBaby() || getOffers().isEmpty()) {
            return super.mobInteract(player, hand);
        }
        if (!level().isClientSide()) {
            setTradingPlayer(player);
        }
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        // Only the brain ticks; the game also handles restocking and level-ups and calls the
        // superclass step.
        getBrain().tick(level, this);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.store("VillagerData", VillagerData.CODEC, villagerData);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("VillagerData", VillagerData.CODEC).ifPresent(data -> villagerData = data);
    }
}
