/*
 * Keeps the mod's settings as one lazily loaded object read from a JSON file with Gson.
 * getInstance builds it on the first call through load, which reads and parses the file when it
 * exists. When the file is missing, or parses to null, load writes the defaults to disk. A read or
 * parse error gives defaults without touching the file. Every public field is a setting, matched
 * by name in the JSON, and save writes them all back.
 */
package com.calnovel.mca;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The mod's settings, read from {@code config/mca.json} in the game directory; a missing file is
 * written with the defaults on the first start.
 */
public final class Config {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Stays null until the first getInstance call; afterwards every caller shares this one object.
     */
    private static Config instance;

    /**
     * Gson builds the object through the implicit no-argument constructor, so these initialisers
     * run first and any key absent from the file keeps its default here.
     */
    public int version = 1;

    public boolean enableCorpses = true;

    public boolean enableInfection = true;
    public float zombieBiteInfectionChance = 0.05f;
    public float infectionChanceDecreasePerLevel = 0.25f;
    public int infectionTime = 600;

    public boolean enableRaiderKidnapping = true;
    public double raiderSelfRedemptionChancePerDay = 0.05;
    public boolean villagerMarriageNotification = true;

    public boolean enableFamilyRequestLetters = true;
    public int villagerDivorceRequestHearts = -25;
    public double familyRequestChancePerDay = 0.05;
    public double orphanLocalAdoptionChancePerDay = 0.1;
    public int childInitialHearts = 50;

    public boolean enableVillagerMarriageProposals = true;
    public boolean enableVillagerMailingPlayers = true;
    public int marriageHeartsRequirement = 100;
    public float villagerMarriageProposalChance = 0.05f;

    public boolean enableAutomaticVillageWars = true;
    public double automaticVillageWarChancePerDay = 0.02;
    public boolean enableAutomaticVillageRaids = true;
    public double automaticVillageRaidChancePerDay = 0.02;

    public String villagerChatPrefix = "";
    public boolean enableVillagerChatAI = false;
    public String villagerChatAIUrl = "http://localhost:8452";
    public boolean usePlayerAnimationsForVillagers = true;

    public String immersiveLibraryUrl = "http://localhost:8451";
    public boolean showOwnLibrarySubmissions = true;
    public boolean enableSilvernaturalPack = true;
    public boolean automaticOnlineClothing = true;
    public String preferredOnlineClothingAuthor = "";
    public float preferredOnlineClothingWeight = 1.0f;

    public String onlineTTSModel = "default";
    public String voiceboxUrl = "http://localhost:17493";

    public static Path getPath() {
        // A relative path, resolved against the process's working directory, so its location
        // follows wherever the game was started.
        return Path.of("config", "mca.json");
    }

    public static Config getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static Config load() {
        Path path = getPath();
        if (Files.exists(path)) {
            try {
                // fromJson may return null instead of throwing; that case falls through to the
                // defaults branch below, which overwrites the file.
                Config config = GSON.fromJson(Files.readString(path), Config.class);
                if (config != null) {
                    return config;
                }
            } catch (IOException | JsonParseException e) {
                // The unreadable file is left as it is and nothing is saved, so a hand edit with a
                // typo is not replaced by defaults.
                MCA.LOGGER.warn("Could not read " + path + ", using defaults", e);
                return new Config();
            }
        }
        // Reached when the file is missing or parsed to null: defaults are written so the file
        // exists on the next start.
        Config config = new Config();
        config.save();
        return config;
    }

    public void save() {
        Path path = getPath();
        try {
            // Creates the config folder if needed; nothing happens when it already exists.
            Files.createDirectories(path.getParent());
            // Replaces the whole file with every public field of this object, pretty printed. A
            // failure is only logged, and the values in memory stay in effect.
            Files.writeString(path, GSON.toJson(this));
        } catch (IOException e) {
            MCA.LOGGER.warn("Could not write " + path, e);
        }
    }
}
