/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.schedule;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Activity {
    public static final Activity CORE = register("core");
    public static final Activity IDLE = register("idle");
    public static final Activity WORK = register("work");
    public static final Activity PLAY = register("play");
    public static final Activity REST = register("rest");
    public static final Activity MEET = register("meet");
    public static final Activity PANIC = register("panic");
    public static final Activity RAID = register("raid");
    public static final Activity PRE_RAID = register("pre_raid");
    public static final Activity HIDE = register("hide");
    public static final Activity FIGHT = register("fight");
    /**
     * Minecraft registers more activities than these twelve, among them celebrate, admire_item and
     * swim.
     */
    public static final Activity AVOID = register("avoid");

    private final String name;

    public Activity(String name) {
        this.name = name;
    }

    private static Activity register(String name) {
        return Registry.register(BuiltInRegistries.ACTIVITY, Identifier.withDefaultNamespace(name), new Activity(name));
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
