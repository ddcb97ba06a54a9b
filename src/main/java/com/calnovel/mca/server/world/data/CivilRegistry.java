/*
 * Keeps the village's record as an ordered list of chat components. Each entry added through
 * addText runs the owner's change callback, and load appends entries without running it. The list
 * goes to and from NBT through the component codec.
 */
package com.calnovel.mca.server.world.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;

/** The village's book of events: births, deaths, marriages, pardons and treaties. */
public final class CivilRegistry {
    /**
     * This live list is handed out by getEntries, so changes made through it do not run onChange.
     */
    private final List<Component> entries = new ArrayList<>();
    private final Runnable onChange;

    CivilRegistry(Runnable onChange) {
        this.onChange = onChange;
    }

    public void addText(Component text) {
        entries.add(text);
        onChange.run();
    }

    public List<Component> getEntries() {
        return entries;
    }

    ListTag save() {
        ListTag list = new ListTag();
        // An entry the codec cannot encode is skipped, so the saved list may be shorter than the
        // list in memory.
        entries.forEach(entry -> ComponentSerialization.CODEC.encodeStart(NbtOps.INSTANCE, entry).result().ifPresent(list::add));
        return list;
    }

    void load(ListTag list) {
        // Tags that fail to parse are skipped. Parsed entries are appended after any already
        // present.
        list.forEach(tag -> ComponentSerialization.CODEC.parse(NbtOps.INSTANCE, tag).result().ifPresent(entries::add));
    }
}
