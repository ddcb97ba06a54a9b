/*
 * Sends villager letters to online players and resolves the answers. There are two kinds: a
 * divorce request from a villager married to a player whose hearts have fallen to the configured
 * limit, and an adoption request from a child with no living parents. tick rolls at most once per
 * day for each player and type, stores a seven-day expiry under "type:uuid" in the player's save
 * data, and mails a letter with clickable yes and no links. Those links run the familyRequest
 * command, which reaches respond. An orphan with no pending letter may instead be taken in by a
 * married adult couple from its home village. Every outcome is recorded in the civil registry and
 * broadcast.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.Config;
import com.calnovel.mca.entity.FamilyNames;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.entity.ai.relationship.RelationshipState;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.PlayerSaveData;
import com.calnovel.mca.server.world.data.Village;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class FamilyRequests {
    /**
     * Ticks in one game day, used for memory lifetimes and for the seven-day request expiry.
     */
    private static final long DAY = 24_000L;

    private FamilyRequests() {
    }

    /**
     * BABY, TODDLER, CHILD and TEEN count as children; every other age state does not.
     */
    public static boolean isChild(VillagerEntityMCA person) {
        AgeState age = person.getAgeState();
        return age == AgeState.BABY || age == AgeState.TODDLER || age == AgeState.CHILD || age == AgeState.TEEN;
    }

    /**
     * True when no parent id resolves to a living node, so a child with no parent entries, or with
     * parents all missing or deceased, counts as an orphan.
     */
    public static boolean isOrphan(FamilyTree tree, FamilyTreeNode child) {
        return child.streamParents().noneMatch(id -> tree.getOrEmpty(id).filter(parent -> !parent.isDeceased()).isPresent());
    }

    /**
     * Shared gate for both the sender and any local adoptive parent: alive, not removed, not
     * kidnapped, AI enabled and not a raider profession.
     */
    private static boolean available(VillagerEntityMCA person) {
        return person.isAlive() && !person.isRemoved() && !person.isKidnapped() && !person.isNoAi()
                && !ProfessionsMCA.isRaider(person.getProfession());
    }

    /**
     * Both sides must name each other as partner, once in the villager's relationships and once in
     * the player's save data, and the hearts must be at or below villagerDivorceRequestHearts;
     * respond checks this again before acting.
     */
    private static boolean strainedSpouse(VillagerEntityMCA person, ServerPlayer player) {
        return available(person) && person.getRelationships().isMarried()
                && person.getRelationships().getPartnerUUID().filter(player.getUUID()::equals).isPresent()
                && PlayerSaveData.get(player).getPartnerUUID().filter(person.getUUID()::equals).isPresent()
                && person.getVillagerBrain().getMemoriesForPlayer(player).getHearts() <= Config.getInstance().villagerDivorceRequestHearts;
    }

    public static void tick(VillagerEntityMCA person) {
        if (!Config.getInstance().enableFamilyRequestLetters || !available(person)) {
            return;
        }
        ServerLevel world = (ServerLevel) person.level();
        // Overworld time is used so the stored expiry compares against the same clock that respond
        // reads.
        long now = world.getServer().overworld().getGameTime();
        FamilyTree tree = FamilyTree.get(world);
        FamilyTreeNode node = tree.getOrCreate(person);
        // Computed once, because it controls both the adoption letters and the local adoption
        // fallback.
        boolean orphan = isChild(person) && isOrphan(tree, node);
        boolean pendingAdoption = false;
        for (ServerPlayer player : world.getServer().getPlayerList().getPlayers()) {
            PlayerSaveData data = PlayerSaveData.get(player);
            // An unexpired adoption request to any online player marks the orphan as awaiting an
            // answer, which blocks the local adoption below.
            if (orphan && data.getFamilyRequests().getOrDefault("adopt:" + person.getUUID(), 0L) > now) {
                pendingAdoption = true;
            }
            // Divorce is tested first, so a player who is a strained spouse never gets an adoption
            // letter from this villager. Adoption needs canAdopt, the same level, a non-spectator
            // within 128 blocks (squared distance 16384) and hearts of zero or more.
            String type = strainedSpouse(person, player) ? "divorce"
                    : orphan && AdoptionEffects.canAdopt(person, player) && player.level() == world
                            && !player.isSpectator() && person.distanceToSqr(player) <= 128 * 128
                            && person.getVillagerBrain().getMemoriesForPlayer(player).getHearts() >= 0 ? "adopt" : null;
            if (type == null) {
                continue;
            }
            String key = type + ":" + person.getUUID();
            String memory = "familyRequest." + type + "." + player.getUUID();
            // Skip while a request of this type to this player is still live, or while today's
            // roll memory for this player is still held.
            if (data.getFamilyRequests().getOrDefault(key, 0L) > now
                    || person.getLongTermMemory().hasMemory(memory)) {
                continue;
            }
            // Only one roll per day for each player and request type
            person.getLongTermMemory().remember(memory, DAY);
            // The day's roll is already spent even when this chance fails or reserveInvitation
            // refuses; in either case no letter is sent.
            if (world.getRandom().nextDouble() >= Config.getInstance().familyRequestChancePerDay
                    || !data.reserveInvitation(type, person.getUUID(), now + DAY * 7)) {
                continue;
            }
            // Expiry is seven days ahead; for example, now 100000 gives 268000.
            data.updateFamilyRequest(key, now + DAY * 7);
            if (orphan) {
                pendingAdoption = true;
                // Keeps local adoption off for seven days even if the player logs off; respond
                // clears it on a decline.
                person.getLongTermMemory().remember("pendingAdoptionLetter", DAY * 7);
            }
            data.sendLetter(Component.translatable("mca.letter." + type + "_request", person.getName().getString())
                    .append("\n\n").append(answer(type, person.getUUID(), true)).append("   ")
                    .append(answer(type, person.getUUID(), false)));
            // An orphan sends at most one adoption letter per tick, while divorce letters keep
            // looping over the remaining players.
            if (orphan) {
                break;
            }
        }
        // Local adoption runs only for orphans with no pending letter, and at most once a day
        // through localAdoptionCheck.
        if (!orphan || pendingAdoption || person.getLongTermMemory().hasMemory("pendingAdoptionLetter")
                || person.getLongTermMemory().hasMemory("localAdoptionCheck")) {
            return;
        }
        person.getLongTermMemory().remember("localAdoptionCheck", DAY);
        if (world.getRandom().nextDouble() >= Config.getInstance().orphanLocalAdoptionChancePerDay) {
            return;
        }
        // Look for a married adult couple in the same village to take the orphan in
        person.getResidency().getHomeVillage().ifPresent(village -> {
            // The first resident who is an available married adult with fewer than three children,
            // and whose partner is a loaded, available adult villager living in the same village,
            // becomes the adoptive couple.
            for (VillagerEntityMCA parent : village.getResidents(world)) {
                if (!available(parent) || parent.getAgeState() != AgeState.ADULT
                        || !parent.getRelationships().isMarried()
                        || parent.getRelationships().getFamilyEntry().getChildren().count() >= 3) {
                    continue;
                }
                Entity spouse = parent.getRelationships().getPartner().orElse(null);
                if (spouse instanceof VillagerEntityMCA other && available(other)
                        && other.getAgeState() == AgeState.ADULT
                        && !other.getResidency().getHomeVillage().filter(v -> v.getId() == village.getId()).isEmpty()) {
                    // The orphan's parents are replaced by the couple, and its surname is then
                    // taken from its new family.
                    node.replaceParents(parent.getRelationships().getFamilyEntry(),
                            Optional.of(other.getRelationships().getFamilyEntry()));
                    FamilyNames.inheritSurname(person);
                    record(person, Component.translatable("mca.adoption.local", person.getName().getString(),
                            parent.getName().getString(), other.getName().getString()));
                    break;
                }
            }
        });
    }

    /**
     * Builds an underlined green or red link that runs "/mca familyRequest <type> yes|no <uuid>",
     * which leads into respond.
     */
    private static Component answer(String type, UUID sender, boolean accept) {
        return Component.translatable(accept ? "gui.yes" : "gui.no")
                .withStyle(style -> style.withColor(accept ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_RED)
                        .withUnderlined(true).withClickEvent(new ClickEvent.RunCommand(
                                "/mca familyRequest " + type + " " + (accept ? "yes " : "no ") + sender)));
    }

    /**
     * Returns 1 when the request is accepted or declined, and 0 when it has expired, the villager
     * is not loaded, or the request is no longer valid.
     */
    public static int respond(ServerPlayer player, String type, UUID sender, boolean accept) {
        PlayerSaveData data = PlayerSaveData.get(player);
        String key = type + ":" + sender;
        long now = player.level().getServer().overworld().getGameTime();
        // A key that is missing defaults to 0, so an unknown request is treated as expired and its
        // entry is cleared.
        if (data.getFamilyRequests().getOrDefault(key, 0L) <= now) {
            data.updateFamilyRequest(key, null);
            player.sendSystemMessage(Component.translatable("mca.family_request.expired"));
            return 0;
        }
        if (!accept) {
            data.updateFamilyRequest(key, null);
            // An answered letter ends its reservation, so the next letter of its kind may come.
            data.finishInvitation(type, sender);
            // Decline searches every level for the sender and clears pendingAdoptionLetter so
            // local adoption can happen again.
            for (ServerLevel world : player.level().getServer().getAllLevels()) {
                if (world.getEntity(sender) instanceof VillagerEntityMCA child) {
                    child.getLongTermMemory().forget("pendingAdoptionLetter");
                }
            }
            player.sendSystemMessage(Component.translatable("mca.family_request.declined"));
            return 1;
        }
        VillagerEntityMCA person = null;
        for (ServerLevel world : player.level().getServer().getAllLevels()) {
            if (world.getEntity(sender) instanceof VillagerEntityMCA found) {
                person = found;
                break;
            }
        }
        // The request stays open when the villager is not loaded, because neither the key nor the
        // reservation is cleared, so the player can answer after visiting.
        if (person == null) {
            player.sendSystemMessage(Component.translatable("mca.proposal.visit_sender"));
            return 0;
        }
        // The reservation ends as soon as the villager is found, even if the action below turns
        // out to be unavailable.
        data.finishInvitation(type, sender);
        // strainedSpouse is checked again, so hearts that have risen since the letter, or a
        // partnership that has changed, make the request unavailable.
        if (type.equals("divorce") && strainedSpouse(person, player)) {
            person.getRelationships().endRelationShip(RelationshipState.SINGLE);
            data.endRelationShip(RelationshipState.SINGLE);
            record(person, Component.translatable("mca.divorce.accepted", person.getName().getString(),
                    player.getName().getString()));
        } else if (type.equals("adopt") && available(person) && AdoptionEffects.canAdopt(person, player)) {
            // The player's node becomes one parent; the player's partner becomes the second only
            // if that partner is in the tree and not deceased, and otherwise Optional.empty is
            // passed.
            FamilyTreeNode parent = data.getFamilyEntry();
            Optional<FamilyTreeNode> spouse = data.getFamilyTree().getOrEmpty(parent.partner())
                    .filter(node -> !node.isDeceased());
            person.getRelationships().getFamilyEntry().replaceParents(parent, spouse);
            AdoptionEffects.apply(person, player);
            FamilyNames.inheritSurname(person);
            record(person, Component.translatable("mca.adoption.player", person.getName().getString(),
                    player.getName().getString()));
        } else {
            data.updateFamilyRequest(key, null);
            player.sendSystemMessage(Component.translatable("mca.family_request.unavailable"));
            return 0;
        }
        data.updateFamilyRequest(key, null);
        player.sendSystemMessage(Component.translatable("mca.family_request.accepted"));
        return 1;
    }

    /**
     * Text goes to the civil registry only when the villager has a registry village that has one,
     * but the broadcast to all players always happens.
     */
    private static void record(VillagerEntityMCA person, Component message) {
        person.getResidency().getRegistryVillage().flatMap(Village::getCivilRegistry)
                .ifPresent(registry -> registry.addText(message));
        ((ServerLevel) person.level()).getServer().getPlayerList().broadcastSystemMessage(message, false);
    }
}
