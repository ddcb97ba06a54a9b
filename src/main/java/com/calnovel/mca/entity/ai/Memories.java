/*
 * Holds one villager's hearts and raider disposition toward a single player, both starting at 0.
 * save writes them to NBT, and a static load rebuilds the record for a given player UUID.
 */
package com.calnovel.mca.entity.ai;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** What one villager thinks of one player: hearts, and a raider's disposition toward them. */
public final class Memories {
    private final UUID playerUUID;
    private int hearts;
    private int raiderDisposition;

    public Memories(UUID playerUUID) {
        this.playerUUID = playerUUID;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public int getHearts() {
        return hearts;
    }

    public void setHearts(int hearts) {
        this.hearts = hearts;
    }

    public void modHearts(int delta) {
        // No bound is applied here, so hearts can drop below zero or grow without limit.
        hearts += delta;
    }

    /** Hearts set by the villager editor. */
    public void setEditedHearts(int hearts) {
        setHearts(hearts);
    }

    public int getRaiderDisposition() {
        return raiderDisposition;
    }

    public void setRaiderDisposition(int disposition) {
        raiderDisposition = disposition;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("hearts", hearts);
        tag.putInt("raiderDisposition", raiderDisposition);
        return tag;
    }

    /**
     * The player UUID is not stored in the tag, so the caller must pass the key it was saved
     * under; missing fields load as 0.
     */
    public static Memories load(UUID player, CompoundTag tag) {
        Memories memories = new Memories(player);
        memories.hearts = tag.getIntOr("hearts", 0);
        memories.raiderDisposition = tag.getIntOr("raiderDisposition", 0);
        return memories;
    }
}
