/*
 * Lets adult villagers propose marriage to nearby players by letter, and handles the player's yes
 * or no reply. tick picks one eligible player and rolls a configured chance. On success it
 * reserves a "marriage" invitation in that player's save data, stores an expiry seven in-game days
 * ahead and sends a letter. The letter's clickable answers run "/mca villagerProposal" with the
 * villager's UUID. respond checks that stored expiry, then declines, defers while the villager is
 * not loaded, or marries both sides after checking eligibility again. The pieces share the
 * player's proposal map, the invitation reservation and a per-player cooldown memory kept on the
 * villager.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.Config;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BreedableRelationship;
import com.calnovel.mca.entity.ai.Relationship;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.PlayerSaveData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class VillagerProposals {

    /**
     * Ticks in one in-game day, so EXPIRY is 7 × 24000 = 168000 ticks.
     */
    private static final long DAY = 24000L;
    private static final long EXPIRY = DAY * 7L;

    private VillagerProposals() {
    }

    /**
     * Every test must pass. The partner checks allow an existing partner UUID only when it already
     * names the other party: filter(...).isEmpty() is true when there is no partner or when the
     * partner is that player or villager.
     */
    public static boolean eligible(VillagerEntityMCA villager, ServerPlayer player) {
        PlayerSaveData data = PlayerSaveData.get(player);
        BreedableRelationship relationship = villager.getRelationships();
        return !(!villager.isAlive() || villager.isRemoved() || villager.isHostile() || villager.isInfected())
                && !(villager.getAgeState() != AgeState.ADULT || !player.isAlive() || player.isSpectator())
                && !Relationship.IS_RELATIVE.test(villager, player)
                && !relationship.isMarried()
                && !data.isMarried()
                && !relationship.getFamilyEntry().mourningSpouse()
                && relationship.getPartnerUUID().filter(uuid -> !uuid.equals(player.getUUID())).isEmpty()
                && data.getPartnerUUID().filter(uuid -> !uuid.equals(villager.getUUID())).isEmpty()
                && villager.getVillagerBrain().getMemoriesForPlayer(player).getHearts() >= Config.getInstance().marriageHeartsRequirement
                && villager.canBeAttractedTo(data);
    }

    public static void tick(VillagerEntityMCA villager) {
        Config config = Config.getInstance();
        // Both config switches must be on and the villager must be calm; a panicking villager or
        // one whose mood is zero or below never proposes.
        if (!config.enableVillagerMarriageProposals || !config.enableVillagerMailingPlayers
                || villager.isHostile() || villager.getAgeState() != AgeState.ADULT
                || villager.getVillagerBrain().isPanicking() || villager.getVillagerBrain().getMoodValue() <= 0) {
            return;
        }

        ServerLevel level = (ServerLevel) villager.level();
        // The overworld clock is used whatever dimension the villager is in, so this expiry and
        // the check in respond read the same time.
        long now = level.getServer().overworld().getGameTime();
        for (ServerPlayer player : level.players()) {
            // 1024 is 32 squared, so only players within 32 blocks are considered.
            if (villager.distanceToSqr(player) > 1024.0 || !eligible(villager, player)) {
                continue;
            }
            // The cooldown key includes the player's UUID, so being on cooldown for one player
            // still lets the villager try another player in the same pass.
            String cooldown = "marriageProposal." + player.getUUID();
            if (villager.getLongTermMemory().hasMemory(cooldown)) {
                continue;
            }
            PlayerSaveData data = PlayerSaveData.get(player);
            // A stored expiry from this villager that is still in the future means an earlier
            // letter is unanswered.
            if (data.getMarriageProposals().getOrDefault(villager.getUUID(), 0L) > now) {
                continue;
            }
            // A failed roll still blocks new attempts for this player for a day
            if (villager.getRandom().nextFloat() >= config.villagerMarriageProposalChance) {
                villager.getLongTermMemory().remember(cooldown, DAY);
                continue;
            }
            // If the reservation is refused, nothing is stored or remembered and the loop goes on
            // to the next player.
            if (data.reserveInvitation("marriage", villager.getUUID(), now + EXPIRY)) {
                data.updateMarriageProposal(villager.getUUID(), now + EXPIRY);
                villager.getLongTermMemory().remember(cooldown, EXPIRY);
                data.sendLetter(Component.translatable("mca.letter.proposal", villager.getName().getString())
                        .append("\n\n").append(answer(villager.getUUID(), true)).append("   ").append(answer(villager.getUUID(), false)));
                // At most one letter per villager per call.
                break;
            }
        }
    }

    private static Component answer(UUID sender, boolean yes) {
        return Component.translatable(yes ? "gui.yes" : "gui.no").withStyle(style -> style
                .withColor(yes ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_RED)
                .withUnderlined(true)
                .withClickEvent(new ClickEvent.RunCommand("/mca villagerProposal " + (yes ? "yes " : "no ") + sender)));
    }

    public static int respond(ServerPlayer player, UUID sender, boolean yes) {
        PlayerSaveData data = PlayerSaveData.get(player);
        // The value is null when this player holds no proposal from that sender.
        Long expiry = data.getMarriageProposals().get(sender);
        // A missing or past expiry clears the entry, tells the player it expired and returns 0.
        if (expiry == null || expiry <= player.level().getServer().overworld().getGameTime()) {
            data.updateMarriageProposal(sender, null);
            player.sendSystemMessage(Component.translatable("mca.proposal.expired"));
            return 0;
        }
        if (!yes) {
            data.updateMarriageProposal(sender, null);
            // An answered letter ends its reservation, so another admirer may write.
            data.finishInvitation("marriage", sender);
            player.sendSystemMessage(Component.translatable("mca.proposal.declined"));
            return 1;
        }
        VillagerEntityMCA villager = null;
        // The sender is looked up by UUID in every loaded level, since the player may answer from
        // another dimension.
        for (ServerLevel level : player.level().getServer().getAllLevels()) {
            if (level.getEntity(sender) instanceof VillagerEntityMCA found) {
                villager = found;
                break;
            }
        }
        if (villager == null) {
            // Sender not loaded: keep the proposal if the villager is still alive somewhere
            Optional<FamilyTreeNode> node = data.getFamilyTree().getOrEmpty(sender);
            // A living family-tree entry keeps the proposal and its reservation, so the player can
            // answer again once near the villager. A missing or deceased entry ends both.
            if (!node.isEmpty() && !node.get().isDeceased()) {
                player.sendSystemMessage(Component.translatable("mca.proposal.visit_sender"));
            } else {
                data.updateMarriageProposal(sender, null);
                data.finishInvitation("marriage", sender);
                player.sendSystemMessage(Component.translatable("mca.proposal.expired"));
            }
            return 0;
        }
        // Once the villager is found the reservation ends, even if the eligibility check below
        // fails.
        data.finishInvitation("marriage", sender);
        // Eligibility is checked again because either side may have changed during the wait of up
        // to seven days.
        if (!eligible(villager, player)) {
            data.updateMarriageProposal(sender, null);
            player.sendSystemMessage(Component.translatable("mca.proposal.unavailable"));
            return 0;
        }
        data.updateMarriageProposal(sender, null);
        // The marriage is recorded on the player's save data and on the villager's relationships,
        // and the villager's mood rises by 15.
        data.marry(villager);
        villager.getRelationships().marry(player);
        villager.getVillagerBrain().modifyMoodValue(15);
        player.sendSystemMessage(Component.translatable("mca.proposal.accepted", villager.getName().getString()));
        return 1;
    }
}
