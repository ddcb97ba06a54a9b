/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A furnace: slot 0 input, 1 fuel, 2 result. Burning fuel cooks the input in {@link #cookTimeTotal}
 * ticks through a small fixed table of smelting results.
 */
public abstract class AbstractFurnaceBlockEntity extends BlockEntity implements Container {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_RESULT = 2;

    /**
     * Every furnace kind uses this one table, unlike Minecraft, where a smoker smelts only food, a
     * blast furnace only ores and metal, and every log makes charcoal.
     */
    private static final Map<String, String> SMELTING = Map.ofEntries(
            Map.entry("beef", "cooked_beef"), Map.entry("porkchop", "cooked_porkchop"), Map.entry("chicken", "cooked_chicken"),
            Map.entry("mutton", "cooked_mutton"), Map.entry("cod", "cooked_cod"), Map.entry("salmon", "cooked_salmon"),
            Map.entry("potato", "baked_potato"), Map.entry("raw_iron", "iron_ingot"), Map.entry("raw_gold", "gold_ingot"),
            Map.entry("iron_ore", "iron_ingot"), Map.entry("gold_ore", "gold_ingot"), Map.entry("sand", "glass"),
            Map.entry("cobblestone", "stone"), Map.entry("oak_log", "charcoal"), Map.entry("clay_ball", "brick"));

    protected final SimpleContainer items = new SimpleContainer(3);
    protected final int cookTimeTotal;
    protected int litTimeRemaining;
    protected int litTotalTime;
    protected int cookingTimer;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int cookTimeTotal) {
        super(type, pos, state);
        this.cookTimeTotal = cookTimeTotal;
    }

    /** Ticks of burning the fuel gives (0: not a fuel). */
    public static int getBurnDuration(ItemStack fuel) {
        if (fuel.isEmpty()) {
            return 0;
        }
        String path = BuiltInRegistries.ITEM.getKey(fuel.getItem()).getPath();
        return switch (path) {
            case "coal", "charcoal" -> 1600;
            case "coal_block" -> 16000;
            case "lava_bucket" -> 20000;
            case "blaze_rod" -> 2400;
            case "stick" -> 100;
            // Other items give 0, unlike Minecraft's wider fuel list (wooden tools, bamboo and
            // more).
            default -> path.endsWith("_log") || path.endsWith("_planks") ? 300 : 0;
        };
    }

    /** What the input smelts into (empty when it does not smelt). */
    public static ItemStack getSmeltingResult(ItemStack input) {
        if (input.isEmpty()) {
            return ItemStack.EMPTY;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(input.getItem());
        String result = SMELTING.get(id.getPath());
        Item item = result == null ? Items.AIR : BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(result));
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    public boolean isLit() {
        return litTimeRemaining > 0;
    }

    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        if (furnace.isLit()) {
            furnace.litTimeRemaining--;
        }
        ItemStack input = furnace.items.getItem(SLOT_INPUT);
        ItemStack result = getSmeltingResult(input);
        boolean canBurn = !result.isEmpty() && canAccept(furnace.items.getItem(SLOT_RESULT), result);
        if (!furnace.isLit() && canBurn) {
            ItemStack fuel = furnace.items.getItem(SLOT_FUEL);
            int duration = getBurnDuration(fuel);
            if (duration > 0) {
                furnace.litTimeRemaining = furnace.litTotalTime = duration;
                // No remainder is left, so a lava bucket is used up whole, unlike Minecraft, which
                // leaves an empty bucket.
                fuel.shrink(1);
            }
        }
        if (furnace.isLit() && canBurn) {
            if (++furnace.cookingTimer >= furnace.cookTimeTotal) {
                furnace.cookingTimer = 0;
                burn(furnace, input, result);
            }
        } else {
            // Progress falls straight to 0, unlike Minecraft, which winds an unlit furnace back 2
            // ticks per tick.
            furnace.cookingTimer = 0;
        }
        if (wasLit != furnace.isLit() && state.hasProperty(FurnaceBlock.LIT)) {
            level.setBlock(pos, state.setValue(FurnaceBlock.LIT, furnace.isLit()), 3);
        }
        furnace.setChanged();
    }

    private static boolean canAccept(ItemStack output, ItemStack result) {
        return output.isEmpty() || ItemStack.isSameItemSameComponents(output, result) && output.getCount() < output.getMaxStackSize();
    }

    /** One smelt: the result goes to the result slot and one input is used up. */
    private static void burn(AbstractFurnaceBlockEntity furnace, ItemStack input, ItemStack result) {
        ItemStack output = furnace.items.getItem(SLOT_RESULT);
        if (output.isEmpty()) {
            furnace.items.setItem(SLOT_RESULT, result.copy());
        } else {
            output.grow(result.getCount());
        }
        input.shrink(1);
    }

    @Override
    public int getContainerSize() {
        return items.getContainerSize();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return items.removeItem(slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return items.removeItemNoUpdate(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.setItem(slot, stack);
    }
}
