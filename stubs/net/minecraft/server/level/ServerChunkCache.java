/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** The chunks of a server level; all are loaded, and tickets asked for are kept (and expire) so they can be read. */
public class ServerChunkCache {
    private final ServerLevel level;
    private final List<Ticket> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public record Ticket(TicketType type, ChunkPos pos, int radius, long expires) {
    }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.removeIf(t -> t.type() == type && t.pos().equals(pos));
        tickets.add(new Ticket(type, pos, radius, type.timeout() == 0 ? Long.MAX_VALUE : level.getGameTime() + type.timeout()));
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.removeIf(t -> t.type() == type && t.pos().equals(pos));
    }

    public List<Ticket> getTickets() {
        tickets.removeIf(t -> t.expires() < level.getGameTime());
        return List.copyOf(tickets);
    }

    public boolean hasChunk(int x, int z) {
        return true;
    }

    /**
     * This gives a new chunk object on each call and never null; the game gives the loaded chunk
     * or null.
     */
    public LevelChunk getChunkNow(int x, int z) {
        return new LevelChunk(level, new ChunkPos(x, z));
    }

    public ServerLevel getLevel() {
        return level;
    }
}
