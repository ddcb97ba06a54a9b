package com.calnovel.mca.client.resources;

/**
 * The metadata saved with a local library skin (written with Gson, read back as clothing or hair
 * metadata): the profession it suits, the climate, the gender id, the pick weight and whether it
 * is left untinted.
 */
public final class SkinMeta {
    private final String profession;
    private final int temperature;
    private final int gender;
    private final float chance;
    private final boolean untinted;

    /**
     * The values are stored as given, with no range checks: the chance and temperature are not
     * clamped, and a null profession stays null.
     */
    public SkinMeta(String profession, int temperature, int genderId, float chance, boolean untinted) {
        this.profession = profession;
        this.temperature = temperature;
        this.gender = genderId;
        this.chance = chance;
        this.untinted = untinted;
    }

    public String profession() {
        return profession;
    }

    public int temperature() {
        return temperature;
    }

    public int gender() {
        return gender;
    }

    public float chance() {
        return chance;
    }

    public boolean untinted() {
        return untinted;
    }
}
