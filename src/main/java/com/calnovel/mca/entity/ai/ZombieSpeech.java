/*
 * Replaces some words of a sentence with growl sounds. Every choice comes from one Random seeded
 * with the given seed, so the same sentence and seed always give the same result. Words are runs
 * of letters joined by straight or curly apostrophes. Text between words, such as spaces and
 * punctuation, is copied unchanged.
 */
package com.calnovel.mca.entity.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

/** Local, deterministic chatter distortion. */
public final class ZombieSpeech {
    private static final Pattern WORD = Pattern.compile("[\\p{L}]+(?:['’][\\p{L}]+)*");
    private static final String[] SOUNDS = {"grr", "urrgh", "hrngh", "aargh", "mmrr", "rragh"};

    public static String garble(String sentence, long seed) {
        List<MatchResult> matches = WORD.matcher(sentence).results().toList();
        if (matches.isEmpty()) return sentence;
        Random random = new Random(seed);
        // A one-word sentence is garbled only when nextInt(4) returns 0, one time in four.
        if (matches.size() == 1 && random.nextInt(4) != 0) return sentence;
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < matches.size(); i++) order.add(i);
        Collections.shuffle(order, random);
        // Replaces 1 + nextInt(max(1, n / 3)) words. Any sentence under 6 words loses exactly one;
        // 7 words gives n / 3 = 2, so one or two words.
        Set<Integer> toReplace = new HashSet<>(order.subList(0, 1 + random.nextInt(Math.max(1, matches.size() / 3))));
        StringBuilder result = new StringBuilder();
        int cursor = 0;
        for (int i = 0; i < matches.size(); i++) {
            MatchResult word = matches.get(i);
            // Copies the gap before each word, so punctuation and spacing survive exactly.
            result.append(sentence, cursor, word.start());
            result.append(toReplace.contains(i) ? SOUNDS[random.nextInt(SOUNDS.length)] : word.group());
            cursor = word.end();
        }
        return result.append(sentence, cursor, sentence.length()).toString();
    }
}
