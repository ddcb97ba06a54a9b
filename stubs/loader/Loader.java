/*
 * Stand-in mod loader (not part of the mod): a Java agent that applies the mod's mixin config with
 * the Mixin library and MixinExtras to the stand-in and mod classes as they load, then starts the
 * mod as a loader does.
 */
package loader;

import com.calnovel.mca.MCA;
import com.calnovel.mca.MCAClient;
import com.calnovel.mca.PlatformHelper;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import com.mojang.brigadier.CommandDispatcher;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Loader {
    public static final String CONFIG = "mca.mixins.json";
    /** Ids of the other mods installed in this run: the system property {@code loader.mods}, comma separated. */
    public static final Set<String> INSTALLED_MODS = ConcurrentHashMap.newKeySet();

    /** The mods' server data reload listeners, by id, run on each reload of the server's resources. */
    public static final Map<Identifier, ResourceManagerReloadListener> RELOAD_LISTENERS = new LinkedHashMap<>();
    /** The mods' command registrations, run on each new command dispatcher of a starting server. */
    public static final List<Consumer<CommandDispatcher<CommandSourceStack>>> COMMANDS = new ArrayList<>();

    /** The mods' settings screens by mod id, each made over the screen it returns to. */
    public static final Map<String, java.util.function.UnaryOperator<net.minecraft.client.gui.screens.Screen>> CONFIG_SCREENS = new ConcurrentHashMap<>();

    /** The installed stand-in mods' death handlers by mod id: one answering true cancels the death. */
    public static final Map<String, java.util.function.BiPredicate<net.minecraft.world.entity.LivingEntity, net.minecraft.world.damagesource.DamageSource>> DEATH_HANDLERS = new ConcurrentHashMap<>();
    /** The other mods' stand-in start classes (each with a static init()), by mod id. */
    private static final Map<String, String> MOD_STARTS = Map.of(
            "sickened_mobs", "com.calnovel.sickenedmobs.SickenedMobs",
            "fire_extinguisher", "de.markusbordihn.fireextinguisher.FireExtinguisher",
            "pcoil", "com.calnovel.pcoil.PowerCoils");

    static volatile IMixinTransformer transformer;

    private Loader() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        System.setProperty("mixin.service", LoaderMixinService.class.getName());
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        Mixins.addConfiguration(CONFIG);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new MixinClassTransformer());
        LoggerFactory.getLogger("loader").info("mixin config {} applied", CONFIG);

        for (String mod : System.getProperty("loader.mods", "").split(",")) {
            if (!mod.isBlank()) {
                INSTALLED_MODS.add(mod.trim());
            }
        }
        Bootstrap.bootStrap();
        INSTALLED_MODS.forEach(Loader::startMod);
        MCA.platformHelper = new Platform();
        MCA.init();
        // A singleplayer game runs the client in the same process: the client start follows.
        MCAClient.init();
    }

    /** Starts the stand-in of an installed mod that has content of its own (items, blocks, handlers). */
    public static void startMod(String id) {
        String start = MOD_STARTS.get(id);
        if (start != null) {
            try {
                Class.forName(start).getMethod("init").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start mod " + id, e);
            }
        }
    }

    /**
     * Runs the installed mods' death handlers; true when one of them cancels the death. The
     * parameters are plain objects: the JVM reads this class's method signatures before the
     * transformer runs, and game classes named there would load without their mixins.
     */
    public static boolean deathCancelled(Object victim, Object source) {
        return DEATH_HANDLERS.entrySet().stream().anyMatch(e -> INSTALLED_MODS.contains(e.getKey())
                && e.getValue().test((net.minecraft.world.entity.LivingEntity) victim, (net.minecraft.world.damagesource.DamageSource) source));
    }

    public static void registerCommands(Consumer<CommandDispatcher<CommandSourceStack>> registration) {
        COMMANDS.add(registration);
    }

    /** A mod's settings screen, opened from the mod list over the screen it returns to. */
    public static void registerConfigScreen(String modId, java.util.function.UnaryOperator<net.minecraft.client.gui.screens.Screen> factory) {
        CONFIG_SCREENS.put(modId, factory);
    }

    public static void registerReloadListener(Identifier id, ResourceManagerReloadListener listener) {
        RELOAD_LISTENERS.put(id, listener);
    }

    /** Answers the mod's presence checks from the list of installed mods. */
    static final class Platform extends PlatformHelper {
        @Override
        protected boolean isModLoadedUncached(String namespace) {
            return INSTALLED_MODS.contains(namespace);
        }
    }

    /** Passes every class of the game, the mod and the other mods' stand-ins through the transformer. */
    static final class MixinClassTransformer implements ClassFileTransformer {
        private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "loader/", "org/spongepowered/",
                "com/llamalad7/", "org/objectweb/", "com/google/", "org/slf4j/", "org/junit/", "org/opentest4j/",
                "org/apiguardian/", "org/apache/", "org/joml/", "it/unimi/", "org/jspecify/", "org/jetbrains/", "org/intellij/"};

        @Override
        public byte[] transform(Module module, ClassLoader classLoader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (className == null || redefined != null || transformer == null || Arrays.stream(SKIP).anyMatch(className::startsWith)) {
                return null;
            }
            try {
                String name = className.replace('/', '.');
                byte[] out = transformer.transformClassBytes(name, name, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                System.err.println("[loader] failed to transform " + className);
                t.printStackTrace();
                throw t;
            }
        }
    }
}
