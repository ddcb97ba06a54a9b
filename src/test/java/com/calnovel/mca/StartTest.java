package com.calnovel.mca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.resources.API;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void loaderStartsTheModAndTheServerMixinHandsItTheServer() {
        assertSame(TestServer.SERVER, MCA.getServer().orElseThrow());
        assertEquals("mca:api", MCA.locate("api").toString());
    }

    @Test
    void settingsAreWrittenWithDefaultsOnTheFirstStart() throws Exception {
        String saved = Files.readString(Config.getPath());
        assertTrue(saved.contains("\"immersiveLibraryUrl\": \"http://localhost:"), saved);
        assertTrue(saved.contains("\"enableCorpses\": true"), saved);
    }

    @Test
    void platformHelperAnswersFromTheLoadersInstalledMods() {
        assertTrue(MCA.platformHelper.isModLoaded("example_installed_mod"));
        assertFalse(MCA.platformHelper.isModLoaded("sickened_mobs"));
        assertFalse(MCA.platformHelper.isDevelopmentEnvironment());
    }

    @Test
    void apiDataIsReplacedOnEveryResourceReload() {
        API.Data before = API.instance;
        TestServer.SERVER.reloadResources();
        assertNotSame(before, API.instance);
    }
}
