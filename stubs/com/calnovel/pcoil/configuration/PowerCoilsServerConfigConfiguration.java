/* Stand-in of the pcoil mod (not part of the mod): only what the mod reaches of it. */
package com.calnovel.pcoil.configuration;

/** The coils' server settings, each read through get(). */
public final class PowerCoilsServerConfigConfiguration {
    public static final Value FUSION_COIL_SPEED = new Value(3);
    public static final Value SPEED_COIL_SPEED = new Value(4);
    public static final Value FUSION_COIL_JUMP = new Value(2);
    public static final Value GRAVITY_COIL_JUMP = new Value(3);
    public static final Value SNOWY_GRAVITY_COIL_JUMP = new Value(2);
    public static final Value REGEN_COIL_HEAL = new Value(4);

    private PowerCoilsServerConfigConfiguration() {
    }

    public record Value(Number value) {
        public Number get() {
            return value;
        }
    }
}
