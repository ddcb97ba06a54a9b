/* Stand-in of the JEG gun mod (ttv.migami.jeg; not part of the mod): only what the mod reaches by reflection. */
package ttv.migami.jeg.init;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ModDataComponents {
    private static final DataComponentType<Integer> AMMO = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            Identifier.fromNamespaceAndPath("jeg", "gun_ammo"), DataComponentType.<Integer>builder().persistent(Codec.INT).build());
    public static final Supplier<DataComponentType<Integer>> GUN_AMMO = () -> AMMO;

    private ModDataComponents() {
    }
}
