/*
 * Checks that the mod's start has run on the single server TestServer boots, and that it runs
 * again on later events. Once started, the server has been handed to the mod, the settings file
 * holds defaults, content and the data listener are registered, and every mixin in the mixin
 * config is merged into its targets. The tests share one server and world, so anything they place
 * or spawn stays unless removed, which is why the nether test discards its person.
 * PlatformHelper's cache is tested on a private subclass, so the shared helper's cache is never
 * touched.
 */
package com.calnovel.mca;

import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.resources.API;
import com.calnovel.mca.server.world.data.VillageManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loader.Loader;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

class StartTest {
    @Test
    void loaderStartsTheModAndTheServerMixinHandsItTheServer() {
        // assertSame requires the exact server instance TestServer started, so a different server
        // object would fail even if it were equal.
        assertSame(TestServer.SERVER, MCA.getServer().orElseThrow());
        assertEquals("mca:api", MCA.locate("api").toString());
    }

    @Test
    void settingsAreWrittenWithDefaultsOnTheFirstStart() throws Exception {
        String saved = Files.readString(Config.getPath());
        // Only the start of the URL is matched, so any port after localhost passes.
        assertTrue(saved.contains("\"immersiveLibraryUrl\": \"http://localhost:"), saved);
        assertTrue(saved.contains("\"enableCorpses\": true"), saved);
    }

    @Test
    void platformHelperAsksTheLoaderOncePerId() {
        assertTrue(MCA.platformHelper.isModLoaded("example_installed_mod"));
        assertFalse(MCA.platformHelper.isModLoaded("sickened_mobs"));
        assertFalse(MCA.platformHelper.isDevelopmentEnvironment());
        // A one-element array lets the anonymous subclass below count calls, since a plain local
        // int could not be changed from inside it.
        int[] asked = new int[1];
        PlatformHelper counting = new PlatformHelper() {
            @Override
            protected boolean isModLoadedUncached(String namespace) {
                asked[0]++;
                return true;
            }
        };
        // The uncached lookup returns true, so && evaluates both calls; a count of 1 then proves
        // the second answer for the same id came from the cache.
        assertTrue(counting.isModLoaded("start_test_mod") && counting.isModLoaded("start_test_mod"));
        assertEquals(1, asked[0]);
    }

    @Test
    void startRegistersContentAndDataListener() {
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(MCA.locate("person")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(MCA.locate("baby_boy")));
        assertTrue(BuiltInRegistries.POINT_OF_INTEREST_TYPE.containsKey(MCA.locate("miner")));
        assertTrue(Loader.RELOAD_LISTENERS.containsKey(MCA.locate("api")));
    }

    @Test
    void everyMixinApplies() throws Exception {
        // The mixin config is read from the classpath, and its package name is joined to each
        // listed entry to get the full class name.
        JsonObject config = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/mca.mixins.json"))).getAsJsonObject();
        // Both the common list and the client list are checked, because this JVM also runs a
        // client.
        for (String list : List.of("mixins", "client")) {
            for (JsonElement entry : config.getAsJsonArray(list)) {
                String mixin = config.get("package").getAsString() + "." + entry.getAsString();
                ClassNode node = new ClassNode();
                // SKIP_CODE is enough because only the class's annotations and access flags are
                // read, not its method bodies.
                new ClassReader(getClass().getResourceAsStream("/" + mixin.replace('.', '/') + ".class")).accept(node, ClassReader.SKIP_CODE);
                // @Mixin is kept in the class file but is not visible at runtime, so it is read
                // from invisibleAnnotations; a listed class without it fails on orElseThrow.
                AnnotationNode annotation = node.invisibleAnnotations.stream().filter(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")).findFirst().orElseThrow();
                List<String> targets = new ArrayList<>();
                // ASM stores annotation values as alternating name and value entries, so i steps
                // by 2 and i + 1 holds the value for the name at i.
                for (int i = 0; i < annotation.values.size(); i += 2) {
                    if (!List.of("value", "targets").contains(annotation.values.get(i))) continue;
                    for (Object target : (List<?>) annotation.values.get(i + 1)) {
                        // Entries under value are ASM Types, and entries under targets are
                        // internal names with slashes, so "a/b/C" becomes "a.b.C".
                        targets.add(target instanceof Type type ? type.getClassName() : ((String) target).replace('/', '.'));
                    }
                }
                boolean pseudo = node.invisibleAnnotations.stream().anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Pseudo;"));
                for (String target : targets) {
                    // A @Pseudo mixin may target a class that is absent; it is skipped only when
                    // that class file is not on the classpath.
                    if (pseudo && getClass().getResource("/" + target.replace('.', '/') + ".class") == null) continue;
                    // Passing false loads the target without running its static initializer.
                    Class<?> type = Class.forName(target, false, getClass().getClassLoader());
                    // An interface mixin counts as applied when the target implements it; a class
                    // mixin counts as applied when some declared method of the target carries
                    // @MixinMerged naming this mixin.
                    boolean applied = (node.access & Opcodes.ACC_INTERFACE) != 0 ? Class.forName(mixin).isAssignableFrom(type)
                            : Arrays.stream(type.getDeclaredMethods()).map(m -> m.getAnnotation(MixinMerged.class)).anyMatch(m -> m != null && m.mixin().equals(mixin));
                    assertTrue(applied, mixin + " on " + target);
                }
            }
        }
    }

    @Test
    void everyLevelRunsTheLevelJobs() {
        ServerLevel nether = TestServer.SERVER.getLevel(Level.NETHER);
        BlockPos bell = new BlockPos(1900, 64, 190);
        nether.setBlockAndUpdate(bell, Blocks.BELL.defaultBlockState());
        VillagerEntityMCA watcher = EntitiesMCA.PERSON.spawn(nether, bell.above(), EntitySpawnReason.NATURAL);
        // 100 server ticks give the level jobs time to find the bell and person in the nether,
        // which shows the jobs are not limited to the overworld.
        TestServer.tick(100);
        assertTrue(VillageManager.get(nether).findNearestVillage(bell, 0).isPresent());
        // The person is removed so it does not stay in the shared world for other tests.
        watcher.discard();
    }

    @Test
    void apiDataIsReplacedOnEveryResourceReload() {
        API.Data before = API.instance;
        TestServer.SERVER.reloadResources();
        // assertNotSame requires a new Data object after the reload, not the old one filled again.
        assertNotSame(before, API.instance);
        assertFalse(API.instance.getNames("female").isEmpty());
        assertTrue(API.instance.getBuildingTypes().stream().anyMatch(type -> type.name().equals("house")));
    }
}
