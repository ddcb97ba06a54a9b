/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noCollision().replaceable()));
    public static final Block CAVE_AIR = register("cave_air", new Block(Properties.of().noCollision().replaceable()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().lightLevel(state -> 15)));
    public static final Block NETHER_PORTAL = register("nether_portal", new NetherPortalBlock(Properties.of().noCollision().strength(-1.0f, 3600000.0f).lightLevel(state -> 11)));
    public static final Block FURNACE = register("furnace", new FurnaceBlock(Properties.of().strength(3.5f).requiresCorrectToolForDrops(), () -> net.minecraft.world.level.block.entity.BlockEntityType.FURNACE));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().strength(50.0f, 1200.0f).requiresCorrectToolForDrops()));
    public static final Block END_PORTAL = register("end_portal", new EndPortalBlock(Properties.of().noCollision().strength(-1.0f, 3600000.0f).lightLevel(state -> 15)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0f, 3600000.0f)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f)));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f, 6.0f).requiresCorrectToolForDrops()));
    /**
     * This is a plain block that never spreads to dirt, unlike Minecraft's grass block, which
     * spreads and dies back when covered.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6f)));
    public static final Block FARMLAND = register("farmland", new FarmBlock(Properties.of().strength(0.6f)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of().strength(0.65f)));
    /**
     * As a plain block, this sponge soaks up no water and never turns wet, as Minecraft's sponge
     * does.
     */
    public static final Block SPONGE = register("sponge", new Block(Properties.of()));
    public static final Block SAND = register("sand", new FallingBlock(Properties.of().strength(0.5f)));
    public static final Block GRAVEL = register("gravel", new FallingBlock(Properties.of().strength(0.6f)));
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of().strength(3.0f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(Properties.of().strength(30.0f, 1200.0f).requiresCorrectToolForDrops()));
    public static final Block WHITE_TULIP = register("white_tulip", new Block(Properties.of().noCollision().instabreak()));
    public static final Block WET_SPONGE = register("wet_sponge", new Block(Properties.of()));
    public static final Block WALL_TORCH = register("wall_torch", new WallTorchBlock(Properties.of().noCollision().instabreak().lightLevel(state -> 14).sound(SoundType.WOOD)));
    public static final Block TUFF = register("tuff", new Block(Properties.of().strength(1.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block TORCH = register("torch", new TorchBlock(Properties.of().noCollision().instabreak().lightLevel(state -> 14).sound(SoundType.WOOD)));
    /**
     * This TNT is a plain block, not marked instabreak, and cannot be lit, while Minecraft's TNT
     * breaks at once and explodes when primed.
     */
    public static final Block TNT = register("tnt", new Block(Properties.of()));
    /**
     * This is a single plain block, while Minecraft's tall grass, like its large fern, stands two
     * blocks high with an upper and a lower half.
     */
    public static final Block TALL_GRASS = register("tall_grass", new Block(Properties.of().noCollision().replaceable().instabreak()));
    public static final Block SOUL_FIRE = register("soul_fire", new SoulFireBlock(Properties.of().noCollision().replaceable().instabreak().lightLevel(state -> 10)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock(Properties.of()));
    public static final Block SMOKER = register("smoker", new FurnaceBlock(Properties.of().strength(3.5f).requiresCorrectToolForDrops(), () -> net.minecraft.world.level.block.entity.BlockEntityType.SMOKER));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().noCollision().replaceable().instabreak()));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(Properties.of()));
    public static final Block RED_TULIP = register("red_tulip", new Block(Properties.of().noCollision().instabreak()));
    public static final Block POTTED_WHITE_TULIP = register("potted_white_tulip", new Block(Properties.of()));
    public static final Block POTTED_RED_TULIP = register("potted_red_tulip", new Block(Properties.of()));
    public static final Block POTTED_PINK_TULIP = register("potted_pink_tulip", new Block(Properties.of()));
    public static final Block POTTED_ORANGE_TULIP = register("potted_orange_tulip", new Block(Properties.of()));
    public static final Block PODZOL = register("podzol", new Block(Properties.of()));
    public static final Block PINK_TULIP = register("pink_tulip", new Block(Properties.of().noCollision().instabreak()));
    public static final Block ORANGE_TULIP = register("orange_tulip", new Block(Properties.of().noCollision().instabreak()));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(Properties.of().strength(3.0f).requiresCorrectToolForDrops()));
    public static final Block GOLD_ORE = register("gold_ore", new Block(Properties.of().strength(3.0f).requiresCorrectToolForDrops()));
    public static final Block MYCELIUM = register("mycelium", new Block(Properties.of()));
    /**
     * As a plain block, this gives no light and burns nothing standing on it, while Minecraft's
     * magma block glows and hurts entities that don't sneak.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of()));
    public static final Block LARGE_FERN = register("large_fern", new Block(Properties.of().noCollision().replaceable().instabreak()));
    public static final Block JUKEBOX = register("jukebox", new JukeboxBlock(Properties.of().strength(2.0f, 6.0f).sound(SoundType.WOOD)));
    public static final Block FIRE = register("fire", new FireBlock(Properties.of().noCollision().replaceable().instabreak().lightLevel(state -> 15)));
    public static final Block FERN = register("fern", new Block(Properties.of().noCollision().replaceable().instabreak()));
    public static final Block END_STONE = register("end_stone", new Block(Properties.of().strength(3.0f, 9.0f).requiresCorrectToolForDrops()));
    public static final Block DEAD_BUSH = register("dead_bush", new Block(Properties.of().noCollision().replaceable().instabreak()));
    public static final Block CLAY = register("clay", new Block(Properties.of()));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(Properties.of()));
    public static final Block CALCITE = register("calcite", new Block(Properties.of().strength(0.75f).requiresCorrectToolForDrops()));
    public static final Block BUSH = register("bush", new Block(Properties.of().noCollision().replaceable().instabreak()));
    /**
     * As a plain block, this neither lifts nor drags entities as Minecraft's bubble column does.
     */
    public static final Block BUBBLE_COLUMN = register("bubble_column", new Block(Properties.of().noCollision().instabreak()));
    public static final Block BLAST_FURNACE = register("blast_furnace", new FurnaceBlock(Properties.of().strength(3.5f).requiresCorrectToolForDrops(), () -> net.minecraft.world.level.block.entity.BlockEntityType.BLAST_FURNACE));
    public static final Block ANVIL = register("anvil", new AnvilBlock(Properties.of().strength(5.0f, 1200.0f).requiresCorrectToolForDrops()));
    public static final Block BELL = register("bell", new BellBlock(Properties.of().strength(5.0f).requiresCorrectToolForDrops()));
    /**
     * This has no block entity, while Minecraft's brewing stand holds potions and opens a brewing
     * menu.
     */
    public static final Block BREWING_STAND = register("brewing_stand", new Block(Properties.of()));
    /**
     * As a plain block, this never joins its neighbours as Minecraft's iron bars do.
     */
    public static final Block IRON_BARS = register("iron_bars", new Block(Properties.of().strength(5.0f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0f, 3.0f).sound(SoundType.WOOD)));
    /**
     * This plain block has no axis, so it cannot lie sideways as Minecraft's log can.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of().strength(2.0f).sound(SoundType.WOOD)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f)));
    public static final Block NETHERRACK = register("netherrack", new Block(Properties.of().strength(0.4f).requiresCorrectToolForDrops()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5f).sound(SoundType.WOOD)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block ORANGE_BED = register("orange_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block MAGENTA_BED = register("magenta_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block LIGHT_BLUE_BED = register("light_blue_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block YELLOW_BED = register("yellow_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block LIME_BED = register("lime_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block PINK_BED = register("pink_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block GRAY_BED = register("gray_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block LIGHT_GRAY_BED = register("light_gray_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block CYAN_BED = register("cyan_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block PURPLE_BED = register("purple_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block BLUE_BED = register("blue_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block BROWN_BED = register("brown_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block GREEN_BED = register("green_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block BLACK_BED = register("black_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block STRAW_BED = register("straw_bed", new BedBlock(Properties.of().strength(0.2f)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of().strength(3.0f)));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(Properties.of().strength(5.0f)));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(Properties.of().strength(3.0f)));
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", new TrapDoorBlock(Properties.of().strength(5.0f)));
    /**
     * This fence, like the wall below it, is a plain block that never connects to neighbours as
     * Minecraft's fences and walls do.
     */
    public static final Block OAK_FENCE = register("oak_fence", new Block(Properties.of().strength(2.0f)));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(net.minecraft.world.level.block.state.properties.WoodType.OAK, Properties.of().strength(2.0f).sound(SoundType.WOOD)));
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new Block(Properties.of().strength(2.0f)));
    /**
     * This ladder has no collision, so entities pass through it, while Minecraft's ladder is a
     * thin solid plate against its wall.
     */
    public static final Block LADDER = register("ladder", new Block(Properties.of().noCollision()));
    public static final Block LECTERN = register("lectern", new LecternBlock(Properties.of().strength(2.5f).sound(SoundType.WOOD)));
    public static final Block SPAWNER = register("spawner", new SpawnerBlock(Properties.of().strength(5.0f).requiresCorrectToolForDrops()));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(Properties.of().strength(2.0f, 3.0f).sound(SoundType.WOOD)));
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab", new SlabBlock(Properties.of().strength(2.0f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of().noCollision().instabreak(), "minecraft:wheat_seeds", "minecraft:wheat"));
    public static final Block CARROTS = register("carrots", new CropBlock(Properties.of().noCollision().instabreak(), "minecraft:carrot", "minecraft:carrot"));
    public static final Block POTATOES = register("potatoes", new CropBlock(Properties.of().noCollision().instabreak(), "minecraft:potato", "minecraft:potato"));
    public static final Block BEETROOTS = register("beetroots", new CropBlock(Properties.of().noCollision().instabreak(), "minecraft:beetroot_seeds", "minecraft:beetroot"));
    /**
     * As a plain block, these leaves never decay, unlike Minecraft's, which fall away when no log
     * is near.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().strength(0.2f)));

    static {
        BlockTags.add(BlockTags.BEDS, WHITE_BED, ORANGE_BED, MAGENTA_BED, LIGHT_BLUE_BED, YELLOW_BED, LIME_BED, PINK_BED, GRAY_BED, LIGHT_GRAY_BED, CYAN_BED, PURPLE_BED, BLUE_BED, BROWN_BED, GREEN_BED, RED_BED, BLACK_BED, STRAW_BED);
        BlockTags.add(BlockTags.DIRT, DIRT, GRASS_BLOCK, PODZOL, ROOTED_DIRT, MYCELIUM);
        BlockTags.add(BlockTags.BASE_STONE_OVERWORLD, STONE, DEEPSLATE, TUFF, CALCITE);
        BlockTags.add(BlockTags.BASE_STONE_NETHER, NETHERRACK);
        BlockTags.add(BlockTags.ANVIL, ANVIL);
        BlockTags.add(BlockTags.CROPS, WHEAT, CARROTS, POTATOES, BEETROOTS);
        BlockTags.add(BlockTags.SLABS, OAK_SLAB, COBBLESTONE_SLAB);
        BlockTags.add(BlockTags.CLIMBABLE, LADDER);
        BlockTags.add(BlockTags.FENCES, OAK_FENCE);
        BlockTags.add(BlockTags.FENCE_GATES, OAK_FENCE_GATE);
        BlockTags.add(BlockTags.WALLS, COBBLESTONE_WALL);
        BlockTags.add(BlockTags.FIRE, FIRE, SOUL_FIRE);
        BlockTags.add(BlockTags.FLOWERS, WHITE_TULIP, RED_TULIP, PINK_TULIP, ORANGE_TULIP);
        BlockTags.add(BlockTags.LEAVES, OAK_LEAVES);
        BlockTags.add(BlockTags.MINEABLE_WITH_PICKAXE, STONE, DEEPSLATE, TUFF, CALCITE, COBBLESTONE, OBSIDIAN, FURNACE, ANVIL, NETHER_QUARTZ_ORE, ANCIENT_DEBRIS, IRON_BARS, BELL, NETHERRACK, END_STONE, SPAWNER, SMOKER, BLAST_FURNACE, COBBLESTONE_SLAB);
        BlockTags.add(BlockTags.GUARDED_BY_PIGLINS, CHEST, GOLD_ORE);
        BlockTags.add(BlockTags.MINEABLE_WITH_PICKAXE, GOLD_ORE);
        BlockTags.add(BlockTags.WOODEN_DOORS, OAK_DOOR);
        BlockTags.add(BlockTags.WOODEN_TRAPDOORS, OAK_TRAPDOOR);
    }

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(id), block);
    }
}
