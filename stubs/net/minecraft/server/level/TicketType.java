/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.level;

/** Why a chunk is kept loaded, and for how many ticks (0: until removed). */
public record TicketType(String name, long timeout) {
    public static final TicketType PORTAL = new TicketType("portal", 300L);
    public static final TicketType PLAYER_SPAWN = new TicketType("player_spawn", 0L);
    public static final TicketType FORCED = new TicketType("forced", 0L);
}
