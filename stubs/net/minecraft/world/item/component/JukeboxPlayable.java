/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;

/** A disc a jukebox can play: the song's id. */
public record JukeboxPlayable(Identifier song) {
    public static final Codec<JukeboxPlayable> CODEC = Codec.of(j -> StringTag.valueOf(j.song().toString()),
            t -> new JukeboxPlayable(Identifier.parse(((StringTag) t).value())));
}
