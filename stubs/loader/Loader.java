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
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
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
            "pcoil", "com.calnovel.pcoil.PowerCoils",
            "disccord", "com.mrbysco.disccord.DiscCord");
    /** The other mods' stand-in packages, each with its mod's id. */
    private static final Map<String, String> MOD_PACKAGES = Map.of(
            "com.calnovel.sickenedmobs.", "sickened_mobs", "de.markusbordihn.fireextinguisher.", "fire_extinguisher",
            "com.calnovel.pcoil.", "pcoil", "dev.charles.multigolem.", "multigolem", "punchymoves.", "punchy_moves",
            "com.mrbysco.disccord.", "disccord", "com.github.razorplay01.cpa.", "cpa", "com.zigythebird.", "cpa",
            "ttv.migami.jeg.", "jeg", "dev.dyslexic.cinematic.", "cinematic");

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
     * The mod's lookups of a class by name (its Class.forName calls, sent here as its classes load):
     * a class of another mod that is not installed is not found, as in a game without that mod.
     * The stand-ins stay on the class path, since a class once loaded cannot be unloaded and the
     * tests install and remove mods while running.
     */
    public static Class<?> forName(String name) throws ClassNotFoundException {
        // Unlike Class.forName(String), which resolves through the loader of the class that calls
        // it, this always uses the loader of Loader, whichever mod class made the call.
        return forName(name, true, Loader.class.getClassLoader());
    }

    public static Class<?> forName(String name, boolean initialize, ClassLoader classLoader) throws ClassNotFoundException {
        // Unlike Class.forName, this fails even for a class that is present or already loaded. The
        // check runs on every call, so removing a mod id hides its classes from the next lookup.
        if (MOD_PACKAGES.entrySet().stream().anyMatch(e -> name.startsWith(e.getKey()) && !INSTALLED_MODS.contains(e.getValue()))) {
            throw new ClassNotFoundException(name);
        }
        return Class.forName(name, initialize, classLoader);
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

    /**
     * Passes every class of the game, the mod and the other mods' stand-ins through the transformer;
     * the mod's own classes (those loaded from where this loader is) look classes up through forName.
     */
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
                if (className.startsWith("com/calnovel/mca/") && domain != null && domain.getCodeSource() != null
                        && domain.getCodeSource().equals(Loader.class.getProtectionDomain().getCodeSource())) {
                    out = lookups(out);
                }
                return out == bytes ? null : out;
            } catch (Throwable t) {
                System.err.println("[loader] failed to transform " + className);
                t.printStackTrace();
                // The JVM treats an exception from a transformer as no change, so the class still
                // loads without its mixins and only the printed trace shows it.
                throw t;
            }
        }

        private static byte[] lookups(byte[] bytes) {
            ClassReader reader = new ClassReader(bytes);
            ClassWriter writer = new ClassWriter(reader, 0);
            reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, descriptor, signature, exceptions)) {
                        @Override
                        public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
                            boolean lookup = owner.equals("java/lang/Class") && name.equals("forName");
                            // The opcode and descriptor are kept. Loader must therefore declare a
                            // static forName with the descriptor of each Class.forName overload
                            // the mod calls.
                            super.visitMethodInsn(opcode, lookup ? "loader/Loader" : owner, name, descriptor, isInterface);
                        }
                    };
                }
            }, 0);
            return writer.toByteArray();
        }
    }
}
