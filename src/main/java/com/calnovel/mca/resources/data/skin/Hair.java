package com.calnovel.mca.resources.data.skin;

import com.google.gson.JsonObject;

/** A hair texture with its metadata: gender, pick weight and, for library hair, its author. */
public final class Hair {
    private final String id;
    private final String name;
    private final int gender;
    private final float chance;
    private final String onlineAuthor;

    public Hair(String id) {
        this(id, new JsonObject());
    }

    /** A value of the wrong type or a bad chance throws a RuntimeException. */
    public Hair(String id, JsonObject meta) {
        if (id == null || id.isBlank()) throw new IllegalArgumentException("Hair without id");
        // Only read here and never kept, so unlike Clothing no copy is taken.
        JsonObject data = meta == null ? new JsonObject() : meta;
        this.id = id;
        this.name = Clothing.string(data, "name", id);
        this.gender = data.has("gender") ? data.get("gender").getAsInt() : 0;
        this.chance = data.has("chance") ? data.get("chance").getAsFloat() : 1.0f;
        // Same rule as Clothing: zero passes, while negative, NaN or infinite chances throw.
        if (!Float.isFinite(chance) || chance < 0) throw new IllegalArgumentException("Bad chance for " + id);
        this.onlineAuthor = Clothing.string(data, "onlineAuthor", "");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public float getChance() {
        return chance;
    }

    public String getOnlineAuthor() {
        return onlineAuthor;
    }
}
