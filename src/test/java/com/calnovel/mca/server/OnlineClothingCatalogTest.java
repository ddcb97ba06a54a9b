/*
 * Tests the online clothing catalog against a local library server. Once the check state is
 * cleared, level ticks fetch clothing uploads into the custom clothing entries. Profession names
 * are qualified, chances follow the preferred-author weight, and uploads with an unknown
 * profession, an exclude flag, an invalid tag, a ban or a non-clothing tag are left out. New
 * villagers then wear the fetched items by chance and gender, and a failed check leaves the
 * catalog intact. The shared config fields and automatic entries are put back in finally.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.ClientKit.meta;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.ClientKit;
import com.calnovel.mca.Config;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerFactory;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.resources.data.skin.Clothing;
import com.calnovel.mca.server.world.data.CustomClothingManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class OnlineClothingCatalogTest {
    private static Map<String, Clothing> entries() {
        return CustomClothingManager.getClothing().getEntries();
    }

    /** Stands for the 10 minutes between checks having passed. */
    private static void waitedTenMinutes() throws ReflectiveOperationException {
        // Empties the private static STATES map through reflection; get(null) works because the
        // field is static.
        Field states = OnlineClothingCatalog.class.getDeclaredField("STATES");
        states.setAccessible(true);
        ((Map<?, ?>) states.get(null)).clear();
    }

    @Test
    void levelTickDownloadsTheAutomaticClothing() throws Exception {
        Config config = Config.getInstance();
        String author = config.preferredOnlineClothingAuthor;
        float weight = config.preferredOnlineClothingWeight;
        try (ClientKit.Library library = new ClientKit.Library()) {
            var lib = library.server;
            lib.user("Pref", "p");
            lib.user("Other", "o");
            // The uploader Pref is the preferred author; with weight 250 set below, this coat's
            // chance comes out as 100, while the farm dress from the other author gets 1.
            int miner = lib.upload("p", "mca", "Miner coat", Set.of("clothing"), meta("profession", "Miner", "gender", "2"), null);
            int farmer = lib.upload("o", "mca", "Farm dress", Set.of("clothing"), meta("profession", "minecraft.farmer"), null);
            int unknown = lib.upload("o", "mca", "?", Set.of("clothing"), meta("profession", "astronaut"), null);
            int excluded = lib.upload("o", "mca", "x", Set.of("clothing"), meta("profession", "miner", "exclude", "true"), null);
            int invalid = lib.upload("o", "mca", "x", Set.of("clothing", "invalid"), meta("profession", "miner"), null);
            int banned = lib.upload("o", "mca", "x", Set.of("clothing"), meta("profession", "miner"), null);
            int hair = lib.upload("o", "mca", "x", Set.of("hair"), meta("profession", "miner"), null);
            // banned is flagged after its upload and is left out like the others.
            lib.flag(banned, true, false);
            // More than one page of 100.
            for (int i = 0; i < 100; i++) lib.upload("o", "mca", "Filler " + i, Set.of("clothing"), meta("profession", "farmer"), null);
            // The preferred author is given in lower case while the uploader is Pref; the coat's
            // chance of 100 shows the match ignores case.
            config.preferredOnlineClothingAuthor = "pref";
            config.preferredOnlineClothingWeight = 250;
            // Taken before the check starts, so the coat's available-after time can be compared
            // with at least this time plus the wait.
            long fetched = System.currentTimeMillis();
            waitedTenMinutes();
            ClientKit.until(() -> entries().containsKey("immersive_library:" + miner));

            Clothing coat = entries().get("immersive_library:" + miner);
            // The meta value Miner comes out as mca:miner, and minecraft.farmer as
            // minecraft:farmer.
            assertEquals("mca:miner", coat.getProfession());
            assertEquals(100f, coat.getChance());
            assertTrue(coat.isOnlineAutomatic());
            // New to the catalog, it is marked available once the wait has passed.
            assertTrue(coat.getOnlineAvailableAfter() >= fetched + OnlineClothingCatalog.WAIT_MILLIS);
            assertEquals("Miner coat", coat.getName());
            assertEquals(1f, entries().get("immersive_library:" + farmer).getChance());
            assertEquals("minecraft:farmer", entries().get("immersive_library:" + farmer).getProfession());
            for (int skipped : new int[]{unknown, excluded, invalid, banned, hair}) assertFalse(entries().containsKey("immersive_library:" + skipped));
            assertEquals(102, entries().values().stream().filter(Clothing::isOnlineAutomatic).count());

            // New people wear it by its chance (the coat, weighing 100, only on women).
            for (Gender gender : List.of(Gender.FEMALE, Gender.MALE)) {
                // Builds 20 new villagers for each gender; only the female batch wears the coat,
                // and both batches wear some other online item.
                List<String> worn = IntStream.range(0, 20).mapToObj(i -> VillagerFactory.newVillager(TestServer.level()).withGender(gender).build().getClothes()).toList();
                assertEquals(gender == Gender.FEMALE, worn.contains(coat.getId()), worn.toString());
                assertTrue(worn.stream().anyMatch(id -> id.startsWith("immersive_library:") && !id.equals(coat.getId())));
            }

            // A failed check (the library gone) keeps the catalog.
            library.server.close();
            waitedTenMinutes();
            // Ticks, a 300 ms pause and one more tick give the check room to run and fail before
            // the entry is looked for.
            TestServer.tick(20);
            Thread.sleep(300);
            TestServer.tick(1);
            assertTrue(entries().containsKey("immersive_library:" + miner));
        } finally {
            // Removes all automatic entries so later tests start without any.
            CustomClothingManager.getClothing().replaceAutomaticClothing(Map.of());
            config.preferredOnlineClothingAuthor = author;
            config.preferredOnlineClothingWeight = weight;
        }
    }

    @Test
    void professionsAreQualified() {
        // Input is trimmed and case is ignored, a dot becomes a colon, and a bare name gets mca
        // unless it is a vanilla profession such as farmer, which gets minecraft.
        assertEquals("mca:guard", OnlineClothingCatalog.normalizeProfession(" Guard "));
        assertEquals("mca:guard", OnlineClothingCatalog.normalizeProfession("mca.guard"));
        assertEquals("minecraft:farmer", OnlineClothingCatalog.normalizeProfession("farmer"));
        assertEquals("", OnlineClothingCatalog.normalizeProfession("  "));
    }
}
