/*
 * Holds a person's gene values, keyed by gene type, and a gender. Every gene starts at 0.5, and
 * setGene clamps values into 0..1. randomize draws fresh genes, combine blends two parents' genes
 * into this instance, and save and load store the genes in NBT under each gene's key plus
 * "gender".
 */
package com.calnovel.mca.entity.ai;

import com.calnovel.mca.entity.ai.relationship.Gender;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

/** A person's genes (each 0..1) and gender; children blend their parents' genes. */
public final class Genetics {
    public static final GeneType SIZE = new GeneType("size");
    public static final GeneType WIDTH = new GeneType("width");
    public static final GeneType BREAST = new GeneType("breast");
    public static final GeneType MELANIN = new GeneType("melanin");
    public static final GeneType HEMOGLOBIN = new GeneType("hemoglobin");
    public static final GeneType EUMELANIN = new GeneType("eumelanin");
    public static final GeneType PHEOMELANIN = new GeneType("pheomelanin");
    public static final GeneType SKIN = new GeneType("skin");
    public static final GeneType FACE = new GeneType("face");
    public static final GeneType EYE_BRIGHTNESS = new GeneType("eye_brightness");
    public static final GeneType VOICE = new GeneType("voice");
    public static final GeneType VOICE_TONE = new GeneType("voice_tone");
    public static final List<GeneType> GENES = List.of(SIZE, WIDTH, BREAST, MELANIN, HEMOGLOBIN, EUMELANIN, PHEOMELANIN, SKIN, FACE,
            EYE_BRIGHTNESS, VOICE, VOICE_TONE);

    /**
     * The LinkedHashMap keeps the order of GENES, so save writes the genes in the same order every
     * time.
     */
    private final Map<GeneType, Float> genes = new LinkedHashMap<>();
    private final RandomSource random;
    private Gender gender = Gender.UNASSIGNED;

    public Genetics(RandomSource random) {
        this.random = random;
        GENES.forEach(gene -> genes.put(gene, 0.5f));
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public float getGene(GeneType gene) {
        // A gene absent from the map reads as 0.5, the same neutral value the constructor fills
        // in.
        return genes.getOrDefault(gene, 0.5f);
    }

    public void setGene(GeneType gene, float value) {
        genes.put(gene, Math.clamp(value, 0.0f, 1.0f));
    }

    /** Random genes and, when none is set, a random binary gender. */
    public void randomize() {
        GENES.forEach(gene -> setGene(gene, random.nextFloat()));
        if (gender == Gender.UNASSIGNED) {
            gender = random.nextBoolean() ? Gender.MALE : Gender.FEMALE;
        }
    }

    /** Each gene lands somewhere between the two parents' values, with a small mutation. */
    public void combine(Genetics mother, Genetics father) {
        for (GeneType gene : GENES) {
            float a = mother.getGene(gene);
            float b = father.getGene(gene);
            // The mix is a point between the two parent values: with a = 0.2, b = 0.8 and a draw
            // of 0.5 it gives 0.5. The next line adds a mutation of up to ±0.05, and setGene
            // clamps the result to 0..1.
            float mix = a + (b - a) * random.nextFloat();
            setGene(gene, mix + (random.nextFloat() - 0.5f) * 0.1f);
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        genes.forEach((gene, value) -> tag.putFloat(gene.key(), value));
        tag.putInt("gender", gender.getId());
        return tag;
    }

    public void load(CompoundTag tag) {
        // Only keys present in the tag overwrite genes; any gene whose key is missing keeps its
        // current value.
        GENES.forEach(gene -> tag.getFloat(gene.key()).ifPresent(value -> genes.put(gene, value)));
        // A missing gender key keeps the current gender.
        gender = Gender.byId(tag.getIntOr("gender", gender.getId()));
    }

    public record GeneType(String key) {
    }
}
