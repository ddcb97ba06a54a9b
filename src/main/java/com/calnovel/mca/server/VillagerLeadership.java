/*
 * Makes an adult villager with no profession the mayor or ruler of its home village when a player
 * asks, if that player has enough standing there. Three checks run in turn: the position name, the
 * villager's eligibility, and the player's rank. Then any resident who already holds that
 * profession is reset to none, and the new holder takes it. The result goes into the village's
 * civil registry when there is one, and is broadcast to every player on the server.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.resources.Rank;
import com.calnovel.mca.resources.Tasks;
import com.calnovel.mca.server.world.data.Village;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

public final class VillagerLeadership {

    private VillagerLeadership() {
    }

    public static void elect(VillagerEntityMCA villager, ServerPlayer leader, String position) {
        // The check is case-sensitive, so "Mayor" or any other spelling is ignored with no
        // message.
        if (!position.equals("mayor") && !position.equals("ruler")) {
            return;
        }

        Optional<Village> v = villager.getResidency().getHomeVillage();
        // A villager who already has a profession is refused rather than reassigned, as is a child
        // or a villager with no home village.
        if (v.isEmpty() || villager.getAgeState() != AgeState.ADULT || !villager.getVillagerData().profession().is(VillagerProfession.NONE)) {
            return;
        }

        Rank required = position.equals("ruler") ? Rank.MONARCH : Rank.MAYOR;
        // Gamemaster permission skips the rank check. Otherwise electing a ruler needs MONARCH
        // rank in this village and electing a mayor needs MAYOR rank.
        if (!leader.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER) && !Tasks.getRank(v.get(), leader).isAtLeast(required)) {
            return;
        }

        VillagerProfession profession = position.equals("ruler") ? ProfessionsMCA.RULER : ProfessionsMCA.MAYOR;

        // Only one holder of the position per village: demote any current one
        for (VillagerEntityMCA resident : v.get().getResidents(leader.level())) {
            if (resident.getProfession() == profession) {
                resident.setProfession(BuiltInRegistries.VILLAGER_PROFESSION.getValueOrThrow(VillagerProfession.NONE));
            }
        }

        villager.getVillagerBrain().abandonJob();
        villager.setProfession(profession);

        Component message = Component.translatable("mca.leader.elected", villager.getName().getString(), profession.name(), v.get().getName());
        v.get().getCivilRegistry().ifPresent(registry -> registry.addText(message));
        leader.level().getServer().getPlayerList().broadcastSystemMessage(message, false);
    }

}
