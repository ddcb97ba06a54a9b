/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.animal.camel;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.level.Level;

/** A camel, which may sit down. */
public class Camel extends AbstractHorse {
    private boolean sitting;

    public Camel(EntityType<? extends Camel> type, Level level) {
        super(type, level);
    }

    public boolean isCamelSitting() {
        return sitting;
    }

    /**
     * Only a flag here; the game also changes the pose.
     */
    public void sitDown() {
        sitting = true;
    }

    public void standUp() {
        sitting = false;
    }
}
