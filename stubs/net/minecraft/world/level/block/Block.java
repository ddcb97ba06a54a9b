/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour {
    /** Flags of {@code Level.setBlock}: tell neighbours, send to clients, skip neighbour shape updates. */
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_ALL = 3;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        defaultState = stateDefinition.any();
    }

    public Block() {
        this(Properties.of());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public Properties properties() {
        return properties;
    }

    public float getExplosionResistance() {
        return properties.explosionResistance();
    }

    public SoundType getSoundType(BlockState state) {
        return properties.soundType();
    }

    /** The item registered under the block's id (air when there is none). */
    public Item asItem() {
        // Matches by id, so wall_torch gives no torch as in Minecraft.
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return BuiltInRegistries.ITEM.getValue(id);
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    /** An entity lands on the block after a fall: by default it takes the fall damage. */
    public void fallOn(net.minecraft.world.level.Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
        entity.causeFallDamage(fallDistance, 1.0f, entity.damageSources().fall());
    }

    /** What breaking the state with the tool gives (the block entity may be null). */
    /** The state shaped against each of its neighbours, as if each had just changed. */
    public static BlockState updateFromNeighbourShapes(BlockState state, net.minecraft.world.level.Level level, BlockPos pos) {
        // Down, up, north, south, west, east; Minecraft uses west, east, north, south, down, up.
        for (net.minecraft.core.Direction direction : net.minecraft.core.Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            state = state.updateShape(level, level, pos, direction, neighbor, level.getBlockState(neighbor), level.random);
        }
        return state;
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        // Ignores the breaker, which Minecraft hands the loot table as THIS_ENTITY.
        return state.getBlock().getDrops(state, level, pos, blockEntity, tool);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
