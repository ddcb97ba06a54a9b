/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

public class EntityType<T extends Entity> {
    public static final EntityType<ServerPlayer> PLAYER = register("player", Builder.<ServerPlayer>of(null, MobCategory.MISC).sized(0.6f, 1.8f));
    public static final EntityType<Villager> VILLAGER = register("villager", Builder.of(Villager::new, MobCategory.MISC).sized(0.6f, 1.95f));
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<ZombieVillager> ZOMBIE_VILLAGER = register("zombie_villager", Builder.of(ZombieVillager::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", Builder.of(IronGolem::new, MobCategory.MISC).sized(1.4f, 2.7f));
    public static final EntityType<net.minecraft.world.entity.monster.illager.Pillager> PILLAGER = register("pillager", Builder.of(net.minecraft.world.entity.monster.illager.Pillager::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<net.minecraft.world.entity.monster.illager.Vindicator> VINDICATOR = register("vindicator", Builder.of(net.minecraft.world.entity.monster.illager.Vindicator::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<net.minecraft.world.entity.monster.Witch> WITCH = register("witch", Builder.of(net.minecraft.world.entity.monster.Witch::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(id), builder.build());
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /** Spawns a new entity on the block as the game does: placed, finalized, added to the level. */
    public T spawn(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level, reason);
        if (entity == null) {
            return null;
        }
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    /** Makes the entity whose type the saved data names, loaded from that data. */
    public static Optional<Entity> create(ValueInput input, Level level, EntitySpawnRequest request) {
        return input.getString("id").map(Identifier::parse).filter(BuiltInRegistries.ENTITY_TYPE::containsKey)
                .map(id -> BuiltInRegistries.ENTITY_TYPE.getValue(id).create(level, request.reason()))
                .map(entity -> {
                    entity.load(input);
                    return (Entity) entity;
                });
    }

    public static Optional<Entity> create(net.minecraft.nbt.CompoundTag tag, Level level, EntitySpawnReason reason) {
        return create(TagValueInput.create(net.minecraft.util.ProblemReporter.DISCARDING, level.registryAccess(), tag), level, new EntitySpawnRequest(reason, false));
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isAllowedInPeaceful() {
        return category != MobCategory.MONSTER;
    }

    @Override
    public String toString() {
        return "EntityType[" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "]";
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f;
        private float height = 1.8f;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public EntityType<T> build() {
            return new EntityType<>(factory, category, width, height);
        }
    }
}
