package com.calnovel.mca.compat;

import com.calnovel.mca.MCA;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Reflection boundary for Fire Extinguisher's active fire API.
 */
public final class FireExtinguisherCompat {
    /**
     * Set before the lookups run, so a failed detection is never retried.
     */
    private static boolean checked;
    /**
     * A null value means the integration is off. It is set once in available() and cleared again
     * by spray() if a call fails.
     */
    private static Method extinguish;
    private static Field radiusX, radiusY, radiusZ, cooldown, refillEnabled;

    private FireExtinguisherCompat() {
    }

    /**
     * Checks if Fire Extinguisher's active fire API is present and accessible.
     *
     * @return true if the api can be called, false otherwise.
     */
    public static boolean available() {
        // Runs the detection once and caches the result—avoids repeated reflection lookups.
        if (!checked) {
            checked = true;
            // If the item is not registered, returns false without reflecting. The config fields
            // then stay null.
            if (!BuiltInRegistries.ITEM.containsKey(Identifier.parse("fire_extinguisher:fire_extinguisher")))
                return false;

            try {
                Class<?> detection = Class.forName("de.markusbordihn.fireextinguisher.utils.FireDetection");
                extinguish = detection.getMethod("extinguishWithin",
                        Level.class, BlockPos.class, int.class, int.class, int.class);
                Class<?> config = Class.forName(
                        "de.markusbordihn.fireextinguisher.config.FireExtinguisherConfig");
                radiusX = config.getField("fireExtinguisherRadiusX");
                radiusY = config.getField("fireExtinguisherRadiusY");
                radiusZ = config.getField("fireExtinguisherRadiusZ");
                cooldown = config.getField("fireExtinguisherCooldownTicks");
                refillEnabled = config.getField("fireHydrantRefillEnabled");
            } catch (ReflectiveOperationException | LinkageError e) {
                extinguish = null;
                MCA.LOGGER.warn("Fire Extinguisher integration unavailable; firefighters will use water", e);
            }
        }
        return extinguish != null;
    }

    public static ItemStack equipment() {
        // Gives the registry's default item if the id is absent, so call this only after
        // available() returns true.
        return BuiltInRegistries.ITEM.getValue(Identifier.parse("fire_extinguisher:fire_extinguisher"))
                .getDefaultInstance();
    }

    /**
     * Checks if the item stack is actually a Fire Extinguisher.
     *
     * @param stack the item stack to evaluate
     * @return if it's a Fire Extinguisher
     */
    public static boolean isExtinguisher(ItemStack stack) {
        if (stack.isEmpty())
            return false;

        // Match by namespace and path of the item's registry id.
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Both the plain and the copper extinguisher count. Any other item in the namespace does
        // not.
        return id.getNamespace().equals("fire_extinguisher")
                && (id.getPath().equals("fire_extinguisher")
                        || id.getPath().equals("fire_extinguisher_copper"));
    }

    public static boolean empty(ItemStack stack) {
        // A stack counts as empty when it is missing or has used its full durability.
        // Non-damageable extinguishers are never empty.
        return stack.isEmpty() || stack.isDamageableItem()
                && stack.getDamageValue() >= stack.getMaxDamage();
    }

    public static boolean hydrant(ServerLevel world, BlockPos pos) {
        // Checks that the chunk is loaded before reading the block, so this test never loads a
        // chunk.
        return world.hasChunkAt(pos) && BuiltInRegistries.BLOCK
                .getKey(world.getBlockState(pos).getBlock())
                .equals(Identifier.parse("fire_extinguisher:fire_hydrant"));
    }

    /**
     * Checks if fire hydrants can be used as a refill source for the extinguisher.
     *
     * @return if the extinguisher is able to be refilled by hydrants.
     */
    public static boolean canRefill() {
        try {
            // available() must run first because it initialises refillEnabled.
            return available() && refillEnabled.getBoolean(null);
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    /**
     * Gets the extinguisher's cooldown in ticks from Fire Extinguisher's config.
     *
     * @return the amount of ticks the extinguisher's cooldown lasts.
     */
    public static int cooldown() {
        try {
            // Assumes available() has already returned true; otherwise cooldown is null and this
            // throws NullPointerException. The value is clamped to at least 1 tick; 20 is used
            // only if access is denied.
            return Math.max(1, cooldown.getInt(null));
        } catch (IllegalAccessException e) {
            return 20;
        }
    }

    /**
     * Attempts to extinguish nearby fires within an area.
     *
     * @param world the current level.
     * @param fire  the blockpos of the fire.
     * @return the value returned by Fire Extinguisher, or 0 if the integration is unavailable.
     */
    public static int spray(ServerLevel world, BlockPos fire) {
        if (!available())
            return 0;

        try {
            // The radii are read live on each call, so config edits apply without a restart.
            return (int) extinguish.invoke(null, world, fire, radiusX.getInt(null),
                    radiusY.getInt(null), radiusZ.getInt(null));
        } catch (ReflectiveOperationException | LinkageError e) {
            // Only this failure path disables the integration after startup. checked stays true,
            // so it is not re-detected.
            extinguish = null; // disables the integration for any further uses.
            MCA.LOGGER.warn("Could not spray firefighter extinguisher; falling back to water", e);
            return 0;
        }
    }
}
