package com.calnovel.mca.client.render;

import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.util.NbtHelper;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.nbt.CompoundTag;

/**
 * How a person looks in one frame: the texture layers (skin, clothes, hair, classic skin and the
 * four accessory slots: 0 hat, 1 glasses, 2 face, 3 back), their dye colours, and the body state.
 */
public record VillagerVisuals(int entityId, boolean baby, boolean sleeping, boolean female, String skin, String clothes,
                              String hair, String classicSkin, List<String> accessories, int skinDye, int hairDye,
                              int eyeDye, int eyeLeftDye, float sicknessProgress) {
    public VillagerVisuals {
        // List.copyOf makes the list unmodifiable and throws on a null list or a null element.
        accessories = List.copyOf(accessories);
    }

    /** The visuals attached to a render state; throws when the renderer attached none. */
    public static VillagerVisuals require(HumanoidRenderState state) {
        // Visuals come from the renderer's extractRenderState.
        VillagerVisuals visuals = VillagerStateHolder.of(state).mca$getVisuals();
        if (visuals == null) throw new IllegalStateException("No villager visuals on " + state.getClass().getSimpleName());
        return visuals;
    }

    /**
     * Reads the looks from saved person data (the mod's part under MCAData, or the tag itself):
     * the saved names of the tracked values, the genes' gender and the age state. Not drawn in a
     * world, so the entity id is -1 and the person is awake.
     */
    public static VillagerVisuals capture(CompoundTag data) {
        CompoundTag mca = NbtHelper.getCompoundOrSelf(data, "MCAData");
        CompoundTag accessories = mca.getCompoundOrEmpty("accessories");
        // A missing age reads as ADULT. Out-of-range ordinals are clamped, so 99 becomes the last
        // age state and -3 becomes the first.
        AgeState age = AgeState.values()[Math.clamp(mca.getIntOr("AgeState", AgeState.ADULT.ordinal()), 0, AgeState.values().length - 1)];
        boolean female = Gender.byId(mca.getCompoundOrEmpty("genetics").getIntOr("gender", 0)) == Gender.FEMALE;
        // This uses the same baby rule as the renderer, so saved and live persons match.
        return new VillagerVisuals(-1, age != AgeState.UNASSIGNED && age.ordinal() < AgeState.TEEN.ordinal(), false, female,
                mca.getStringOr("Skin", ""), mca.getStringOr("Clothes", ""), mca.getStringOr("Hair", ""),
                mca.getStringOr("ClassicSkin", ""),
                IntStream.range(0, 4).mapToObj(slot -> accessories.getStringOr(String.valueOf(slot), "")).toList(),
                mca.getIntOr("SkinColor", 0), mca.getIntOr("HairColor", 0), mca.getIntOr("EyeColor", 0),
                mca.getIntOr("EyeColorLeft", 0), mca.getFloatOr("SicknessProgress", 0f));
    }

    /** The skin layer: the person's own skin, or the plain skin of its gender. */
    public String skinLayer() {
        // A blank skin uses the plain skin of the person's gender.
        return !skin.isBlank() ? skin : female ? "mca:skins/skin/female/0.png" : "mca:skins/skin/male/0.png";
    }

    /** Everything that changes the stitched skin, as one cache key. */
    public String textureKey() {
        // Dyes are written in hex, so 0xFF0000 becomes "ff0000". Using skinLayer gives a blank
        // skin and its gender default the same key. Baby, sleeping and sickness are not in the
        // key, so they never change the stitched texture.
        return String.join("|", skinLayer(), clothes, hair, classicSkin, String.join(",", accessories),
                Integer.toHexString(skinDye), Integer.toHexString(hairDye), Integer.toHexString(eyeDye), Integer.toHexString(eyeLeftDye));
    }
}
