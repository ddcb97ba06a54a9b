/*
 * Declares the synced-data keys that the mod's villager and zombie share, and groups most of them
 * into maps keyed by their save names. One loop over these maps defines the defaults, another
 * saves the values and another loads them, so adding a key to a map covers all three steps.
 * Implementers must call defineTrackedValues from defineSynchedData before any getter or setter
 * here is used. convertPerson builds on the save and load methods to move a person's values into a
 * new entity of another type.
 */
package com.calnovel.mca.entity;

import com.calnovel.mca.entity.ai.Genetics;
import com.calnovel.mca.entity.ai.brain.VillagerBrain;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.resources.data.skin.LayeredHair;

import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.VillagerData;

/**
 * What the mod's villager and its zombie share: genes, age state, looks and the values kept in
 * the entity's synced data.
 */
public interface VillagerLike<T extends Mob & VillagerLike<T>> extends EntityWrapper {
    /**
     * Every key is created once, on the interface, so the villager and the zombie read and write
     * the same keys, and a snapshot taken from one can be loaded into the other.
     */
    EntityDataAccessor<Float> SICKNESS_PROGRESS = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.FLOAT);
    EntityDataAccessor<Boolean> SICKENED = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.BOOLEAN);
    EntityDataAccessor<String> SICKENED_ID = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.STRING);
    EntityDataAccessor<Float> SICKNESS_ZOMBIE_PROGRESS = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.FLOAT);
    EntityDataAccessor<String> FIRST_NAME = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.STRING);
    EntityDataAccessor<String> LAST_NAME = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.STRING);
    EntityDataAccessor<Boolean> SURNAME_DISABLED = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.BOOLEAN);
    EntityDataAccessor<Integer> FAMILY_MOOD = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.INT);
    EntityDataAccessor<Boolean> FAMILY_HUG = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.BOOLEAN);
    EntityDataAccessor<Integer> AGE_STATE = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.INT);
    EntityDataAccessor<String> SKIN = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.STRING);
    EntityDataAccessor<String> CLOTHES = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.STRING);
    EntityDataAccessor<String> CLASSIC_SKIN = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.STRING);
    EntityDataAccessor<String> HAIR = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.STRING);
    EntityDataAccessor<String> HAIR_STYLE = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.STRING);
    EntityDataAccessor<CompoundTag> LAYERED_HAIR = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.COMPOUND_TAG);
    EntityDataAccessor<CompoundTag> ACCESSORIES = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.COMPOUND_TAG);
    EntityDataAccessor<Integer> SKIN_DYE = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.INT);
    EntityDataAccessor<Integer> HAIR_DYE = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.INT);
    EntityDataAccessor<Integer> EYE_DYE = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.INT);
    EntityDataAccessor<Integer> EYE_LEFT_DYE = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.INT);
    EntityDataAccessor<Boolean> CLOTHING_LOCKED = SynchedEntityData.defineId(VillagerLike.class, EntityDataSerializers.BOOLEAN);

    /** The values above that are saved with the entity, by their saved names. */
    Map<String, EntityDataAccessor<String>> SAVED_STRINGS = Map.of("SickenedId", SICKENED_ID, "FirstName", FIRST_NAME, "LastName", LAST_NAME,
            "Skin", SKIN, "Clothes", CLOTHES, "ClassicSkin", CLASSIC_SKIN, "Hair", HAIR, "HairStyle", HAIR_STYLE);
    /**
     * AGE_STATE holds an AgeState ordinal. Its default is 0, so a new entity starts at the first
     * AgeState constant.
     */
    Map<String, EntityDataAccessor<Integer>> SAVED_INTS = Map.of("FamilyMood", FAMILY_MOOD, "AgeState", AGE_STATE, "SkinColor", SKIN_DYE,
            "HairColor", HAIR_DYE, "EyeColor", EYE_DYE, "EyeColorLeft", EYE_LEFT_DYE);
    Map<String, EntityDataAccessor<Boolean>> SAVED_BOOLEANS = Map.of("Sickened", SICKENED, "SurnameDisabled", SURNAME_DISABLED, "ClothingLocked", CLOTHING_LOCKED);
    Map<String, EntityDataAccessor<Float>> SAVED_FLOATS = Map.of("SicknessProgress", SICKNESS_PROGRESS, "ZombieSicknessProgress", SICKNESS_ZOMBIE_PROGRESS);

    /** Defines the shared values with their defaults; both entities call it from defineSynchedData. */
    static void defineTrackedValues(SynchedEntityData.Builder builder) {
        // Defaults by type: "" for strings, 0 for ints, false for booleans and 0.0 for floats.
        SAVED_STRINGS.values().forEach(key -> builder.define(key, ""));
        SAVED_INTS.values().forEach(key -> builder.define(key, 0));
        SAVED_BOOLEANS.values().forEach(key -> builder.define(key, false));
        SAVED_FLOATS.values().forEach(key -> builder.define(key, 0.0f));
        // FAMILY_HUG is in none of the save maps, so it is defined here but never saved.
        // LAYERED_HAIR and ACCESSORIES are compounds, which are saved under their own names.
        builder.define(FAMILY_HUG, false);
        builder.define(LAYERED_HAIR, new CompoundTag());
        builder.define(ACCESSORIES, new CompoundTag());
    }

    default <V> V getTrackedValue(EntityDataAccessor<V> key) {
        return asEntity().getEntityData().get(key);
    }

    default <V> void setTrackedValue(EntityDataAccessor<V> key, V value) {
        asEntity().getEntityData().set(key, value);
    }

    VillagerBrain getVillagerBrain();

    VillagerData getVillagerData();

    void setVillagerData(VillagerData data);

    Genetics getGenetics();

    default AgeState getAgeState() {
        // The stored int is used directly as an index into values(). A value outside 0 to
        // values().length - 1 throws ArrayIndexOutOfBoundsException.
        return AgeState.values()[getTrackedValue(AGE_STATE)];
    }

    default void setAgeState(AgeState state) {
        // Only the ordinal is stored and saved, so reordering the AgeState constants changes what
        // existing saves mean.
        setTrackedValue(AGE_STATE, state.ordinal());
    }

    void updateAttributes();

    /** Says a line from the language files to every player around. */
    void sendChatToAllAround(String key, Object... args);

    default String getSkin() {
        return getTrackedValue(SKIN);
    }

    default void setSkin(String skin) {
        setTrackedValue(SKIN, skin);
    }

    default String getClothes() {
        return getTrackedValue(CLOTHES);
    }

    default void setClothes(String clothes) {
        setTrackedValue(CLOTHES, clothes);
    }

    default String getClassicSkin() {
        return getTrackedValue(CLASSIC_SKIN);
    }

    default String getHair() {
        return getTrackedValue(HAIR);
    }

    default void setHair(String hair) {
        setTrackedValue(HAIR, hair);
    }

    default String getHairStyleId() {
        return getTrackedValue(HAIR_STYLE);
    }

    default void setHairStyleId(String style) {
        setTrackedValue(HAIR_STYLE, style);
    }

    default void setLayeredHair(LayeredHair.Category category, String style) {
        // The compound is copied before it is edited because set compares the new value with the
        // old one. An edit in place would leave both as the same object, so no change would be
        // sent to clients. For example, setLayeredHair(c, "s") stores "s" under the key c.name().
        CompoundTag layers = getTrackedValue(LAYERED_HAIR).copy();
        layers.putString(category.name(), style);
        setTrackedValue(LAYERED_HAIR, layers);
    }

    /** The accessory in a slot: 0 hat, 1 glasses, 2 face, 3 back; "" for none. */
    default String getAccessory(int slot) {
        // Slots are keyed by their number as a string, so slot 2 reads the key "2". A slot that
        // was never set gives "".
        return getTrackedValue(ACCESSORIES).getStringOr(String.valueOf(slot), "");
    }

    default int getSkinDye() {
        return getTrackedValue(SKIN_DYE);
    }

    default void setSkinDye(int color) {
        setTrackedValue(SKIN_DYE, color);
    }

    default int getHairDye() {
        return getTrackedValue(HAIR_DYE);
    }

    default void setHairDye(int color) {
        setTrackedValue(HAIR_DYE, color);
    }

    default int getEyeDye() {
        return getTrackedValue(EYE_DYE);
    }

    default void setEyeDye(int color) {
        setTrackedValue(EYE_DYE, color);
    }

    default int getEyeLeftDye() {
        return getTrackedValue(EYE_LEFT_DYE);
    }

    default void setEyeLeftDye(int color) {
        setTrackedValue(EYE_LEFT_DYE, color);
    }

    default void setClothingLocked(boolean locked) {
        setTrackedValue(CLOTHING_LOCKED, locked);
    }

    /** Writes the shared values and the genes. */
    default void saveTrackedValues(CompoundTag tag) {
        // Each map entry is written under its save name. For example, a FAMILY_MOOD of 3 becomes
        // "FamilyMood": 3, and loadTrackedValues reads it back by the same name.
        SAVED_STRINGS.forEach((name, key) -> tag.putString(name, getTrackedValue(key)));
        SAVED_INTS.forEach((name, key) -> tag.putInt(name, getTrackedValue(key)));
        SAVED_BOOLEANS.forEach((name, key) -> tag.putBoolean(name, getTrackedValue(key)));
        SAVED_FLOATS.forEach((name, key) -> tag.putFloat(name, getTrackedValue(key)));
        tag.put("layeredHair", getTrackedValue(LAYERED_HAIR));
        tag.put("accessories", getTrackedValue(ACCESSORIES));
        tag.put("genetics", getGenetics().save());
    }

    default void loadTrackedValues(CompoundTag tag) {
        // Only names present in the tag are applied, so any missing name keeps its current value,
        // which is the default on a fresh entity. When "genetics" is absent, Genetics.load gets an
        // empty compound.
        SAVED_STRINGS.forEach((name, key) -> tag.getString(name).ifPresent(v -> setTrackedValue(key, v)));
        SAVED_INTS.forEach((name, key) -> tag.getInt(name).ifPresent(v -> setTrackedValue(key, v)));
        SAVED_BOOLEANS.forEach((name, key) -> tag.getBoolean(name).ifPresent(v -> setTrackedValue(key, v)));
        SAVED_FLOATS.forEach((name, key) -> tag.getFloat(name).ifPresent(v -> setTrackedValue(key, v)));
        tag.getCompound("layeredHair").ifPresent(v -> setTrackedValue(LAYERED_HAIR, v));
        tag.getCompound("accessories").ifPresent(v -> setTrackedValue(ACCESSORIES, v));
        getGenetics().load(tag.getCompoundOrEmpty("genetics"));
    }

    /**
     * Turns this person into another of the mod's person types (sickened shell, zombie person,
     * person) as the same person: its tracked values (looks, names, genes), age and villager data
     * go along.
     */
    default <E extends Mob & VillagerLike<E>> E convertPerson(EntityType<E> type, ConversionParams params, Consumer<E> afterConversion) {
        // The snapshot is taken from this entity before convertTo runs. Inside the callback,
        // getAgeState and getVillagerData still read this entity, while the loading and setting
        // happen on the new one.
        CompoundTag values = new CompoundTag();
        saveTrackedValues(values);
        return asEntity().convertTo(type, params, converted -> {
            converted.loadTrackedValues(values);
            converted.setAgeState(getAgeState());
            // A profession waits in a zombie for a cure.
            converted.setVillagerData(getVillagerData());
            // afterConversion runs last, so it sees the converted entity with all its values
            // already copied. The result of convertTo is returned as is, and finishConversion
            // checks it for null.
            afterConversion.accept(converted);
        });
    }

    /** The custom name saved in entity data, if any. */
    static Optional<Component> parseCustomName(RegistryAccess registries, CompoundTag data) {
        // Decodes "CustomName" with the component codec, giving an empty Optional when the name is
        // absent or cannot be decoded.
        return data.read("CustomName", ComponentSerialization.CODEC);
    }

    /** How a villager's body is drawn. */
    enum PlayerModel {
        VANILLA,
        WIDE,
        SLIM;

        public static PlayerModel byId(int id) {
            // Ids outside 0 to 2 fall back to VANILLA. For example, byId(2) gives SLIM, while
            // byId(5) and byId(-1) both give VANILLA.
            return id >= 0 && id < values().length ? values()[id] : VANILLA;
        }
    }
}
