/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A crop on farmland: grows through its ages on random ticks; ripe, it drops its produce and seeds. */
public class CropBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    private final String seedId;
    private final String produceId;

    /** The seed and produce are item ids (looked up when the crop is harvested). */
    public CropBlock(Properties properties, String seedId, String produceId) {
        super(properties);
        this.seedId = seedId;
        this.produceId = produceId;
        registerDefaultState(stateDefinition.any().setValue(getAgeProperty(), 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    protected IntegerProperty getAgeProperty() {
        return AGE;
    }

    public int getMaxAge() {
        return 7;
    }

    public int getAge(BlockState state) {
        return state.getValue(getAgeProperty());
    }

    public BlockState getStateForAge(int age) {
        return defaultBlockState().setValue(getAgeProperty(), Math.min(age, getMaxAge()));
    }

    public final boolean isMaxAge(BlockState state) {
        return getAge(state) >= getMaxAge();
    }

    public boolean isRandomlyTicking(BlockState state) {
        return !isMaxAge(state);
    }

    /** A random tick: one age step, one time in three. */
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Grows one age step in three random ticks with no light or growth-speed check, while
        // Minecraft's crop needs light level 9 or more and takes its chance from the nearby
        // farmland.
        if (!isMaxAge(state) && random.nextInt(3) == 0) {
            level.setBlock(pos, getStateForAge(getAge(state) + 1), 2);
        }
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only farmland below is checked, while Minecraft also requires enough light or a view of
        // the sky.
        return level.getBlockState(pos.below()).is(Blocks.FARMLAND);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        Item seed = item(seedId);
        if (isMaxAge(state)) {
            Item produce = item(produceId);
            if (produce != Items.AIR) {
                drops.add(new ItemStack(produce));
            }
            if (seed != Items.AIR) {
                drops.add(new ItemStack(seed, 1 + level.getRandom().nextInt(3)));
            }
        } else if (seed != Items.AIR) {
            drops.add(new ItemStack(seed));
        }
        return drops;
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }
}
