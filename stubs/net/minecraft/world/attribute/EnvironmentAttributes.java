/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.attribute;

import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.Level;

public final class EnvironmentAttributes {
    /** Water placed here boils away: the Nether. */
    public static final EnvironmentAttribute<Boolean> WATER_EVAPORATES = new EnvironmentAttribute<>("water_evaporates", (level, pos) -> level.dimension() == Level.NETHER);
    /** Beds work here: everywhere but the Nether and the End. */
    public static final EnvironmentAttribute<Boolean> BED_RULE = new EnvironmentAttribute<>("bed_rule", (level, pos) -> level.dimension() != Level.NETHER && level.dimension() != Level.END);

    /** What villagers do at this time of day: idle, work from 2000, meet from 9000, idle from 11000, rest from 12000. */
    public static final EnvironmentAttribute<Activity> VILLAGER_ACTIVITY = new EnvironmentAttribute<>("villager_activity", (level, pos) -> {
        long time = level.getDayTime() % 24000L;
        return time < 2000 ? Activity.IDLE : time < 9000 ? Activity.WORK : time < 11000 ? Activity.MEET : time < 12000 ? Activity.IDLE : Activity.REST;
    });

    private EnvironmentAttributes() {
    }
}
