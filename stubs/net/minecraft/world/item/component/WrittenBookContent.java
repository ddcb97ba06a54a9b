/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.network.Filterable;

/** A written book's title, author and pages. */
public record WrittenBookContent(Filterable<String> title, String author, int generation, List<Filterable<Component>> pages, boolean resolved) {
    public static final Codec<WrittenBookContent> CODEC = Codec.of(b -> {
        CompoundTag tag = new CompoundTag();
        tag.putString("title", b.title().raw());
        tag.putString("author", b.author());
        tag.putInt("generation", b.generation());
        // Only the raw title and page text is saved, so filtered text is lost; Minecraft's codec
        // keeps it and checks title length and generation.
        tag.put("pages", ComponentSerialization.CODEC.listOf().encode(b.pages().stream().map(Filterable::raw).toList()));
        tag.putBoolean("resolved", b.resolved());
        return tag;
    }, t -> {
        CompoundTag tag = (CompoundTag) t;
        return new WrittenBookContent(Filterable.passThrough(tag.getStringOr("title", "")), tag.getStringOr("author", ""), tag.getIntOr("generation", 0),
                ComponentSerialization.CODEC.listOf().decode(tag.getListOrEmpty("pages")).stream().map(Filterable::passThrough).toList(),
                tag.getBooleanOr("resolved", false));
    });

    public WrittenBookContent {
        pages = List.copyOf(pages);
    }
}
