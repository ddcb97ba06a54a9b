/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.DeathProtection;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item ANVIL = register("anvil", new BlockItem(Blocks.ANVIL, new Item.Properties()));
    /**
     * Apple, beef, carrot, bread, golden apple, the cooked porkchop, chicken, mutton and rabbit,
     * and the other plain foods here have no food properties, so they cannot be eaten in this
     * stub, unlike Minecraft; only items built with food(), such as cooked beef, get any.
     */
    public static final Item APPLE = register("apple", new Item(new Item.Properties()));
    public static final Item BEEF = register("beef", new Item(new Item.Properties()));
    /**
     * Beetroot, melon and pumpkin seeds are plain items here, so they plant nothing, unlike
     * Minecraft; wheat seeds alone is a block item.
     */
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds", new Item(new Item.Properties()));
    public static final Item BOWL = register("bowl", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item CARROT = register("carrot", new Item(new Item.Properties()));
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
    public static final Item CHICKEN = register("chicken", new Item(new Item.Properties()));
    /**
     * Chipped and damaged anvils are plain items here, unlike Minecraft, where they place their
     * anvil blocks.
     */
    public static final Item CHIPPED_ANVIL = register("chipped_anvil", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item CRIMSON_FUNGUS = register("crimson_fungus", new Item(new Item.Properties()));
    public static final Item CRIMSON_ROOTS = register("crimson_roots", new Item(new Item.Properties()));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
    public static final Item DAMAGED_ANVIL = register("damaged_anvil", new Item(new Item.Properties()));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(pickaxe(1561, 8.0F, 3)));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new Item(new Item.Properties()));
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item(new Item.Properties()));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties()));
    /**
     * The golden helmet has no equippable component or durability here, unlike Minecraft, where it
     * is worn on the head and wears out; only the iron chestplate is given one.
     */
    public static final Item GOLDEN_HELMET = register("golden_helmet", new Item(new Item.Properties().stacksTo(1)));
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(new Item.Properties().durability(240).component(
            net.minecraft.core.component.DataComponents.EQUIPPABLE, new net.minecraft.world.item.equipment.Equippable(net.minecraft.world.entity.EquipmentSlot.CHEST))));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(pickaxe(250, 6.0F, 2)));
    public static final Item LEAD = register("lead", new Item(new Item.Properties()));
    public static final Item MELON_SEEDS = register("melon_seeds", new Item(new Item.Properties()));
    public static final Item MILK_BUCKET = register("milk_bucket", new Item(new Item.Properties().stacksTo(1)));
    public static final Item MUSIC_DISC_CAT = register("music_disc_cat", new Item(new Item.Properties().stacksTo(1)
            .component(net.minecraft.core.component.DataComponents.JUKEBOX_PLAYABLE, new net.minecraft.world.item.component.JukeboxPlayable(net.minecraft.resources.Identifier.withDefaultNamespace("cat")))));
    public static final Item MUTTON = register("mutton", new Item(new Item.Properties()));
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item(pickaxe(2031, 9.0F, 4)));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties()));
    public static final Item NETHER_WART = register("nether_wart", new Item(new Item.Properties()));
    public static final Item OMINOUS_BOTTLE = register("ominous_bottle", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item PORKCHOP = register("porkchop", new Item(new Item.Properties()));
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item PUMPKIN_SEEDS = register("pumpkin_seeds", new Item(new Item.Properties()));
    public static final Item RABBIT = register("rabbit", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = register("raw_copper", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()));
    public static final Item SADDLE = register("saddle", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SPLASH_POTION = register("splash_potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item TNT = register("tnt", new BlockItem(Blocks.TNT, new Item.Properties()));
    public static final Item TRIDENT = register("trident", new Item(new Item.Properties().durability(250)));
    public static final Item WARPED_FUNGUS = register("warped_fungus", new Item(new Item.Properties()));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1)));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new BlockItem(Blocks.WHEAT, new Item.Properties()));
    /**
     * The iron axe and sword get no tool component here, unlike Minecraft, so they break no block
     * faster than a bare hand.
     */
    public static final Item IRON_AXE = register("iron_axe", new Item(new Item.Properties().durability(250)));
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().durability(250)));
    public static final Item BOW = register("bow", new Item(new Item.Properties().durability(384)));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item SHIELD = register("shield", new Item(new Item.Properties().durability(336).component(DataComponents.BLOCKS_ATTACKS, new BlocksAttacks(0.25F, 1.0F))));
    public static final Item BREAD = register("bread", new Item(new Item.Properties()));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item TORCH = register("torch", new StandingAndWallBlockItem(Blocks.TORCH, Blocks.WALL_TORCH, new Item.Properties()));
    public static final Item WRITTEN_BOOK = register("written_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item WRITABLE_BOOK = register("writable_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));

    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().stacksTo(1)));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().food()));
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", new Item(new Item.Properties()));
    public static final Item COOKED_CHICKEN = register("cooked_chicken", new Item(new Item.Properties()));
    public static final Item COOKED_MUTTON = register("cooked_mutton", new Item(new Item.Properties()));
    public static final Item COOKED_RABBIT = register("cooked_rabbit", new Item(new Item.Properties()));
    public static final Item COOKIE = register("cookie", new Item(new Item.Properties().food()));
    public static final Item MELON_SLICE = register("melon_slice", new Item(new Item.Properties().food()));
    public static final Item BAKED_POTATO = register("baked_potato", new Item(new Item.Properties().food()));
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", new Item(new Item.Properties().food()));
    public static final Item WHITE_TULIP = register("white_tulip", new BlockItem(Blocks.WHITE_TULIP, new Item.Properties()));
    public static final Item RED_TULIP = register("red_tulip", new BlockItem(Blocks.RED_TULIP, new Item.Properties()));
    public static final Item ORANGE_TULIP = register("orange_tulip", new BlockItem(Blocks.ORANGE_TULIP, new Item.Properties()));
    public static final Item PINK_TULIP = register("pink_tulip", new BlockItem(Blocks.PINK_TULIP, new Item.Properties()));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties().stacksTo(1).component(DataComponents.DEATH_PROTECTION, DeathProtection.TOTEM_OF_UNDYING)));

    static {
        // These tags hold only the items listed. In Minecraft they are filled from data packs and
        // hold more, such as the wooden, stone and golden pickaxes.
        ItemTags.add(ItemTags.ANVIL, ANVIL, CHIPPED_ANVIL, DAMAGED_ANVIL);
        ItemTags.add(ItemTags.PICKAXES, IRON_PICKAXE, DIAMOND_PICKAXE, NETHERITE_PICKAXE);
        ItemTags.add(ItemTags.AXES, IRON_AXE);
        ItemTags.add(ItemTags.LECTERN_BOOKS, WRITTEN_BOOK, WRITABLE_BOOK);
        ItemTags.add(ItemTags.CHICKEN_FOOD, WHEAT_SEEDS, MELON_SEEDS, PUMPKIN_SEEDS, BEETROOT_SEEDS);
    }

    private Items() {
    }

    /**
     * A pickaxe: fast on the blocks a pickaxe mines; it harvests them when its tier reaches the
     * block's (obsidian and ancient debris need diamond, tier 3).
     */
    private static Item.Properties pickaxe(int durability, float speed, int tier) {
        return new Item.Properties().durability(durability).component(DataComponents.TOOL,
                new Tool(Items::minedByPickaxe, state -> tier >= requiredTier(state), speed));
    }

    private static boolean minedByPickaxe(BlockState state) {
        // Minecraft decides this from the mineable-with-pickaxe block tag alone. This stub also
        // accepts the stone and nether base tags and, below, any block other than bedrock whose id
        // contains one of these fragments.
        if (state.is(BlockTags.MINEABLE_WITH_PICKAXE) || state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.BASE_STONE_NETHER)) {
            return true;
        }
        // The stand-in's block tags are sparse: stone-like blocks are also known by their ids.
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        return state.getBlock() != Blocks.BEDROCK && (path.contains("stone") || path.endsWith("_ore") || path.contains("obsidian") || path.contains("deepslate")
                || path.contains("debris") || path.contains("netherrack") || path.contains("brick") || path.contains("anvil") || path.contains("furnace")
                || path.equals("smoker") || path.contains("iron_") || path.equals("bell") || path.contains("basalt") || path.contains("terracotta"));
    }

    private static int requiredTier(BlockState state) {
        // Only obsidian and ancient debris need tier 3 here. In Minecraft more blocks, such as
        // crying obsidian, need a diamond tool, so an iron pickaxe harvests crying obsidian in
        // this stub.
        return state.is(Blocks.OBSIDIAN) || state.is(Blocks.ANCIENT_DEBRIS) ? 3 : 0;
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(id), item);
    }
}
