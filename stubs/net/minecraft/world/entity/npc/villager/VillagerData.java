/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

public record VillagerData(Holder<VillagerType> type, Holder<VillagerProfession> profession, int level) {
    /** Profession and type by id, and the level. */
    public static final com.mojang.serialization.Codec<VillagerData> CODEC = com.mojang.serialization.Codec.of(data -> {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putString("profession", BuiltInRegistries.VILLAGER_PROFESSION.getKey(data.profession().value()).toString());
        tag.putString("type", "minecraft:" + data.type().value().name());
        tag.putInt("level", data.level());
        return tag;
    }, t -> {
        net.minecraft.nbt.CompoundTag tag = (net.minecraft.nbt.CompoundTag) t;
        var profession = BuiltInRegistries.VILLAGER_PROFESSION.get(net.minecraft.resources.Identifier.parse(tag.getStringOr("profession", "minecraft:none")))
                .orElseGet(() -> BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE));
        // Only the path of the type id is kept and a fresh type is built from it; the game looks
        // the type up in its registry.
        String type = net.minecraft.resources.Identifier.parse(tag.getStringOr("type", "minecraft:plains")).getPath();
        return new VillagerData(Holder.direct(new VillagerType(type)), profession, tag.getIntOr("level", 1));
    });

    public VillagerData withProfession(Holder<VillagerProfession> newProfession) {
        return new VillagerData(type, newProfession, level);
    }

    public VillagerData withLevel(int newLevel) {
        return new VillagerData(type, profession, newLevel);
    }

    public VillagerData withType(Holder<VillagerType> newType) {
        return new VillagerData(newType, profession, level);
    }

    public static VillagerData initial() {
        return new VillagerData(Holder.direct(new VillagerType("plains")), BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE), 1);
    }
}
