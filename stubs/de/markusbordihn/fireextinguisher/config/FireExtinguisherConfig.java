/* Stand-in of the fire_extinguisher mod (not part of the mod): only what the mod reaches of it. */
package de.markusbordihn.fireextinguisher.config;

public final class FireExtinguisherConfig {
    public static int fireExtinguisherRadiusX = 2;
    public static int fireExtinguisherRadiusY = 1;
    public static int fireExtinguisherRadiusZ = 2;
    public static int fireExtinguisherCooldownTicks = 30;
    public static boolean fireHydrantRefillEnabled = true;

    private FireExtinguisherConfig() {
    }
}
