/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.minecraft.world.item.component.JukeboxPlayable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A jukebox's disc (one slot) and its playback. */
public class JukeboxBlockEntity extends BlockEntity implements Container {
    private ItemStack item = ItemStack.EMPTY;
    private final JukeboxSongPlayer jukeboxSongPlayer;

    public JukeboxBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.JUKEBOX, pos, state);
        jukeboxSongPlayer = new JukeboxSongPlayer(this::setChanged, pos);
    }

    public JukeboxSongPlayer getSongPlayer() {
        return jukeboxSongPlayer;
    }

    public ItemStack getTheItem() {
        return item;
    }

    /** Puts the disc in (or takes it out with the empty stack); a playable disc starts its song. */
    public void setTheItem(ItemStack stack) {
        item = stack;
        if (level != null) {
            JukeboxPlayable playable = stack.get(DataComponents.JUKEBOX_PLAYABLE);
            if (playable != null) {
                jukeboxSongPlayer.play(level, playable.song());
            } else {
                jukeboxSongPlayer.stop(level, getBlockState());
            }
            BlockState state = level.getBlockState(worldPosition);
            if (state.hasProperty(JukeboxBlock.HAS_RECORD) && state.getValue(JukeboxBlock.HAS_RECORD) != !stack.isEmpty()) {
                level.setBlock(worldPosition, state.setValue(JukeboxBlock.HAS_RECORD, !stack.isEmpty()), 2);
            }
        }
        setChanged();
    }

    /** Takes the disc out whole. */
    public ItemStack splitTheItem(int amount) {
        ItemStack taken = item;
        setTheItem(ItemStack.EMPTY);
        return taken;
    }

    /** Drops the disc above the jukebox. */
    public void popOutTheItem() {
        if (level == null || level.isClientSide() || item.isEmpty()) {
            return;
        }
        ItemStack dropped = item.copy();
        setTheItem(ItemStack.EMPTY);
        // The drop lands exactly centred above the block, unlike Minecraft, which adds a small
        // random offset.
        ItemEntity entity = new ItemEntity(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.01, worldPosition.getZ() + 0.5, dropped);
        entity.setPickUpDelay(10);
        level.addFreshEntity(entity);
    }

    /** Whether a hopper-like container below may pull the disc out: only once the song is over. */
    public boolean canTakeItem(Container target, int slot, ItemStack stack) {
        // The arguments are ignored here, unlike Minecraft, which allows the take whenever the
        // target container has an empty slot.
        return !jukeboxSongPlayer.isPlaying();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        popOutTheItem();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, JukeboxBlockEntity jukebox) {
        jukebox.jukeboxSongPlayer.tick(level, state);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        // Only the disc is read back, unlike Minecraft, which also restores the playing song and
        // its elapsed ticks.
        item = input.read("RecordItem", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        if (!item.isEmpty()) {
            output.store("RecordItem", ItemStack.CODEC, item);
        }
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return item.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? item : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return slot == 0 ? splitTheItem(amount) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return removeItem(slot, 1);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == 0) {
            setTheItem(stack);
        }
    }
}
