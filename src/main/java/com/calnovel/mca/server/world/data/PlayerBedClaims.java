/*
 * Stores which bed each player has claimed, as a dimension-qualified position of the bed's head,
 * in saved data kept on the overworld. Every lookup goes through head(), so either half of a bed
 * maps to the same key. Ownership checks look first at living villagers' home memories and piglin
 * homes. They then look at resident homes of the nearest village. claim() refuses a bed that any
 * of these already own. blueprintHomes turns claims into display names for a village's buildings.
 */
package com.calnovel.mca.server.world.data;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Messenger;
import com.calnovel.mca.server.BedCompatibility;
import com.calnovel.mca.server.OverworldPiglins;
import com.calnovel.mca.util.WorldUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlayerBedClaims extends SavedData {
    /**
     * At most one claimed bed per player; values are always head positions.
     */
    private final Map<UUID, GlobalPos> homes = new HashMap<>();

    private PlayerBedClaims(ServerLevel world) {
    }

    private PlayerBedClaims(CompoundTag tag, HolderLookup.Provider provider) {
        // Keys that are not valid UUIDs are skipped through the caught exception, and values that
        // fail to decode yield an empty Optional and are skipped too.
        for (var key : tag.keySet()) {
            try {
                var player = UUID.fromString(key);
                tag.read(key, GlobalPos.CODEC).ifPresent(home -> homes.put(player, home));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Writes each claim under its player's UUID string, the same key format the loading
        // constructor parses.
        homes.forEach((player, home) -> tag.store(player.toString(), GlobalPos.CODEC, home));
        return tag;
    }

    public static PlayerBedClaims get(ServerLevel world) {
        // Always loads from the overworld, so claims from every dimension share one map; the
        // dimension is kept in each GlobalPos.
        return WorldUtils.loadData(world.getServer().overworld(), PlayerBedClaims::new, PlayerBedClaims::new, "mca_player_beds");
    }

    public static BlockPos head(ServerLevel world, BlockPos pos) {
        var state = world.getBlockState(pos);
        // A foot half steps one block in the bed's facing direction to reach the head; a head half
        // or a non-bed position comes back unchanged.
        return BedCompatibility.isBed(state) && state.getValue(BedBlock.PART) == BedPart.FOOT ? pos.relative(state.getValue(BedBlock.FACING)) : pos;
    }

    public static boolean reserved(ServerLevel world, BlockPos pos) {
        // Checks the map's values, so the cost grows with the number of claims.
        return get(world).homes.containsValue(GlobalPos.of(world.dimension(), head(world, pos)));
    }

    /**
     * Scans every entity in the level and returns the first living match, or null. Villager homes
     * must be in this dimension, while piglin homes are compared by position only.
     */
    public static LivingEntity getBedOwner(ServerLevel world, BlockPos pos) {
        var targetHead = head(world, pos);
        for (var entity : world.getAllEntities()) {
            if (entity instanceof VillagerEntityMCA person && person.isAlive()) {
                var home = person.getBrain().getMemoryInternal(MemoryModuleType.HOME);
                if (home.isPresent() && world.dimension().equals(home.get().dimension()) && head(world, home.get().pos()).equals(targetHead)) {
                    return person;
                }
            } else if (entity instanceof Piglin piglin && piglin.isAlive()) {
                var piglinHome = OverworldPiglins.getHome(piglin);
                if (piglinHome != null && head(world, piglinHome).equals(targetHead)) {
                    return piglin;
                }
            }
        }
        return null;
    }

    public static UUID getBedOwnerUuid(ServerLevel world, BlockPos pos) {
        var owner = getBedOwner(world, pos);
        if (owner != null) {
            return owner.getUUID();
        }

        var targetHead = head(world, pos);
        // Fallback for owners not found as loaded entities: resident homes are stored as packed
        // longs and are searched within 128 blocks of the head.
        return VillageManager.get(world).findNearestVillage(targetHead, 128)
                .flatMap(village -> village.getResidentHomes().entrySet().stream()
                        .filter(entry -> head(world, BlockPos.of(entry.getValue())).equals(targetHead))
                        .map(Map.Entry::getKey)
                        .findFirst())
                .orElse(null);
    }

    public static boolean isBedOwnedByOther(ServerLevel world, BlockPos pos, UUID entityUuid) {
        var ownerUuid = getBedOwnerUuid(world, pos);
        // A null entity UUID treats any existing owner as someone else.
        return ownerUuid != null && !(entityUuid != null && ownerUuid.equals(entityUuid));
    }

    public static boolean release(ServerPlayer player, ServerLevel world, BlockPos pos) {
        if (player.isSpectator() || !BedCompatibility.isBed(world.getBlockState(pos))) {
            return false;
        }

        var claims = get(world);
        // The two-argument remove succeeds only if this player's claim is exactly this bed in this
        // dimension, so another player's bed or a stale claim is left alone and nothing is marked
        // dirty.
        if (!claims.homes.remove(player.getUUID(), GlobalPos.of(world.dimension(), head(world, pos)))) {
            return false;
        }
        claims.setDirty();
        return true;
    }

    /**
     * Builds display names keyed by packed bed position. It skips claims in other dimensions or
     * outside a village building, and claims whose loaded chunk no longer holds a bed; claims in
     * unloaded chunks are kept. An online player's name is preferred over the family-tree name,
     * blank names are dropped, and several claimants of one bed are joined with ", ".
     */
    static Map<Long, String> blueprintHomes(ServerLevel world, Village village) {
        var names = new HashMap<Long, String>();
        get(world).homes.forEach((owner, home) -> {
            if (!world.dimension().equals(home.dimension())
                    || village.getBuildingAt(home.pos()).isEmpty()
                    || world.hasChunkAt(home.pos()) && !BedCompatibility.isBed(world.getBlockState(home.pos()))) {
                return;
            }

            var online = world.getServer().getPlayerList().getPlayer(owner);
            var name = online != null
                    ? Messenger.getName(online)
                    : FamilyTree.get(world).getOrEmpty(owner).map(FamilyTreeNode::getName).orElse("");
            if (!name.isBlank()) {
                names.merge(home.pos().asLong(), name, (first, second) -> first + ", " + second);
            }
        });
        return names;
    }

    public static void claim(ServerPlayer player, ServerLevel world, BlockPos pos) {
        if (player.isSpectator() || !BedCompatibility.isBed(world.getBlockState(pos))) return;
        // Made immutable because this position is stored in the map.
        var bed = head(world, pos).immutable();
        var bedState = world.getBlockState(bed);
        // An occupied bed cannot be claimed.
        if (!BedCompatibility.isBed(bedState) || bedState.getValue(BedBlock.OCCUPIED)) {
            return;
        }

        // Owners found as villagers, piglins or village residents block the claim.
        if (getBedOwnerUuid(world, bed) != null) return;

        var claims = get(world);
        var home = GlobalPos.of(world.dimension(), bed);
        PlayerSaveData.get(player).getFamilyEntry();
        // put replaces any earlier claim by this player; if the previous value was this same bed,
        // nothing changed and the data is not marked dirty.
        if (home.equals(claims.homes.put(player.getUUID(), home))) return;
        claims.setDirty();
    }

}
