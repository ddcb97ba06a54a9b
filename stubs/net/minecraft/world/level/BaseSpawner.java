/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A spawner's settings and countdown: while a player is near, it spawns from its next spawn data. */
public class BaseSpawner {
    private int spawnDelay = 20;
    private WeightedList<SpawnData> spawnPotentials = WeightedList.of();
    private SpawnData nextSpawnData;
    private int minSpawnDelay = 200;
    private int maxSpawnDelay = 800;
    private int spawnCount = 4;
    private int maxNearbyEntities = 6;
    private int requiredPlayerRange = 16;
    private int spawnRange = 4;

    public void setEntityId(EntityType<?> type, Level level, RandomSource random, BlockPos pos) {
        CompoundTag entity = new CompoundTag();
        entity.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        nextSpawnData = new SpawnData(entity, Optional.empty(), Optional.empty());
        spawnPotentials = WeightedList.of();
    }

    public SpawnData getNextSpawnData() {
        return nextSpawnData;
    }

    public void serverTick(ServerLevel level, BlockPos pos) {
        if (nextSpawnData == null || level.players().stream().noneMatch(p -> p.distanceToSqr(pos.getCenter()) < requiredPlayerRange * requiredPlayerRange)) {
            return;
        }
        if (spawnDelay > 0) {
            spawnDelay--;
            return;
        }
        RandomSource random = level.getRandom();
        for (int i = 0; i < spawnCount; i++) {
            double x = pos.getX() + 0.5 + (random.nextDouble() - random.nextDouble()) * spawnRange;
            double y = pos.getY() + random.nextInt(3) - 1;
            double z = pos.getZ() + 0.5 + (random.nextDouble() - random.nextDouble()) * spawnRange;
            CompoundTag data = nextSpawnData.entityToSpawn().copy();
            // Unlike Minecraft, no collision test, spawn placement rules or mob spawn checks are
            // run for the spot before the entity is made and placed.
            Optional<Entity> created = EntityType.create(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), data), level, new EntitySpawnRequest(EntitySpawnReason.SPAWNER, true));
            if (created.isEmpty()) {
                break;
            }
            Entity entity = created.get();
            int nearby = level.getEntitiesOfClass(entity.getClass(), new net.minecraft.world.phys.AABB(pos).inflate(spawnRange)).size();
            if (nearby >= maxNearbyEntities) {
                break;
            }
            entity.snapTo(x, y, z, random.nextFloat() * 360.0f, 0.0f);
            if (entity instanceof Mob mob && data.size() == 1 && data.contains("id")) {
                mob.finalizeSpawn(level, level.getCurrentDifficultyAt(entity.blockPosition()), EntitySpawnReason.SPAWNER, null);
            }
            // Only the entity itself is added. Minecraft adds it with its passengers, then raises
            // the spawner's level event and a game event, and plays the mob's spawn animation.
            level.addFreshEntity(entity);
        }
        spawnDelay = minSpawnDelay + (maxSpawnDelay > minSpawnDelay ? random.nextInt(maxSpawnDelay - minSpawnDelay) : 0);
        spawnPotentials.getRandom(random).ifPresent(next -> nextSpawnData = next);
    }

    public void load(Level level, BlockPos pos, ValueInput input) {
        spawnDelay = input.getIntOr("Delay", 20);
        spawnPotentials = input.read("SpawnPotentials", SpawnData.LIST_CODEC).orElse(WeightedList.of());
        nextSpawnData = input.read("SpawnData", SpawnData.CODEC).orElseGet(() -> spawnPotentials.getRandom(level.getRandom()).orElse(null));
        minSpawnDelay = input.getIntOr("MinSpawnDelay", 200);
        maxSpawnDelay = input.getIntOr("MaxSpawnDelay", 800);
        spawnCount = input.getIntOr("SpawnCount", 4);
        maxNearbyEntities = input.getIntOr("MaxNearbyEntities", 6);
        requiredPlayerRange = input.getIntOr("RequiredPlayerRange", 16);
        spawnRange = input.getIntOr("SpawnRange", 4);
    }

    public void save(ValueOutput output) {
        output.putInt("Delay", spawnDelay);
        output.putInt("MinSpawnDelay", minSpawnDelay);
        output.putInt("MaxSpawnDelay", maxSpawnDelay);
        output.putInt("SpawnCount", spawnCount);
        output.putInt("MaxNearbyEntities", maxNearbyEntities);
        output.putInt("RequiredPlayerRange", requiredPlayerRange);
        output.putInt("SpawnRange", spawnRange);
        if (nextSpawnData != null) {
            output.store("SpawnData", SpawnData.CODEC, nextSpawnData);
        }
        output.store("SpawnPotentials", SpawnData.LIST_CODEC, spawnPotentials);
    }
}
