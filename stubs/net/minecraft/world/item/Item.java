/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Repairable;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** An item kind; its default components (the prototype) are copied into each new stack. */
public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public Item() {
        this(new Properties());
    }

    /** The default components, copied into new stacks. */
    public Map<DataComponentType<?>, Object> components() {
        return properties.components;
    }

    public Holder<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Food is eaten: the player starts using it, and it is used up when the use time is over. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player.getItemInHand(hand).has(DataComponents.CONSUMABLE)) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /** Ticks a use lasts: the consume time of food, else as long as the use is held. */
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // Items that are not food get 72000 here; Minecraft's plain Item gives 0, and bows and
        // crossbows set their own.
        var consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.consumeTicks() : 72000;
    }

    /** A finished use: food is used up. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        if (stack.has(DataComponents.CONSUMABLE)) {
            stack.consume(1, user);
        }
        return stack;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Each server tick for a stack in an entity's inventory; slot is null outside the equipment slots. */
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
    }

    public String getDescriptionId() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName(ItemStack stack) {
        Component name = stack.get(DataComponents.ITEM_NAME);
        return name != null ? name : Component.translatable(getDescriptionId());
    }

    public int getDefaultMaxStackSize() {
        return (int) properties.components.getOrDefault(DataComponents.MAX_STACK_SIZE, 64);
    }

    /** The block or fluid the player looks at within reach (5 blocks), as the game's item raycast. */
    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluid) {
        // Reach is fixed at 5 blocks here; Minecraft uses the player's block interaction range.
        Vec3 eye = player.getEyePosition();
        float yaw = player.getYRot() * (float) (Math.PI / 180.0);
        float pitch = player.getXRot() * (float) (Math.PI / 180.0);
        Vec3 look = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 end = eye.add(look.scale(5.0));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluid, player));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new HashMap<>();
        EntityType<?> spawnEggType;

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        /** Edible, eaten in 1.6 seconds. */
        public Properties food() {
            // Only the consumable is set; Minecraft's food() also takes food properties and adds a
            // food component with nutrition.
            return component(DataComponents.CONSUMABLE, new net.minecraft.world.item.component.Consumable(1.6f));
        }

        public Properties stacksTo(int size) {
            return component(DataComponents.MAX_STACK_SIZE, size);
        }

        public Properties durability(int damage) {
            component(DataComponents.MAX_DAMAGE, damage);
            component(DataComponents.DAMAGE, 0);
            return stacksTo(1);
        }

        /** Materials that mend this item on an anvil. */
        public Properties repairable(Item... items) {
            return component(DataComponents.REPAIRABLE, new Repairable(List.of(items)));
        }

        /** Makes a spawn egg of the entity type (read by SpawnEggItem). */
        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEggType = type;
            return this;
        }
    }
}
