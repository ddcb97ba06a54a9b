/*
 * Sells a per-cleric medical policy and has covered clerics seek out and treat hurt players
 * nearby. prepareOffers adds a marked paper trade, purchase records the cleric's UUID in the
 * buyer's save data, and consumePreview removes the marked paper the trade hands over, so coverage
 * lives in save data and not on the item. Coverage comes from a paid policy or family membership;
 * eligibility also needs non-negative reputation in the cleric's home or nearest village. tick
 * pairs each cleric with at most one patient in PATIENTS and spaces treatments through
 * NEXT_TREATMENT, and finish clears both entries. status and details report coverage for display.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.PlayerSaveData;
import com.calnovel.mca.server.world.data.Village;
import com.google.common.collect.MapMaker;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Town-cleric medical insurance.
 */
public final class MedicalInsurance {
    /**
     * Custom-data key whose true value marks a stack as the policy item; creation in prepareOffers
     * and detection in isPolicy both use it.
     */
    private static final String MARKER = "mcaMedicalInsurance";

    /**
     * Weak keys let removed clerics drop out without explicit cleanup. Each cleric has at most one
     * patient, and tick's search skips players already held as a value, so a player is tended by
     * one cleric at a time.
     */
    private static final Map<VillagerEntityMCA, ServerPlayer> PATIENTS =
            new MapMaker().weakKeys().makeMap();
    /**
     * Game time before which the paired cleric may not treat again: 20 ticks after pairing, then
     * 60 ticks after each treatment.
     */
    private static final Map<VillagerEntityMCA, Long> NEXT_TREATMENT =
            new MapMaker().weakKeys().makeMap();

    private MedicalInsurance() {
    }

    /**
     * A stack with no custom data reads as an empty tag and so as not a policy.
     */
    public static boolean isPolicy(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getBooleanOr(MARKER, false);
    }

    /**
     * Paid coverage is tied to this cleric's UUID, while family coverage comes from the cleric's
     * family tree entry and needs no purchase.
     */
    public static boolean insured(VillagerEntityMCA cleric, ServerPlayer player) {
        return PlayerSaveData.get(player).hasMedicalPolicy(cleric.getUUID())
                || cleric.getRelationships().getFamilyEntry().isFamilyMember(player.getUUID());
    }

    /** Family and paid coverage are judged by the cleric's home village, or the nearest one. */
    public static boolean eligible(VillagerEntityMCA cleric, ServerPlayer player) {
        // With neither a home nor a nearest village the answer is false; a reputation of exactly 0
        // still counts as eligible.
        return insured(cleric, player)
                && cleric.getResidency().getHomeVillage().or(() -> Village.findNearest(cleric))
                .map(village -> village.getReputation(player) >= 0)
                .orElse(false);
    }

    /**
     * Acts only on the server, for clerics traded with by a server player. Insured players have
     * any policy offer removed; others get one offer for 16 emeralds, usable once, with no
     * villager XP and no price multiplier.
     */
    public static void prepareOffers(VillagerEntityMCA cleric, MerchantOffers offers) {
        if (cleric.level().isClientSide()) return;
        if (cleric.getVillagerData().profession().is(VillagerProfession.CLERIC)
                && cleric.getTradingPlayer() instanceof ServerPlayer player) {
            if (insured(cleric, player)) {
                offers.removeIf(offer -> isPolicy(offer.getResult()));
                return;
            }
            // Prevents a second policy offer when the same offer list is prepared again.
            if (offers.stream().anyMatch(offer -> isPolicy(offer.getResult()))) return;
            ItemStack preview = new ItemStack(Items.PAPER);
            CompoundTag tag = new CompoundTag();
            tag.putBoolean(MARKER, true);
            preview.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            preview.set(DataComponents.CUSTOM_NAME,
                    Component.translatable("mca.insurance.trade"));
            offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 16), preview,
                    1, 0, 0.0f));
        }
    }

    /**
     * Non-policy trades and non-server traders are ignored; the purchase only writes the cleric's
     * UUID into the buyer's save data and confirms it.
     */
    public static void purchase(VillagerEntityMCA cleric, MerchantOffer offer) {
        if (!isPolicy(offer.getResult())
                || !(cleric.getTradingPlayer() instanceof ServerPlayer player)) return;
        PlayerSaveData.get(player).insureWith(cleric.getUUID());
        player.sendSystemMessage(Component.translatable("mca.insurance.purchased",
                cleric.getDisplayName()));
    }

    /**
     * Clears the policy item from the passed stack, every inventory slot and the menu's cursor
     * stack. setCount(0) empties the passed stack in place, so a caller holding that reference
     * sees it emptied.
     */
    public static void consumePreview(Player player, ItemStack carried) {
        // The bought preview carries the same marker, so clear it wherever it
        // could have been placed by the vanilla trading UI.
        if (isPolicy(carried)) {
            carried.setCount(0);
        }

        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (isPolicy(player.getInventory().getItem(i))) {
                player.getInventory().setItem(i, ItemStack.EMPTY);
            }
        }
        if (isPolicy(player.containerMenu.getCarried())) {
            player.containerMenu.setCarried(ItemStack.EMPTY);
        }
    }

    /**
     * Returns "none", "suspended" or "active". Only the village nearest the player counts, and
     * only living clerics loaded in the player's current level whose home is that village; any one
     * covering cleric is enough, and a negative reputation there turns it into "suspended".
     */
    public static String status(ServerPlayer player) {
        Optional<Village> village = Village.findNearest(player);
        if (village.isEmpty()) {
            return "none";
        }

        boolean insured = false;
        for (Entity entity : player.level().getAllEntities()) {
            if (entity instanceof VillagerEntityMCA cleric
                    && cleric.isAlive()
                    && cleric.getVillagerData().profession().is(VillagerProfession.CLERIC)
                    && cleric.getResidency().getHomeVillage()
                    .filter(home -> home.getId() == village.get().getId())
                    .isPresent()
                    && insured(cleric, player)) {
                insured = true;
                break;
            }
        }
        if (!insured) {
            return "none";
        }
        return village.get().getReputation(player) < 0 ? "suspended" : "active";
    }

    /**
     * Builds one compound per living covering cleric across every loaded level, with Name, Village
     * (empty when homeless), Status from eligible and a Family flag. Paid policies whose cleric
     * was not found get an "unavailable" entry named from the family tree, or the raw UUID when
     * the tree has no node.
     */
    public static net.minecraft.nbt.ListTag details(ServerPlayer player) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        Set<UUID> policies = PlayerSaveData.get(player).medicalPolicies();
        // Records clerics already listed so the second loop only adds policies whose cleric was
        // not found.
        Set<UUID> rendered = new java.util.HashSet<>();
        for (ServerLevel level : player.level().getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (!(entity instanceof VillagerEntityMCA cleric)
                        || !cleric.isAlive()
                        || !cleric.getVillagerData().profession().is(VillagerProfession.CLERIC)
                        || !insured(cleric, player)) {
                    continue;
                }
                net.minecraft.nbt.CompoundTag entry = new net.minecraft.nbt.CompoundTag();
                entry.putString("Name", cleric.getName().getString());
                entry.putString("Village", cleric.getResidency().getHomeVillage()
                        .map(Village::getName).orElse(""));
                entry.putString("Status", eligible(cleric, player)
                        ? "active" : "suspended");
                // True when no paid policy exists for this cleric, so a relative who also bought a
                // policy is listed as paid.
                entry.putBoolean("Family", !policies.contains(cleric.getUUID()));
                list.add(entry);
                rendered.add(cleric.getUUID());
            }
        }
        FamilyTree familyTree = FamilyTree.get(player.level());
        for (UUID id : policies) {
            if (!rendered.contains(id)) {
                net.minecraft.nbt.CompoundTag entry = new net.minecraft.nbt.CompoundTag();
                entry.putString("Name", familyTree.getOrEmpty(id)
                        .map(FamilyTreeNode::getName).orElse(id.toString()));
                entry.putString("Status", "unavailable");
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * With 20 max health, anything below 17 qualifies; wither or burning qualifies at any health.
     * Dead players and spectators never do.
     */
    private static boolean needsCare(ServerPlayer player) {
        return player.isAlive() && !player.isSpectator()
                && (player.getHealth() < player.getMaxHealth() * 0.85f
                || player.hasEffect(MobEffects.WITHER)
                || player.isOnFire());
    }

    public static boolean isHelping(VillagerEntityMCA cleric) {
        return PATIENTS.containsKey(cleric);
    }

    /**
     * Steps run in order: drop the patient if the cleric can no longer act, drop a patient who no
     * longer qualifies, search for one when free, then approach and treat.
     */
    public static void tick(VillagerEntityMCA cleric) {
        if (!(cleric.level() instanceof ServerLevel world)) return;
        ServerPlayer patient = PATIENTS.get(cleric);
        if (!cleric.isAlive() || cleric.isKidnapped() || cleric.isNoAi()
                || !cleric.getVillagerData().profession().is(VillagerProfession.CLERIC)
                || InfirmaryCare.isPatient(cleric)) {
            if (patient != null) finish(cleric);
            return;
        }

        // Drops the patient on a level change, beyond 128 blocks, once healed enough, or when
        // eligibility is lost.
        if (patient != null && (patient.level() != world
                || patient.distanceToSqr(cleric) > 128.0 * 128.0
                || !needsCare(patient) || !eligible(cleric, patient))) {
            finish(cleric);
            return;
        }
        if (patient == null) {
            // Look for a new patient once a second.
            if (cleric.tickCount % 20 != 0
                    || ClericAid.isHelping(cleric)
                    || cleric.getInteractions()
                    .getInteractingPlayer().isPresent()) {
                return;
            }
            // Picks the nearest qualifying player within 128 blocks who is not already claimed by
            // another cleric.
            patient = world.players().stream()
                    .filter(MedicalInsurance::needsCare)
                    .filter(player -> player.distanceToSqr(cleric) <= 128.0 * 128.0)
                    .filter(player -> eligible(cleric, player))
                    .filter(player -> !PATIENTS.containsValue(player))
                    .min(Comparator.comparingDouble(cleric::distanceToSqr))
                    .orElse(null);
            if (patient == null) return;
            PATIENTS.put(cleric, patient);
            // First treatment is allowed one second after pairing.
            NEXT_TREATMENT.put(cleric, world.getGameTime() + 20);
            cleric.sendChatToAllAround("villager.cleric_response");
        }

        // Wakes the cleric and forces the idle activity while helping; finish hands control back
        // to the schedule.
        if (cleric.isSleeping()) cleric.stopSleeping();
        cleric.getBrain().setActiveActivityIfPossible(Activity.IDLE);
        cleric.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(patient, true));
        // Treatment needs the patient within 2 blocks (squared 4) and in sight; otherwise the
        // cleric walks toward them at speed 0.65 and the tick ends.
        if (patient.distanceToSqr(cleric) > 4.0 || !cleric.hasLineOfSight(patient)) {
            cleric.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(new EntityTracker(patient, false), 0.65f, 1));
            return;
        }

        // Stops all movement once in range so the cleric stays beside the patient.
        cleric.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        cleric.getNavigation().stop();
        if (world.getGameTime() < NEXT_TREATMENT.getOrDefault(cleric, 0L)) return;
        // Wither takes priority and is removed directly, with milk particles and a drink sound in
        // place of a potion.
        if (patient.hasEffect(MobEffects.WITHER)) {
            patient.removeEffect(MobEffects.WITHER);
            world.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, Items.MILK_BUCKET),
                    patient.getX(), patient.getY() + 1.0, patient.getZ(), 8, 0.15, 0.1, 0.15, 0.02);
            patient.playSound(SoundEvents.GENERIC_DRINK.value(), 1.0f, 1.0f);
        } else {
            // Chosen in order: fire resistance when burning without it, strong healing at or below
            // half health (10 of 20), regeneration when not already regenerating, else healing.
            Holder<Potion> potion = patient.isOnFire() && !patient.hasEffect(MobEffects.FIRE_RESISTANCE)
                    ? Potions.FIRE_RESISTANCE
                    : patient.getHealth() <= patient.getMaxHealth() * 0.5f
                    ? Potions.STRONG_HEALING
                    : !patient.hasEffect(MobEffects.REGENERATION)
                    ? Potions.REGENERATION
                    : Potions.HEALING;
            RaiderCombat.throwPotion(world, cleric, patient, potion);
        }
        // Next treatment waits 60 ticks, three seconds at 20 ticks per second.
        NEXT_TREATMENT.put(cleric, world.getGameTime() + 60);
    }

    /**
     * Clears both map entries, walk and look targets and navigation, then lets the brain pick its
     * activity from the schedule again.
     */
    private static void finish(VillagerEntityMCA cleric) {
        PATIENTS.remove(cleric);
        NEXT_TREATMENT.remove(cleric);
        cleric.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        cleric.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        cleric.getNavigation().stop();
        cleric.getBrain().updateActivityFromSchedule(cleric.level().environmentAttributes(),
                cleric.level().getGameTime(), cleric.position());
    }
}
