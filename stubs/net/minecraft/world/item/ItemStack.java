/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.enchantment.Repairable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A stack of an item: the item, a count, and its components (the item's defaults, changed per stack). */
public final class ItemStack {
    /**
     * A non-empty stack as {id, count, components}; only components that differ from the item's
     * defaults are written (a removed default as "!id"). Works with any ops (plain NBT or
     * registry ops) since the stand-in's registries are global.
     */
    public static final Codec<ItemStack> CODEC = new StackCodec(false);
    /** As CODEC, but the empty stack is allowed (written as an empty compound). */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new StackCodec(true);
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    @SuppressWarnings("unused")
    private final Holder<Item> item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        // A null item gives an air stack, which is empty, in this stub, whereas Minecraft
        // dereferences the item and throws on null.
        this.item = (item == null ? Items.AIR : item).builtInRegistryHolder();
        this.count = count;
        this.components = new HashMap<>(this.item.value().components());
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    private ItemStack(Void unused) {
        this.item = null;
        this.count = 0;
        this.components = new HashMap<>();
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item.value();
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return net.minecraft.tags.ItemTags.contains(tag, getItem());
    }

    public boolean is(Holder<Item> other) {
        return getItem() == other.value();
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item.value() == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Uses up the amount, except for a creative player. */
    public void consume(int amount, LivingEntity user) {
        if (!(user instanceof Player player && player.getAbilities().instabuild)) {
            shrink(amount);
        }
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public int getMaxStackSize() {
        // Without the component, Minecraft falls back to 1, but this stub uses 64, because stub
        // items carry no stack size unless stacksTo or durability set one.
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 64);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    // Components

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        Object value = components.get(type);
        return value == null ? fallback : (T) value;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** Sets the component (null removes it) and returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : (T) components.remove(type);
    }

    public <T> T update(DataComponentType<T> type, T fallback, java.util.function.UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    // Durability

    public boolean isDamageableItem() {
        // The UNBREAKABLE component is ignored here, whereas Minecraft treats a stack that has it
        // as not damageable, so it never wears.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, Math.max(0, getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, Math.max(0, getMaxDamage())));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    /**
     * Wears the item by the amount (Unbreaking may spare each point; creative players never wear
     * items); at full damage the stack breaks and the slot's owner loses it.
     */
    public void hurtAndBreak(int amount, LivingEntity owner, EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0 || owner instanceof Player player && player.getAbilities().instabuild) {
            return;
        }
        int unbreaking = getEnchantmentLevel("unbreaking");
        int applied = 0;
        for (int i = 0; i < amount; i++) {
            if (unbreaking <= 0 || owner.getRandom().nextInt(unbreaking + 1) == 0) applied++;
        }
        int damage = getDamageValue() + applied;
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            setDamageValue(0);
            // Unlike Minecraft, the owner plays no break sound or particles here, and wear is
            // applied on either side, while Minecraft wears items only in a server level.
            if (isEmpty() && slot != null && owner.getItemBySlot(slot) == this) {
                owner.setItemSlot(slot, ItemStack.EMPTY);
            }
            if (owner instanceof Player player) player.awardStat(net.minecraft.stats.Stats.ITEM_BROKEN.get(broken));
        } else {
            setDamageValue(damage);
        }
    }

    public boolean isValidRepairItem(ItemStack material) {
        Repairable repairable = get(DataComponents.REPAIRABLE);
        return repairable != null && repairable.isValidRepairItem(material);
    }

    // Enchantments

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments current = getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        set(DataComponents.ENCHANTMENTS, current.with(enchantment, Math.max(level, current.getLevel(enchantment))));
    }

    public boolean isEnchanted() {
        return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    private int getEnchantmentLevel(String path) {
        var registry = net.minecraft.world.item.enchantment.Enchantments.registry();
        Enchantment enchantment = registry.getValue(Identifier.withDefaultNamespace(path));
        return enchantment == null ? 0 : getEnchantments().getLevel(Holder.direct(enchantment));
    }

    // Mining

    public float getDestroySpeed(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool != null ? tool.getMiningSpeed(state) : 1.0F;
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    // Use

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public int getUseDuration(LivingEntity user) {
        return getItem().getUseDuration(this, user);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity user) {
        return getItem().finishUsingItem(this, level, user);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public void inventoryTick(Level level, Entity entity, EquipmentSlot slot) {
        if (!isEmpty() && level instanceof ServerLevel server) {
            getItem().inventoryTick(this, server, entity, slot);
        }
    }

    // Names and copies

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    public Component getItemName() {
        return getItem().getName(this);
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(getItem(), count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack copyWithCount(int newCount) {
        ItemStack copy = copy();
        if (copy != EMPTY) copy.count = newCount;
        return copy;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || sameComponents(a.components, b.components));
    }

    private static boolean sameComponents(Map<DataComponentType<?>, Object> a, Map<DataComponentType<?>, Object> b) {
        if (!a.keySet().equals(b.keySet())) return false;
        for (Map.Entry<DataComponentType<?>, Object> entry : a.entrySet()) {
            if (!sameValue(entry.getKey(), entry.getValue(), b.get(entry.getKey()))) return false;
        }
        return true;
    }

    /** Equal values, or (for values without their own equality, such as text) equal saved forms. */
    @SuppressWarnings("unchecked")
    private static <T> boolean sameValue(DataComponentType<T> type, Object a, Object b) {
        if (Objects.equals(a, b)) return true;
        if (a == null || b == null || type.isTransient()) return false;
        // Minecraft compares component values only with equals, so this fallback on encoded forms
        // can call two stacks the same where Minecraft would not.
        return type.codec().encode((T) a).equals(type.codec().encode((T) b));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    // Saving

    private static Tag encode(ItemStack stack, boolean allowEmpty) {
        if (stack.isEmpty()) {
            if (allowEmpty) return new CompoundTag();
            throw new IllegalStateException("Empty ItemStack not allowed");
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        tag.putInt("count", stack.getCount());
        Map<DataComponentType<?>, Object> prototype = stack.getItem().components();
        CompoundTag patch = new CompoundTag();
        for (Map.Entry<DataComponentType<?>, Object> entry : stack.components.entrySet()) {
            if (!sameValue(entry.getKey(), prototype.get(entry.getKey()), entry.getValue())) {
                encodeComponent(patch, entry.getKey(), entry.getValue());
            }
        }
        for (DataComponentType<?> type : prototype.keySet()) {
            if (!stack.components.containsKey(type) && !type.isTransient()) {
                patch.put("!" + type, new CompoundTag());
            }
        }
        if (!patch.isEmpty()) tag.put("components", patch);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeComponent(CompoundTag patch, DataComponentType<T> type, Object value) {
        if (!type.isTransient()) patch.put(type.toString(), type.codec().encode((T) value));
    }

    private static ItemStack decode(Tag input, boolean allowEmpty) {
        CompoundTag tag = (CompoundTag) input;
        if (tag.isEmpty() && allowEmpty) return EMPTY;
        Identifier id = Identifier.parse(tag.getStringOr("id", "minecraft:air"));
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> new IllegalStateException("Unknown item " + id));
        // A missing count reads as 1, as in Minecraft, but counts above 99 pass here, while
        // Minecraft's codec limits the count to 1 through 99.
        int count = tag.getIntOr("count", 1);
        if (item == Items.AIR || count <= 0) {
            // Minecraft's optional codec gives an empty stack only for an empty compound, so there
            // an air id or a count of zero or less in a non-empty compound is an error, but here
            // it reads as empty.
            if (allowEmpty) return EMPTY;
            throw new IllegalStateException("Empty ItemStack not allowed");
        }
        ItemStack stack = new ItemStack(item, count);
        CompoundTag patch = tag.getCompoundOrEmpty("components");
        for (String key : patch.keySet()) {
            boolean removed = key.startsWith("!");
            Identifier typeId = Identifier.parse(removed ? key.substring(1) : key);
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getOptional(typeId)
                    .orElseThrow(() -> new IllegalStateException("Unknown component " + typeId));
            if (removed) {
                stack.components.remove(type);
            } else if (!type.isTransient()) {
                stack.components.put(type, type.codec().decode(patch.get(key)));
            }
        }
        return stack;
    }

    private record StackCodec(boolean allowEmpty) implements Codec<ItemStack> {
        @Override
        public Tag encode(ItemStack value) {
            return ItemStack.encode(value, allowEmpty);
        }

        @Override
        public ItemStack decode(Tag tag) {
            return ItemStack.decode(tag, allowEmpty);
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            // The empty stack is a valid result here, unlike a null from the default parse.
            try {
                return DataResult.success(net.minecraft.resources.RegistryOps.using(ops, () -> decode(ops.toTag(input))));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Cannot decode item stack " + input + ": " + e.getMessage());
            }
        }
    }
}
