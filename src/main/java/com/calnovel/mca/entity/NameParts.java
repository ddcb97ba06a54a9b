/*
 * Holds a stripped first and last name and splits a full name into them.
 */
package com.calnovel.mca.entity;

public record NameParts(String first, String last) {
    public NameParts {
        first = first == null ? "" : first.strip();
        last = last == null ? "" : last.strip();
    }

    /**
     * True only for non-empty, all-whitespace text such as a single space, which marks a disabled
     * surname.
     */
    public static boolean disablesSurname(String text) {
        return text != null && !text.isEmpty() && text.isBlank();
    }

    public String full() {
        return (first + " " + last).strip();
    }

    public static NameParts resolve(String full, String first, String last) {
        String name = full == null ? "" : full.strip();
        NameParts explicit = new NameParts(first, last);
        // Explicit parts win only when they rebuild the full name; otherwise the name splits at
        // its first space, so "Ann Marie Lee" gives "Ann" and "Marie Lee".
        if (!explicit.first.isEmpty() && explicit.full().equals(name)) return explicit;
        int split = name.indexOf(' ');
        return split < 0 ? new NameParts(name, "") : new NameParts(name.substring(0, split), name.substring(split + 1));
    }
}
