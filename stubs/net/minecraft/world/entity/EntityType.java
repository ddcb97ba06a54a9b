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
    public static final EntityType<net.minecraft.world.entity.monster.zombie.Drowned> DROWNED = register("drowned", Builder.of(net.minecraft.world.entity.monster.zombie.Drowned::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<net.minecraft.world.entity.monster.zombie.ZombifiedPiglin> ZOMBIFIED_PIGLIN = register("zombified_piglin", Builder.of(net.minecraft.world.entity.monster.zombie.ZombifiedPiglin::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<net.minecraft.world.entity.monster.piglin.Piglin> PIGLIN = register("piglin", Builder.<net.minecraft.world.entity.monster.piglin.Piglin>of(net.minecraft.world.entity.monster.piglin.Piglin::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<net.minecraft.world.entity.monster.piglin.PiglinBrute> PIGLIN_BRUTE = register("piglin_brute", Builder.of(net.minecraft.world.entity.monster.piglin.PiglinBrute::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<net.minecraft.world.entity.monster.hoglin.Hoglin> HOGLIN = register("hoglin", Builder.of(net.minecraft.world.entity.monster.hoglin.Hoglin::new, MobCategory.MONSTER).sized(1.3965f, 1.4f));
    public static final EntityType<net.minecraft.world.entity.monster.Zoglin> ZOGLIN = register("zoglin", Builder.of(net.minecraft.world.entity.monster.Zoglin::new, MobCategory.MONSTER).sized(1.3965f, 1.4f));
    public static final EntityType<net.minecraft.world.entity.monster.EnderMan> ENDERMAN = register("enderman", Builder.of(net.minecraft.world.entity.monster.EnderMan::new, MobCategory.MONSTER).sized(0.6f, 2.9f));
    public static final EntityType<net.minecraft.world.entity.monster.Creeper> CREEPER = register("creeper", Builder.of(net.minecraft.world.entity.monster.Creeper::new, MobCategory.MONSTER).sized(0.6f, 1.7f));
    public static final EntityType<net.minecraft.world.entity.monster.Ghast> GHAST = register("ghast", Builder.of(net.minecraft.world.entity.monster.Ghast::new, MobCategory.MONSTER).sized(4.0f, 4.0f));
    public static final EntityType<net.minecraft.world.entity.monster.Ravager> RAVAGER = register("ravager", Builder.of(net.minecraft.world.entity.monster.Ravager::new, MobCategory.MONSTER).sized(1.95f, 2.2f));
    public static final EntityType<net.minecraft.world.entity.monster.Vex> VEX = register("vex", Builder.of(net.minecraft.world.entity.monster.Vex::new, MobCategory.MONSTER).sized(0.4f, 0.8f));
    public static final EntityType<net.minecraft.world.entity.monster.cubemob.Slime> SLIME = register("slime", Builder.of(net.minecraft.world.entity.monster.cubemob.Slime::new, MobCategory.MONSTER).sized(0.52f, 0.52f));
    public static final EntityType<net.minecraft.world.entity.monster.cubemob.MagmaCube> MAGMA_CUBE = register("magma_cube", Builder.of(net.minecraft.world.entity.monster.cubemob.MagmaCube::new, MobCategory.MONSTER).sized(0.52f, 0.52f));
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.Skeleton> SKELETON = register("skeleton", Builder.of(net.minecraft.world.entity.monster.skeleton.Skeleton::new, MobCategory.MONSTER).sized(0.6f, 1.99f));
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.WitherSkeleton> WITHER_SKELETON = register("wither_skeleton", Builder.of(net.minecraft.world.entity.monster.skeleton.WitherSkeleton::new, MobCategory.MONSTER).sized(0.7f, 2.4f));
    public static final EntityType<net.minecraft.world.entity.monster.spider.Spider> SPIDER = register("spider", Builder.of(net.minecraft.world.entity.monster.spider.Spider::new, MobCategory.MONSTER).sized(1.4f, 0.9f));
    public static final EntityType<net.minecraft.world.entity.monster.warden.Warden> WARDEN = register("warden", Builder.of(net.minecraft.world.entity.monster.warden.Warden::new, MobCategory.MONSTER).sized(0.9f, 2.9f));
    public static final EntityType<net.minecraft.world.entity.boss.wither.WitherBoss> WITHER = register("wither", Builder.of(net.minecraft.world.entity.boss.wither.WitherBoss::new, MobCategory.MONSTER).sized(0.9f, 3.5f));
    public static final EntityType<net.minecraft.world.entity.boss.enderdragon.EnderDragon> ENDER_DRAGON = register("ender_dragon", Builder.of(net.minecraft.world.entity.boss.enderdragon.EnderDragon::new, MobCategory.MONSTER).sized(16.0f, 8.0f));
    public static final EntityType<net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader> WANDERING_TRADER = register("wandering_trader", Builder.of(net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader::new, MobCategory.CREATURE).sized(0.6f, 1.95f));
    public static final EntityType<net.minecraft.world.entity.animal.pig.Pig> PIG = register("pig", Builder.of(net.minecraft.world.entity.animal.pig.Pig::new, MobCategory.CREATURE).sized(0.9f, 0.9f));
    public static final EntityType<net.minecraft.world.entity.animal.cow.Cow> COW = register("cow", Builder.of(net.minecraft.world.entity.animal.cow.Cow::new, MobCategory.CREATURE).sized(0.9f, 1.4f));
    public static final EntityType<net.minecraft.world.entity.animal.sheep.Sheep> SHEEP = register("sheep", Builder.of(net.minecraft.world.entity.animal.sheep.Sheep::new, MobCategory.CREATURE).sized(0.9f, 1.3f));
    public static final EntityType<net.minecraft.world.entity.animal.chicken.Chicken> CHICKEN = register("chicken", Builder.of(net.minecraft.world.entity.animal.chicken.Chicken::new, MobCategory.CREATURE).sized(0.4f, 0.7f));
    public static final EntityType<net.minecraft.world.entity.animal.equine.Horse> HORSE = register("horse", Builder.of(net.minecraft.world.entity.animal.equine.Horse::new, MobCategory.CREATURE).sized(1.3964844f, 1.6f));
    public static final EntityType<net.minecraft.world.entity.animal.equine.Llama> LLAMA = register("llama", Builder.of(net.minecraft.world.entity.animal.equine.Llama::new, MobCategory.CREATURE).sized(0.9f, 1.87f));
    public static final EntityType<net.minecraft.world.entity.animal.camel.Camel> CAMEL = register("camel", Builder.of(net.minecraft.world.entity.animal.camel.Camel::new, MobCategory.CREATURE).sized(1.7f, 2.375f));
    public static final EntityType<net.minecraft.world.entity.item.PrimedTnt> TNT = register("tnt", Builder.<net.minecraft.world.entity.item.PrimedTnt>of(net.minecraft.world.entity.item.PrimedTnt::new, MobCategory.MISC).sized(0.98f, 0.98f));
    public static final EntityType<net.minecraft.world.entity.item.FallingBlockEntity> FALLING_BLOCK = register("falling_block", Builder.<net.minecraft.world.entity.item.FallingBlockEntity>of(net.minecraft.world.entity.item.FallingBlockEntity::new, MobCategory.MISC).sized(0.98f, 0.98f));
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = register("block_display", Builder.<Display.BlockDisplay>of(Display.BlockDisplay::new, MobCategory.MISC).sized(0.0f, 0.0f));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0.0f, 0.0f));
    public static final EntityType<net.minecraft.world.entity.projectile.arrow.Arrow> ARROW = register("arrow", Builder.<net.minecraft.world.entity.projectile.arrow.Arrow>of(net.minecraft.world.entity.projectile.arrow.Arrow::new, MobCategory.MISC).sized(0.5f, 0.5f));
    public static final EntityType<net.minecraft.world.entity.projectile.arrow.ThrownTrident> TRIDENT = register("trident", Builder.<net.minecraft.world.entity.projectile.arrow.ThrownTrident>of(net.minecraft.world.entity.projectile.arrow.ThrownTrident::new, MobCategory.MISC).sized(0.5f, 0.5f));
    public static final EntityType<net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion> SPLASH_POTION = register("splash_potion", Builder.<net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion>of(net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion::new, MobCategory.MISC).sized(0.25f, 0.25f));
    public static final EntityType<net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull> WITHER_SKULL = register("wither_skull", Builder.<net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull>of(net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull::new, MobCategory.MISC).sized(0.3125f, 0.3125f));
    public static final EntityType<net.minecraft.world.entity.projectile.FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", Builder.<net.minecraft.world.entity.projectile.FireworkRocketEntity>of(net.minecraft.world.entity.projectile.FireworkRocketEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
    public static final EntityType<net.minecraft.world.entity.projectile.EvokerFangs> EVOKER_FANGS = register("evoker_fangs", Builder.<net.minecraft.world.entity.projectile.EvokerFangs>of(net.minecraft.world.entity.projectile.EvokerFangs::new, MobCategory.MISC).sized(0.5f, 0.8f));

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
        // Unlike the game, this stub gives the new entity no random yaw, applies no spawn-egg item
        // data, plays no ambient sound and adds it without its passengers.
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    public T create(Level level, EntitySpawnReason reason) {
        // This stub skips the game's check that the type's feature flags are enabled in the level.
        return factory == null ? null : factory.create(this, level);
    }

    /** Makes the entity whose type the saved data names, loaded from that data. */
    public static Optional<Entity> create(ValueInput input, Level level, EntitySpawnRequest request) {
        // Unlike the game, an unknown id here gives an empty result without a logged warning.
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

    /** The registry entry of this type; tags are asked through it. */
    public RegistryHolder builtInRegistryHolder() {
        // Builds a new holder on each call, whereas the game keeps one registry reference per
        // type, so compare holders by value, not identity.
        return new RegistryHolder(this);
    }

    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) {
        return net.minecraft.tags.EntityTypeTags.contains(tag, this);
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
        // The game's toString gives the translation key from getDescriptionId, and this stub
        // prints the registry id instead.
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

    /** A registered entity type as a holder. */
    public record RegistryHolder(EntityType<?> value) implements net.minecraft.core.Holder<EntityType<?>> {
        public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) {
            return value.is(tag);
        }

        @Override
        public Optional<net.minecraft.resources.ResourceKey<EntityType<?>>> unwrapKey() {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(value);
            return id == null ? Optional.empty() : Optional.of(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE, id));
        }
    }
}
