/*
 * Handles the reviver screen's request on the server, taking a deceased villager's UUID and an
 * action from the client. handleServer lets CANCEL through ungated, requires the Staff of Life or
 * cheats for every other action, sends purges and bulk revivals to BulkRevival, toggles the
 * whitelist flag directly, and passes REVIVE and DELETE to reviveSingle. reviveSingle revives from
 * the first source that exists: an entity still loaded in some level, then an entity held in a
 * filled tombstone in a loaded chunk, then entity NBT saved on the family tree node, and last a
 * fresh villager built from the node. Each path runs restoreVillager and marks the node alive only
 * after the entity is placed.
 */
package com.calnovel.mca.network.c2s;

import com.calnovel.mca.MCA;
import com.calnovel.mca.block.TombstoneBlock;
import com.calnovel.mca.entity.Infectable;
import com.calnovel.mca.entity.RevivalState;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerFactory;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ai.Genetics;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.network.HandleablePayload;
import com.calnovel.mca.registry.ItemsMCA;
import com.calnovel.mca.resources.data.skin.LayeredHair;
import com.calnovel.mca.server.BulkRevival;
import com.calnovel.mca.server.RevivalCelebration;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.GraveyardManager;
import com.calnovel.mca.util.McaPermissions;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

/**
 * Client-to-server request from the villager reviver screen.
 * <p>
 * Targets a single deceased family tree entry (revive or permanently delete it), or triggers a bulk action:
 * queued revival of all or village-only deceased villagers, cancelling a queued revival, purging deceased
 * entries, or toggling an entry's revival whitelist flag.
 */
public record VillagerReviverActionMessage(UUID villager, Action action) implements HandleablePayload {
    /**
     * Registered payload id that the client and server use to match this packet.
     */
    public static final CustomPacketPayload.Type<VillagerReviverActionMessage> TYPE = new CustomPacketPayload.Type<>(MCA.locate("villager_reviver_action"));
    /**
     * The wire format is the UUID followed by the action's ordinal, so reordering Action constants
     * changes what an old index means, and an index outside Action.values() throws while decoding.
     */
    public static final StreamCodec<FriendlyByteBuf, VillagerReviverActionMessage> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, VillagerReviverActionMessage::villager,
            ByteBufCodecs.idMapper(i -> Action.values()[i], Enum::ordinal), VillagerReviverActionMessage::action,
            VillagerReviverActionMessage::new);

    /**
     * Handles the packet on the server side, dispatching bulk actions to {@link BulkRevival} and single-target
     * actions to {@link #reviveSingle(ServerPlayer, boolean, int)}.
     *
     * @param player player performing revival or deletion command
     */
    @Override
    public void handleServer(ServerPlayer player) {
        // CANCEL is checked before the staff requirement, so a player can stop a queued revival
        // they started even after putting the staff away.
        if (action == Action.CANCEL) {
            if (BulkRevival.cancel(player)) {
                player.sendSystemMessage(Component.literal("Cancelled revival."), true);
            }
            return;
        }

        // Every other action needs the reviver's tool, the Staff of Life, in hand, or cheats.
        if (!player.isHolding(ItemsMCA.STAFF_OF_LIFE) && !McaPermissions.cheats(player)) {
            return;
        }

        // Both purge actions share one path, and the flag picks village or global scope; for bulk
        // actions the villager UUID is never read.
        if (action == Action.PURGE_VILLAGE || action == Action.PURGE_ALL) {
            boolean village = action == Action.PURGE_VILLAGE;
            int purged = BulkRevival.purgeDeceased(player, village);
            // A negative count from purgeDeceased sends no message, while zero is still reported
            // as "Purged 0".
            if (purged >= 0) {
                player.sendSystemMessage(Component.literal("Purged " + purged + " deceased villager(s)" + (village ? " from this village." : " globally.")), true);
            }
            return;
        }

        if (action == Action.TOGGLE_WHITELIST) {
            // Flips the flag on whatever entry exists, deceased or not; an unknown UUID does
            // nothing and sends no feedback.
            FamilyTree.get(player.level()).getOrEmpty(villager).ifPresent(node -> node.setRevivalWhitelisted(!node.isRevivalWhitelisted()));
            return;
        }

        if (action == Action.REVIVE_ALL || action == Action.REVIVE_VILLAGE) {
            // The third argument is false here and true only for REVIVE_VILLAGE_OUTLAWS, which
            // always uses village scope.
            BulkRevival.enqueue(player, action == Action.REVIVE_VILLAGE, false);
            return;
        }

        if (action == Action.REVIVE_VILLAGE_OUTLAWS) {
            BulkRevival.enqueue(player, true, true);
            return;
        }

        // Only REVIVE and DELETE reach this point, since every other action has already returned.
        reviveSingle(player, false, 0);
    }

    /**
     * Executes one revival/deletion action against {@code villager}. When {@code quiet} is true the function
     * skips its chat feedback -- this is the path used by bulk revivals, where many actions would otherwise
     * flood the player's chat.
     */
    public void reviveSingle(ServerPlayer player, boolean quiet, int index) {
        FamilyTree familyTree = FamilyTree.get(player.level());
        FamilyTreeNode node = familyTree.getOrEmpty(villager).orElse(null);
        // Players, living entries and unknown UUIDs all get the same "not deceased" message, and
        // DELETE is refused for them too.
        if (node == null || node.isPlayer() || !node.isDeceased()) {
            if (!quiet) {
                player.sendSystemMessage(Component.translatable("gui.villager_reviver.error.not_deceased"), true);
            }
            return;
        }

        // DELETE does not need the staff check to find stored or loaded entities, so it returns
        // before any level is searched.
        if (action == Action.DELETE) {
            // Permanently removes the entry from the family tree
            if (familyTree.removePermanently(villager) && !quiet) {
                player.sendSystemMessage(Component.translatable("gui.villager_reviver.delete.success", node.getName()), true);
            }
            return;
        }

        MinecraftServer server = player.level().getServer();
        // The tombstone lookup runs before the loaded-entity check because both results feed the
        // emptiness test below; when a loaded entity exists, the tombstone entity created here is
        // never added to a level.
        StoredVillager stored = findStoredVillager(server, villager, player.level());
        Entity entity = findLoadedEntity(server, villager);
        // Reported as not deceased only when nothing exists to rebuild from: the node is flagged
        // as generated and has no saved NBT, no appearance data, no tombstone entity and no loaded
        // entity.
        if (node.probablyGenerated() && node.getRevivalData().isEmpty() && !node.hasAppearanceData() && stored == null && entity == null) {
            if (!quiet) {
                player.sendSystemMessage(Component.translatable("gui.villager_reviver.error.not_deceased"), true);
            }
            return;
        }

        // A still-loaded entity wins over every stored copy, and it may sit in any dimension.
        if (entity instanceof LivingEntity) {
            restoreVillager(entity, player.position());
            // restoreVillager has already set the position, but teleportTo is still needed to move
            // the entity into the player's level when it lives in another dimension; on failure
            // the node stays deceased.
            if (!entity.teleportTo(player.level(), player.getX(), player.getY(), player.getZ(), Set.of(), entity.getYRot(), entity.getXRot(), true)) {
                if (!quiet) {
                    player.sendSystemMessage(Component.translatable("gui.villager_reviver.error.spawn_failed"), true);
                }
                return;
            }
            // The node is marked alive only after the entity is in place, so a failed revival can
            // be retried.
            node.setDeceased(false);
            RevivalCelebration.complete(entity, player.getUUID());
            TombstoneBlock.Data.playInstantRevivalEffect((ServerLevel) entity.level(), entity.blockPosition());
            if (!quiet) {
                player.sendSystemMessage(Component.translatable("gui.villager_reviver.revive.success", node.getName()), true);
            }
            return;
        }

        // The tombstone copy was already created in the player's level by findStoredVillager, so
        // it only has to be added.
        if (stored != null) {
            restoreVillager(stored.entity(), player.position());
            if (!stored.level().addFreshEntity(stored.entity())) {
                if (!quiet) {
                    player.sendSystemMessage(Component.translatable("gui.villager_reviver.error.spawn_failed"), true);
                }
                return;
            }
            // The tombstone is cleaned only after addFreshEntity succeeds, so a failed spawn
            // leaves the villager stored for another attempt.
            stored.tombstone().cleanupAfterRevival();
            node.setDeceased(false);
            RevivalCelebration.complete(stored.entity(), player.getUUID());
            TombstoneBlock.Data.playInstantRevivalEffect((ServerLevel) stored.entity().level(), stored.entity().blockPosition());
            if (!quiet) {
                player.sendSystemMessage(Component.translatable("gui.villager_reviver.revive.success", node.getName()), true);
            }
            return;
        }

        // Create the villager
        ServerLevel serverLevel = player.level();
        Vec3 targetPos = player.position();

        Optional<CompoundTag> nbtOpt = node.getRevivalData();
        // Builds the entity from the node's saved NBT using the LOAD spawn reason; missing NBT or
        // an unknown type gives null.
        Entity revivedVillager = nbtOpt.flatMap(nbt ->
                EntityType.create(TagValueInput.create(ProblemReporter.DISCARDING, serverLevel.registryAccess(), nbt),
                        serverLevel, new EntitySpawnRequest(EntitySpawnReason.LOAD, false))).orElse(null);

        // When NBT exists but cannot become a LivingEntity, the code logs and stops instead of
        // falling back to a fresh villager.
        if (nbtOpt.isPresent()) {
            if (!(revivedVillager instanceof LivingEntity)) {
                MCA.LOGGER.error("Failed to load saved villager data for revival: {}", villager);
                if (!quiet) {
                    player.sendSystemMessage(Component.translatable("gui.villager_reviver.error.spawn_failed"), true);
                }
                return;
            }

            // Forcing the node's UUID keeps the revived entity linked to its family tree entry and
            // to later findLoadedEntity lookups.
            revivedVillager.setUUID(villager);
            restoreVillager(revivedVillager, targetPos);
            if (!serverLevel.addFreshEntity(revivedVillager)) {
                if (!quiet) {
                    player.sendSystemMessage(Component.translatable("gui.villager_reviver.error.spawn_failed"), true);
                }
                return;
            }

            node.setDeceased(false);
            RevivalCelebration.complete(revivedVillager, player.getUUID());
            TombstoneBlock.Data.playInstantRevivalEffect((ServerLevel) revivedVillager.level(), revivedVillager.blockPosition());
            if (!quiet) {
                player.sendSystemMessage(Component.translatable("gui.villager_reviver.revive.success", node.getName()), true);
            }
            return;
        }

        // No saved entity data: build a fresh villager from the family tree entry
        Gender gender = node.gender().binary();

        // Only gender, name, profession and position come from the node; everything else comes
        // from the factory defaults and the steps below.
        VillagerEntityMCA revived = VillagerFactory.newVillager(serverLevel)
                .withGender(gender)
                .withName(node.getName())
                .withProfession(node.getProfession())
                .withPosition(targetPos)
                .build(EntitySpawnReason.COMMAND);
        revived.setUUID(villager);

        // finalizeSpawn runs before the age reset and the appearance restore, so the values it
        // rolls can be overwritten afterwards.
        revived.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(revived.blockPosition()), EntitySpawnReason.COMMAND, null);

        // Age 0 is the vanilla adult age for an AgeableMob, because negative ages are babies.
        revived.setAge(0);

        restoreVillager(revived, targetPos);
        Optional<CompoundTag> appearanceData = node.getAppearanceData();
        // Recorded appearance takes priority; genetics are only inherited from relatives, and the
        // skin randomized from them, when no appearance was recorded.
        if (appearanceData.isPresent()) {
            restoreAppearance(revived, appearanceData.get());
        } else {
            inheritRelativeGenetics(server, node, revived);
            // Randomizing after inheritance lets the skin choice use the inherited genes.
            revived.randomizeSkin();
        }

        if (!serverLevel.addFreshEntity(revived)) {
            if (!quiet) {
                player.sendSystemMessage(Component.translatable("gui.villager_reviver.error.spawn_failed"), true);
            }
            return;
        }

        node.setDeceased(false);
        RevivalCelebration.complete(revived, player.getUUID());
        TombstoneBlock.Data.playInstantRevivalEffect((ServerLevel) revived.level(), revived.blockPosition());
        if (!quiet) {
            player.sendSystemMessage(Component.translatable("gui.villager_reviver.revive.success", node.getName()), true);
        }
    }

    /**
     * Finds a villager stored in a filled tombstone in a loaded chunk of any server level, creates its stored
     * entity in the destination level, and returns the details required to clean up that tombstone after revival.
     *
     * @param server      server whose levels are searched
     * @param uuid        villager to search tombstone storage for
     * @param destination level the stored entity is created in
     * @return stored villager details or null if none found
     */
    private static StoredVillager findStoredVillager(MinecraftServer server, UUID uuid, ServerLevel destination) {
        // Only FILLED tombstones are checked, across every server level, and the first match that
        // yields an entity is returned.
        for (ServerLevel source : server.getAllLevels()) {
            for (BlockPos pos : GraveyardManager.get(source).findAll(GraveyardManager.TombstoneState.FILLED)) {
                // Chunk coordinates use floorDiv so negative blocks map correctly: x = -1 gives
                // chunk -1, where plain division would give 0. Unloaded chunks are skipped, so
                // villagers in unloaded chunks are not found.
                if (!source.getChunkSource().hasChunk(Math.floorDiv(pos.getX(), 16), Math.floorDiv(pos.getZ(), 16))) {
                    continue;
                }

                TombstoneBlock.Data tombstone = TombstoneBlock.Data.of(source.getBlockEntity(pos)).orElse(null);
                if (tombstone == null || !tombstone.storesEntity(uuid)) {
                    continue;
                }

                // If the tombstone holds the UUID but cannot create the entity, the search goes on
                // to later tombstones.
                Entity entity = tombstone.createEntity(destination, false).orElse(null);
                if (entity != null) {
                    return new StoredVillager(entity, destination, pos, tombstone);
                }
            }
        }
        return null;
    }

    /**
     * Places an entity at the given position and clears death-related state including health, effects,
     * infection progress and mourning/navigation brain memories.
     */
    private static void restoreVillager(Entity entity, Vec3 position) {
        // The position is set before any level change; callers that switch dimensions still have
        // to teleport.
        entity.setPos(position.x, position.y, position.z);
        entity.clearFire();
        // Starts the portal cooldown so the revived entity does not go straight back through a
        // portal it lands in.
        entity.setPortalCooldown();

        if (entity instanceof LivingEntity living) {
            ((RevivalState) living).mca$resetDeathState();
            living.setHealth(living.getMaxHealth());
            living.removeAllEffects();
            // Clearing fall distance and deathTime stops stored fall damage and a death animation
            // still in progress from carrying over.
            living.fallDistance = 0;
            living.deathTime = 0;
        }

        if (entity instanceof AgeableMob ageable) {
            // Writes the current age back through the setter, so any state the setter derives from
            // age is recomputed without changing the age.
            ageable.setAge(ageable.getAge());
        }

        if (entity instanceof VillagerEntityMCA villager) {
            // Wipes grief and mourning memories along with stale path, walk, look and
            // unreachable-target memories, so the brain does not resume plans from before death.
            villager.getBrain().eraseMemory(MemoryModuleTypeMCA.LAST_GRIEVE);
            villager.getBrain().eraseMemory(MemoryModuleTypeMCA.MOURNING_SITE);
            villager.getBrain().eraseMemory(MemoryModuleTypeMCA.MOURNING_POSITION);
            villager.getBrain().eraseMemory(MemoryModuleType.PATH);
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            villager.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
            villager.getBrain().eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        }

        if (entity instanceof Infectable infectable) {
            // Infection is reset for any Infectable entity, not only villagers.
            infectable.setInfectionProgress(0.0F);
        }
    }

    /**
     * Restores recorded appearance data including clothing, skin, hair, layered hair styles, dyes, gender,
     * genes and age state onto a villager. Each value is applied only if present in the tag.
     */
    private static void restoreAppearance(VillagerLike<?> villager, CompoundTag tag) {
        // Each key is optional, so a partial tag changes only the fields it holds and leaves the
        // rest as they were.
        tag.getString("Clothes").ifPresent(villager::setClothes);
        tag.getBoolean("ClothingLocked").ifPresent(villager::setClothingLocked);
        tag.getString("Skin").ifPresent(villager::setSkin);
        tag.getString("Hair").ifPresent(villager::setHair);
        tag.getString("HairStyle").ifPresent(villager::setHairStyleId);
        tag.getString("HairBase").ifPresent(style -> villager.setLayeredHair(LayeredHair.Category.BASE, style));
        tag.getString("HairBangs").ifPresent(style -> villager.setLayeredHair(LayeredHair.Category.BANGS, style));
        tag.getString("HairBack").ifPresent(style -> villager.setLayeredHair(LayeredHair.Category.BACK, style));
        tag.getString("HairFront").ifPresent(style -> villager.setLayeredHair(LayeredHair.Category.FRONT, style));
        tag.getString("HairExtra").ifPresent(style -> villager.setLayeredHair(LayeredHair.Category.EXTRA, style));
        tag.getInt("SkinColor").ifPresent(villager::setSkinDye);
        tag.getInt("HairColor").ifPresent(villager::setHairDye);
        tag.getInt("EyeColor").ifPresent(villager::setEyeDye);
        tag.getInt("EyeColorLeft").ifPresent(villager::setEyeLeftDye);
        // Gender is stored as a numeric id and converted back through Gender.byId.
        tag.getInt("Gender").ifPresent(id -> villager.getGenetics().setGender(Gender.byId(id)));

        for (Genetics.GeneType gene : List.of(Genetics.SIZE, Genetics.WIDTH, Genetics.BREAST, Genetics.MELANIN,
                Genetics.HEMOGLOBIN, Genetics.EUMELANIN, Genetics.PHEOMELANIN, Genetics.SKIN, Genetics.FACE,
                Genetics.EYE_BRIGHTNESS, Genetics.VOICE, Genetics.VOICE_TONE)) {
            // Gene keys are "Gene" plus the gene's key; the listed genes are the only ones
            // restored, and genes without a key keep their current value.
            tag.getFloat("Gene" + gene.key()).ifPresent(value -> villager.getGenetics().setGene(gene, value));
        }

        // Age state checked by ordinal in range
        tag.getInt("AgeState").ifPresent(ordinal -> {
            AgeState[] values = AgeState.values();
            // Out-of-range ordinals are ignored, so with N age states a stored value of N or -1
            // leaves the age state unchanged.
            if (ordinal >= 0 && ordinal < values.length) {
                villager.setAgeState(values[ordinal]);
            }
        });
        // Runs after genes and age state are set, because attributes are recomputed from them.
        villager.updateAttributes();
    }

    /**
     * Combines the villager's genetics from up to two loaded relatives, or from a single relative if only one is loaded.
     */
    private static void inheritRelativeGenetics(MinecraftServer server, FamilyTreeNode node, VillagerEntityMCA villager) {
        // Widens the villager to VillagerLike so the relative lookup shares one implementation.
        inheritRelativeGenetics(server, node, (VillagerLike<?>) villager);
    }

    /**
     * Relatives that are not loaded, or not VillagerLike, are dropped before the limit, so the two
     * chosen can be any loaded ones among all relatives within three degrees.
     */
    private static void inheritRelativeGenetics(MinecraftServer server, FamilyTreeNode node, VillagerLike<?> villager) {
        // Up to two currently loaded relatives within three degrees
        List<VillagerLike<?>> relatives = node.getAllRelatives(3)
                .map(id -> findLoadedEntity(server, id))
                .filter(VillagerLike.class::isInstance)
                .<VillagerLike<?>>map(entity -> (VillagerLike<?>) entity)
                .distinct()
                .limit(2)
                .toList();

        // With two relatives their genes are combined; with one, it is passed as both parents;
        // with none, the genes set at spawn stay as they are.
        if (relatives.size() == 2) {
            villager.getGenetics().combine(relatives.get(0).getGenetics(), relatives.get(1).getGenetics());
        } else if (relatives.size() == 1) {
            villager.getGenetics().combine(relatives.getFirst().getGenetics(), relatives.getFirst().getGenetics());
        }
    }

    /**
     * Searches all loaded server levels for an entity with the given UUID, returning the first one found. This allows reviving villagers across
     * different dimensions. Returns null if the entity isn't currently loaded.
     */
    private static Entity findLoadedEntity(MinecraftServer server, UUID uuid) {
        // Levels are searched in the server's iteration order, and the first level that holds the
        // UUID wins.
        for (ServerLevel level : server.getAllLevels()) {
            Entity result = level.getEntity(uuid);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Bundles the entity created from a tombstone with the level it was created in, the
     * tombstone's position and the tombstone data that cleanupAfterRevival runs on.
     */
    private record StoredVillager(Entity entity, ServerLevel level, BlockPos pos, TombstoneBlock.Data tombstone) {
    }

    @Override
    public CustomPacketPayload.Type<VillagerReviverActionMessage> type() {
        return TYPE;
    }

    /**
     * The constant order is the network encoding used by STREAM_CODEC; REVIVE and DELETE act on
     * the single villager UUID, and the rest are bulk or flag actions.
     */
    public enum Action {
        REVIVE, DELETE, REVIVE_ALL, REVIVE_VILLAGE, REVIVE_VILLAGE_OUTLAWS, CANCEL, PURGE_VILLAGE, PURGE_ALL, TOGGLE_WHITELIST
    }
}
