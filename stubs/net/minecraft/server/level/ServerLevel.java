/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level implements net.minecraft.world.level.ServerLevelAccessor {
    private final MinecraftServer server;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getWorldPath().resolve(dimension.identifier().getPath()).resolve("data"));
    }

    private final net.minecraft.world.entity.ai.village.poi.PoiManager poiManager = new net.minecraft.world.entity.ai.village.poi.PoiManager();

    public net.minecraft.world.entity.ai.village.poi.PoiManager getPoiManager() {
        return poiManager;
    }

    @Override
    public boolean setBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        boolean changed = super.setBlock(pos, state, flags);
        if (changed) {
            poiManager.updateState(pos, state);
        }
        return changed;
    }

    private final net.minecraft.world.damagesource.DamageSources damageSources = new net.minecraft.world.damagesource.DamageSources();

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return damageSources;
    }

    /** Client and server share the entity here, so the event reaches it directly. */
    public void broadcastEntityEvent(Entity entity, byte event) {
        entity.handleEntityEvent(event);
    }

    public net.minecraft.world.Difficulty getDifficulty() {
        return server.getWorldData().getDifficulty();
    }

    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(net.minecraft.core.BlockPos pos) {
        return new net.minecraft.world.DifficultyInstance(getDifficulty());
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }


    /** Writes the level's saved data. */
    public void save() {
        dataStorage.saveAndJoin();
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entities.containsKey(entity.getUUID())) {
            return false;
        }
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    public Entity getEntity(int id) {
        return entities.values().stream().filter(e -> e.getId() == id).findFirst().orElse(null);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public List<ServerPlayer> players() {
        return entities.values().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    /** One game tick: time moves on and every entity ticks; removed entities leave the level. */
    public void tick(java.util.function.BooleanSupplier hasTime) {
        gameTime++;
        dayTime++;
        for (Entity e : List.copyOf(entities.values())) {
            if (!e.isRemoved()) {
                e.tick();
            }
        }
        entities.values().removeIf(Entity::isRemoved);
    }
}
