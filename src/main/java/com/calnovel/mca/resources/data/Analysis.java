package com.calnovel.mca.resources.data;

import java.util.LinkedHashMap;
import java.util.Map;

/** The parts of a judgement, such as how a gift was received: each part's name and its points. */
public final class Analysis {
    private final Map<String, Integer> parts = new LinkedHashMap<>();

    public void add(String part, int points) {
        // A repeated part sums its points: add("x", 3) then add("x", -1) leaves 2.
        parts.merge(part, points, Integer::sum);
    }

    public Map<String, Integer> getParts() {
        // The live map, in the order parts were first added.
        return parts;
    }

    public int getTotal() {
        // Zero when there are no parts.
        return parts.values().stream().mapToInt(Integer::intValue).sum();
    }
}
