/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        boolean hasCollision = true;
        boolean replaceable;
        float destroyTime = 1.0f;
        float explosionResistance = 1.0f;
        Fluid fluid = Fluids.EMPTY;
        int lightEmission;

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollision() {
            hasCollision = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties strength(float destroy, float resistance) {
            destroyTime = destroy;
            explosionResistance = resistance;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0f);
        }

        public Properties lightLevel(java.util.function.ToIntFunction<BlockState> light) {
            lightEmission = light.applyAsInt(null);
            return this;
        }

        /** A liquid: no collision, replaceable, holding the fluid. */
        public Properties liquid(Fluid liquid) {
            fluid = liquid;
            return noCollision().replaceable().strength(100.0f);
        }
    }
}
