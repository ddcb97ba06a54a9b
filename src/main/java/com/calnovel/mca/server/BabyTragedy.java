/*
 * Reacts to harm done to baby items. Smelting a baby tags the output with a cooked flag and the
 * parents' UUID strings in custom data. The eat and gift hooks read this back to decide how hard
 * each villager reacts. Each hook picks heart and mood penalties by how close a villager is to the
 * baby or the player, then passes them to infuriateSpouse, which lowers mood, shows anger and
 * changes hearts. Spouses and parents are found by UUID across every loaded level, so they react
 * even when far away.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Relationship;
import com.calnovel.mca.item.BabyItem;
import com.calnovel.mca.item.components.BabyParentsComponent;
import com.calnovel.mca.registry.DataComponentsMCA;
import com.calnovel.mca.server.world.data.PlayerSaveData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Centralises the reactions to baby-related tragedies: parental rage,
 * heart and mood drops, guard alerts, and cooked-baby reactions.
 */
public final class BabyTragedy {
    /**
     * Keys in the item's custom data. Parents are stored as UUID strings and read back through
     * parseUuid.
     */
    private static final String COOKED_BABY_KEY = "MCACookedBaby";
    private static final String COOKED_MOTHER_KEY = "MCABabyMother";
    private static final String COOKED_FATHER_KEY = "MCABabyFather";

    private BabyTragedy() {}

    /** Marks smelting output from a baby item so later eating or gifting is detectable. */
    public static void tagCookedBabySteak(ItemStack result, ItemStack babyInput) {
        // Nothing is written for an empty result or for input that is not a baby item. If the baby
        // has no parents component, only the cooked flag is set.
        if (result.isEmpty() || !(babyInput.getItem() instanceof BabyItem)) {
            return;
        }
        BabyParentsComponent parents = babyInput.get(DataComponentsMCA.BABY_PARENTS);
        CustomData.update(DataComponents.CUSTOM_DATA, result, tag -> {
            tag.putBoolean(COOKED_BABY_KEY, true);
            if (parents != null) {
                tag.putString(COOKED_MOTHER_KEY, parents.mother().toString());
                tag.putString(COOKED_FATHER_KEY, parents.father().toString());
            }
        });
    }

    public static boolean isCookedBabySteak(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().getBooleanOr(COOKED_BABY_KEY, false);
    }

    /**
     * Returns null for null, empty or malformed text. Missing keys read as "" above, so the UUID
     * comparisons simply fail instead of throwing.
     */
    private static UUID parseUuid(String raw) {
        if (raw == null || raw.isEmpty()) return null;
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * There are three tiers. A parent, or a villager married to the giver, loses 150 hearts and
     * 100 mood. A relative loses 100 and 80. Anyone else loses 50 and 50.
     */
    public static void onCookedBabyGifted(VillagerEntityMCA villager, ServerPlayer player, ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = data != null ? data.copyTag() : new CompoundTag();
        UUID motherId = parseUuid(tag.getStringOr(COOKED_MOTHER_KEY, ""));
        UUID fatherId = parseUuid(tag.getStringOr(COOKED_FATHER_KEY, ""));

        boolean isParentOrSpouse = villager.getUUID().equals(motherId) ||
                villager.getUUID().equals(fatherId) ||
                villager.getRelationships().isMarriedTo(player.getUUID());

        // A villager counts as a relative if either stored parent is in its family entry, or if
        // IS_RELATIVE holds between it and the player. Parents and spouses are excluded so they
        // keep the harsher tier.
        boolean isRelative = !isParentOrSpouse && (
                (motherId != null && villager.getRelationships().getFamilyEntry().isFamilyMember(motherId)) ||
                (fatherId != null && villager.getRelationships().getFamilyEntry().isFamilyMember(fatherId)) ||
                Relationship.IS_RELATIVE.test(villager, player));

        if (isParentOrSpouse) {
            infuriateSpouse(villager, player, -150, -100, "villager.cooked_baby_gift.spouse");
        } else if (isRelative) {
            infuriateSpouse(villager, player, -100, -80, "villager.cooked_baby_gift.relative");
        } else {
            infuriateSpouse(villager, player, -50, -50, "villager.cooked_baby_gift.stranger");
        }
    }

    /**
     * Reads the player's current use item. If that item has no tag, both ids are null, so only
     * marriage and IS_RELATIVE can mark a witness as close.
     */
    public static void onCookedBabyEaten(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Fetch the eaten item to determine who the parents were
        CustomData data = player.getUseItem().get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = data != null ? data.copyTag() : new CompoundTag();
        UUID motherId = parseUuid(tag.getStringOr(COOKED_MOTHER_KEY, ""));
        UUID fatherId = parseUuid(tag.getStringOr(COOKED_FATHER_KEY, ""));

        // Check nearby villagers for reactions
        VillagerEntityMCA firstWitness = null;
        // Candidates are living, non-hostile villagers inside the player's bounding box grown by
        // 24 blocks.
        for (VillagerEntityMCA witness : level.getEntitiesOfClass(VillagerEntityMCA.class,
                player.getBoundingBox().inflate(24),
                v -> v.isAlive() && !v.isHostile())) {

            boolean isSpouseOrParent = witness.getUUID().equals(motherId) ||
                    witness.getUUID().equals(fatherId) ||
                    witness.getRelationships().isMarriedTo(player.getUUID());

            // Parents and the player's spouse react even without seeing the act. Everyone else
            // needs line of sight.
            if (!isSpouseOrParent && !witness.hasLineOfSight(player)) {
                continue;
            }

            // The first reacting villager in iteration order becomes the source of the guard
            // alert.
            if (firstWitness == null) {
                firstWitness = witness;
            }

            boolean isRelative = !isSpouseOrParent && (
                    (motherId != null && witness.getRelationships().getFamilyEntry().isFamilyMember(motherId)) ||
                    (fatherId != null && witness.getRelationships().getFamilyEntry().isFamilyMember(fatherId)) ||
                    Relationship.IS_RELATIVE.test(witness, player));

            // When eating, relatives get the same penalty as spouses and parents, unlike in the
            // gifting tiers.
            if (isSpouseOrParent || isRelative) {
                infuriateSpouse(witness, player, -150, -100, "villager.cooked_baby_eaten.spouse");
            } else {
                infuriateSpouse(witness, player, -80, -80, "villager.cooked_baby_eaten.witness");
            }
        }

        // Guards are alerted only if at least one villager reacted.
        if (firstWitness != null) {
            VillagerEntityMCA.notifyNearbyGuards(level, firstWitness, player, 5);
        }
    }

    /**
     * Only the player's villager spouse reacts, and only while alive, with the same penalty as the
     * closest gift tier.
     */
    public static void onBabySmelted(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        VillagerEntityMCA spouse = findPlayerSpouse(player);
        if (spouse == null || !spouse.isAlive()) {
            return;
        }

        infuriateSpouse(spouse, player, -150, -100, "villager.baby_harmed.cooked");

        VillagerEntityMCA.notifyNearbyGuards(level, spouse, player, 5);
    }

    public static void onBabyItemDestroyed(ItemEntity itemEntity) {
        if (!(itemEntity.level() instanceof ServerLevel level)) {
            return;
        }

        ItemStack stack = itemEntity.getItem();
        // Baby items that are already invalidated are skipped, so the same baby cannot trigger
        // this twice.
        if (!(stack.getItem() instanceof BabyItem) || BabyItem.hasBeenInvalidated(stack)) {
            return;
        }

        BabyParentsComponent parents = stack.get(DataComponentsMCA.BABY_PARENTS);
        if (parents == null) return;

        // The blamed player is the online mother, then the online father, then the nearest player
        // within 24 blocks. It may be null.
        final ServerPlayer targetPlayer = findPlayerParent(level.getServer(), parents)
                .orElseGet(() -> {
                    Player nearest = level.getNearestPlayer(itemEntity, 24.0);
                    return nearest instanceof ServerPlayer sp ? sp : null;
                });

        // Each living villager parent anywhere on the server reacts. Player parents are skipped
        // because findEntity returns a player, not a villager.
        for (UUID parentId : new UUID[] { parents.mother(), parents.father() }) {
            Entity entity = findEntity(level.getServer(), parentId);
            if (entity instanceof VillagerEntityMCA villagerParent && villagerParent.isAlive()) {
                infuriateSpouse(villagerParent, targetPlayer, -120, -100, "villager.baby_harmed.lost");
            }
        }
    }

    public static void onPolygamyAttempt(ServerPlayer player, VillagerEntityMCA witness) {
        VillagerEntityMCA spouse = findPlayerSpouse(player);
        // Nothing happens when the witness is the player's own spouse or when there is no living
        // villager spouse.
        if (spouse == null || !spouse.isAlive() || spouse.getUUID().equals(witness.getUUID())) {
            return;
        }

        infuriateSpouse(spouse, player, -30, -30, "villager.polygamy.warning");
    }

    private static void infuriateSpouse(VillagerEntityMCA spouse, ServerPlayer player,
                                        int heartDelta, int moodDelta, String messageKey) {
        // Mood changes even without a player. Hearts change only when a player is known, because
        // they are stored per player.
        spouse.getVillagerBrain().modifyMoodValue(moodDelta);

        // Broadcast entity event 15 to clients
        spouse.level().broadcastEntityEvent(spouse, (byte)15);

        // Spawns 8 angry particles at 90% of the villager's height and plays a lowered-pitch
        // refusal sound.
        if (spouse.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                    spouse.getX(), spouse.getY() + spouse.getBbHeight() * 0.9D, spouse.getZ(),
                    8, 0.35D, 0.35D, 0.35D, 0.02D);
            sl.playSound(null, spouse.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 1.0F, 0.85F);
        }

        if (player != null) {
            spouse.getVillagerBrain().getMemoriesForPlayer(player).modHearts(heartDelta);
            spouse.sendChatMessage(player, messageKey);
        } else {
            // With no player to address, the message goes to everyone around the villager.
            spouse.sendChatToAllAround(messageKey);
        }
    }

    /**
     * Tries the partner entity held in save data first, then searches every level by partner UUID.
     * It returns null when the partner is not a villager.
     */
    private static VillagerEntityMCA findPlayerSpouse(ServerPlayer player) {
        PlayerSaveData data = PlayerSaveData.get(player);
        if (!data.isMarried()) {
            return null;
        }
        Optional<Entity> direct = data.getPartner();
        if (direct.isPresent() && direct.get() instanceof VillagerEntityMCA v) {
            return v;
        }
        return data.getPartnerUUID()
                .map(id -> findEntity(player.level().getServer(), id))
                .filter(VillagerEntityMCA.class::isInstance)
                .map(VillagerEntityMCA.class::cast)
                .orElse(null);
    }

    /**
     * The mother is checked first, so when both parents are online players, the mother is blamed.
     */
    private static Optional<ServerPlayer> findPlayerParent(MinecraftServer server, BabyParentsComponent parents) {
        if (server == null) {
            return Optional.empty();
        }
        ServerPlayer mother = server.getPlayerList().getPlayer(parents.mother());
        if (mother != null) {
            return Optional.of(mother);
        }
        return Optional.ofNullable(server.getPlayerList().getPlayer(parents.father()));
    }

    /**
     * Returns the first entity with this UUID, searching levels in server order.
     */
    private static Entity findEntity(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) {
            return null;
        }
        for (ServerLevel lvl : server.getAllLevels()) {
            Entity e = lvl.getEntity(uuid);
            if (e != null) {
                return e;
            }
        }
        return null;
    }
}
