package com.calnovel.mca.resources.data.skin;

import com.google.gson.JsonObject;

/**
 * A clothing texture with its metadata: which profession and gender wear it, how often it is
 * picked, and for library clothing its author and version.
 */
public final class Clothing {
    private final String id;
    private final String name;
    private final String profession;
    private final int temperature;
    private final int gender;
    private final float chance;
    private final boolean exclude;
    private final boolean untinted;
    private final String onlineAuthor;
    private final boolean onlineAutomatic;
    private final int onlineVersion;
    private final long onlineAvailableAfter;
    private final JsonObject meta;

    /**
     * Reads the metadata; a value of the wrong type or a negative or non-finite chance throws a
     * RuntimeException, so bad library rows can be skipped.
     */
    public Clothing(String id, JsonObject meta) {
        if (id == null || id.isBlank()) throw new IllegalArgumentException("Clothing without id");
        this.id = id;
        this.meta = meta == null ? new JsonObject() : meta.deepCopy();
        this.name = string(this.meta, "name", id);
        this.profession = string(this.meta, "profession", "");
        this.temperature = this.meta.has("temperature") ? this.meta.get("temperature").getAsInt() : 0;
        this.gender = this.meta.has("gender") ? this.meta.get("gender").getAsInt() : 0;
        this.chance = this.meta.has("chance") ? this.meta.get("chance").getAsFloat() : 1.0f;
        if (!Float.isFinite(chance) || chance < 0) throw new IllegalArgumentException("Bad chance for " + id);
        this.exclude = this.meta.has("exclude") && this.meta.get("exclude").getAsBoolean();
        this.untinted = this.meta.has("untinted") && this.meta.get("untinted").getAsBoolean();
        this.onlineAuthor = string(this.meta, "onlineAuthor", "");
        this.onlineAutomatic = this.meta.has("onlineAutomatic") && this.meta.get("onlineAutomatic").getAsBoolean();
        this.onlineVersion = this.meta.has("onlineVersion") ? this.meta.get("onlineVersion").getAsInt() : 0;
        this.onlineAvailableAfter = this.meta.has("onlineAvailableAfter") ? this.meta.get("onlineAvailableAfter").getAsLong() : 0;
    }

    static String string(JsonObject meta, String key, String fallback) {
        return meta.has(key) && !meta.get(key).isJsonNull() ? meta.get(key).getAsString() : fallback;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfession() {
        return profession;
    }

    public int getTemperature() {
        return temperature;
    }

    /** Gender id (0 any, 1 male, 2 female, as Gender ids). */
    public int getGender() {
        return gender;
    }

    public float getChance() {
        return chance;
    }

    public boolean isExcluded() {
        return exclude;
    }

    public boolean isUntinted() {
        return untinted;
    }

    public String getOnlineAuthor() {
        return onlineAuthor;
    }

    public boolean isOnlineAutomatic() {
        return onlineAutomatic;
    }

    public int getOnlineVersion() {
        return onlineVersion;
    }

    public long getOnlineAvailableAfter() {
        return onlineAvailableAfter;
    }

    /** A copy of the metadata. */
    public JsonObject getMeta() {
        return meta.deepCopy();
    }
}
