/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A jukebox's playback: which song and for how many ticks it has played. The stand-in has no
 * song registry, so every song lasts {@link #SONG_LENGTH_TICKS}.
 */
public class JukeboxSongPlayer {
    public static final long SONG_LENGTH_TICKS = 3700L;

    private final Runnable onSongChanged;
    private final BlockPos blockPos;
    private Identifier song;
    private long ticksSinceSongStarted;

    public JukeboxSongPlayer(Runnable onSongChanged, BlockPos blockPos) {
        this.onSongChanged = onSongChanged;
        this.blockPos = blockPos;
    }

    public boolean isPlaying() {
        return song != null;
    }

    public Identifier getSong() {
        return song;
    }

    public long getTicksSinceSongStarted() {
        return ticksSinceSongStarted;
    }

    public void play(Level level, Identifier song) {
        this.song = song;
        ticksSinceSongStarted = 0;
        if (!level.isClientSide()) {
            level.playSound(null, blockPos, SoundEvents.JUKEBOX_SONG, SoundSource.RECORDS, 4.0f, 1.0f);
        }
        onSongChanged.run();
    }

    /**
     * The level and state go unused in this stub; Minecraft's stop also tells the level that
     * playback ended.
     */
    public void stop(Level level, BlockState state) {
        if (song != null) {
            song = null;
            ticksSinceSongStarted = 0;
            onSongChanged.run();
        }
    }

    /** One tick of playback; the song stops by itself once it has played its length. */
    public void tick(Level level, BlockState state) {
        if (song != null && ++ticksSinceSongStarted >= SONG_LENGTH_TICKS) {
            stop(level, state);
        }
    }
}
