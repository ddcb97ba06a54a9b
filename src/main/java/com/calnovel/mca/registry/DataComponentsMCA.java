package com.calnovel.mca.registry;

import com.calnovel.mca.MCA;
import com.calnovel.mca.item.components.BabyParentsComponent;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

/** The mod's item components. */
public final class DataComponentsMCA {
    /** The mother and father of a baby item; saved with the stack. */
    public static final DataComponentType<BabyParentsComponent> BABY_PARENTS = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            MCA.locate("baby_parents"), DataComponentType.<BabyParentsComponent>builder().persistent(BabyParentsComponent.CODEC).build());

    /**
     * No instances. Loading the class, which init triggers, registers the type.
     */
    private DataComponentsMCA() {
    }

    /** Registers the component types; called once at the mod's start. */
    public static void init() {
    }
}
