/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's copy of a level: the entities it was told about, by id, and its clock. */
public class ClientLevel extends Level {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<int[]> dirtySections = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(int id) {
        entities.remove(id);
    }

    /**
     * An entity it was told about, else one of the connected server's level of this dimension:
     * the stand-in tracks no entity copies, so the client sees the server's own.
     */
    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity != null ? entity : Connection.local().map(link -> link.getServerPlayer().level())
                .filter(level -> level.dimension().equals(dimension())).map(level -> level.getEntity(id)).orElse(null);
    }

    public Collection<Entity> entitiesForRendering() {
        return List.copyOf(entities.values());
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    /** Advances the clock by a tick. */
    public void tickTime() {
        gameTime++;
        // Day time always advances here; the game stops it when the daylight cycle is off.
        dayTime++;
    }

    /** Marks the section box (inclusive, section coordinates) for a rebuild. */
    public void setSectionRangeDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // This only records the box; the game queues those sections for the renderer to rebuild.
        dirtySections.add(new int[]{minX, minY, minZ, maxX, maxY, maxZ});
    }

    /** The section boxes marked dirty so far (each minX, minY, minZ, maxX, maxY, maxZ). */
    public List<int[]> dirtySections() {
        return List.copyOf(dirtySections);
    }
}
