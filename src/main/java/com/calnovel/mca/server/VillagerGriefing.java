/*
 * Decides whether a villager may alter blocks: only on a server level, when the mob-griefing rule
 * is on or a clutch override applies.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.gamerules.GameRules;

public final class VillagerGriefing {
    private VillagerGriefing() {}

    public static boolean allowed(VillagerEntityMCA person) {
        // The override is checked on the home village first, then on the village nearest the
        // villager's position.
        return person.level() instanceof ServerLevel world && (world.getGameRules().get(GameRules.MOB_GRIEFING) || person.getResidency().getHomeVillage().filter(Village::isClutchOverride).isPresent() || VillageManager.get(world).findNearestVillage(person.blockPosition(), 0).filter(Village::isClutchOverride).isPresent());
    }
}
