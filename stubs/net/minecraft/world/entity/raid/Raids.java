/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.raid;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's raids by id. */
public class Raids extends SavedData {
    private final Map<Integer, Raid> raidMap = new LinkedHashMap<>();
    private int nextId = 1;

    /** Ticks every raid; stopped raids are dropped. */
    public void tick(ServerLevel level) {
        raidMap.values().removeIf(raid -> {
            raid.tick(level);
            return raid.isStopped();
        });
    }

    public Raid get(int id) {
        return raidMap.get(id);
    }

    public OptionalInt getId(Raid raid) {
        for (Map.Entry<Integer, Raid> e : raidMap.entrySet()) {
            if (e.getValue() == raid) {
                return OptionalInt.of(e.getKey());
            }
        }
        return OptionalInt.empty();
    }

    /** The raid whose center is nearest the position, within the squared distance, or null. */
    public Raid getNearbyRaid(BlockPos pos, int distanceSqr) {
        Raid nearest = null;
        double best = distanceSqr;
        for (Raid raid : raidMap.values()) {
            double d = raid.getCenter().distSqr(pos);
            if (raid.isActive() && d < best) {
                best = d;
                nearest = raid;
            }
        }
        return nearest;
    }

    /** A raid at the position for the player (a raid within 96 blocks is taken and its omen raised), or null when no raid can start. */
    public Raid createOrExtendRaid(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        // No check of the game rule that disables raids, unlike Minecraft.
        if (player.isSpectator() || level.getDifficulty() == Difficulty.PEACEFUL) {
            return null;
        }
        Raid raid = getNearbyRaid(pos, 96 * 96);
        if (raid == null) {
            raid = new Raid(pos, level.getDifficulty());
            raidMap.put(nextId++, raid);
        } else {
            raid.setRaidOmenLevel(raid.getRaidOmenLevel() + 1);
        }
        raid.addHeroOfTheVillage(player);
        setDirty();
        return raid;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Only the id counter is saved in this stub; Minecraft also saves every raid.
        tag.putInt("NextAvailableID", nextId);
        return tag;
    }
}
