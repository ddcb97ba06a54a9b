/*
 * Classifies identifiers as raider professions or raider-related entity types, comparing only the
 * part after the first colon.
 */
package com.calnovel.mca.server;

public final class RevivalRaiderFilter {
    private RevivalRaiderFilter() {
    }

    public static boolean profession(String id) {
        // With no colon, indexOf gives -1 and the whole string is compared, so both
        // "minecraft:witch" and "witch" match.
        String path = id.substring(id.indexOf(':') + 1);
        return path.equals("pillager") || path.equals("vindicator")
                || path.equals("evoker") || path.equals("witch");
    }

    public static boolean entity(String id) {
        String path = id.substring(id.indexOf(':') + 1);
        return profession(id) || path.equals("ravager") || path.equals("raider_golem")
                || path.equals("male_pillager") || path.equals("female_pillager")
                || path.equals("male_vindicator") || path.equals("female_vindicator")
                || path.equals("male_evoker") || path.equals("female_evoker")
                || path.equals("male_witch") || path.equals("female_witch");
    }
}
