/*
 * An iron golem; built as a raider, it carries the mca_raider_golem tag, while the two-argument
 * constructor builds a non-raider.
 */
package com.calnovel.mca.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.Level;

public final class GolemEntityMCA extends IronGolem {
    public GolemEntityMCA(EntityType<? extends IronGolem> type, Level level) {
        this(type, level, false);
    }

    public GolemEntityMCA(EntityType<? extends IronGolem> type, Level level, boolean raider) {
        super((EntityType<IronGolem>)type, level);
        if (raider) addTag("mca_raider_golem");
    }
}
