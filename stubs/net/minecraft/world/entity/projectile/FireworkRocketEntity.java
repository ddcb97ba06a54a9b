/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A rocket: it rises and bursts when its life (set by the flight duration) runs out. */
public class FireworkRocketEntity extends Projectile {
    private ItemStack item = ItemStack.EMPTY;
    private int life;
    private int lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        this.item = item.copy();
        int flight = 1;
        var fireworks = item.get(net.minecraft.core.component.DataComponents.FIREWORKS);
        if (fireworks != null) {
            flight += fireworks.flightDuration();
        }
        setDeltaMovement(random.nextGaussian() * 0.001, 0.05, random.nextGaussian() * 0.001);
        lifetime = 10 * flight + random.nextInt(6) + random.nextInt(7);
    }

    public ItemStack getItem() {
        return item;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0;
    }

    @Override
    public void tick() {
        // Sideways speed always grows by 1.15 here, while Minecraft keeps it unchanged after a
        // horizontal collision.
        setDeltaMovement(getDeltaMovement().multiply(1.15, 1.0, 1.15).add(0, 0.04, 0));
        setPos(position().add(getDeltaMovement()));
        baseTick();
        if (++life > lifetime) {
            if (level() instanceof net.minecraft.server.level.ServerLevel server) {
                // Unlike Minecraft, the burst here hurts no nearby entity.
                server.broadcastEntityEvent(this, (byte) 17);
            }
            discard();
        }
    }
}
