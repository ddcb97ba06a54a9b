/*
 * Poses villager models from an external player-animation library through reflection, so the mod
 * runs without that library present. On the first eligible frame it resolves every needed class,
 * method and field once. After that, each frame picks a mode name from the render state, reads
 * that mode's enabled flag and speed from the library's config, and drives a per-villager
 * controller. The controller's bone transforms are then copied onto the model's parts. If any
 * reflective failure happens, the bridge turns off for the rest of the session and the model keeps
 * its normal poses.
 */
package com.calnovel.mca.client.model;

import com.calnovel.mca.Config;
import com.calnovel.mca.MCA;
import com.calnovel.mca.client.render.VillagerRenderState;
import com.calnovel.mca.client.render.VillagerVisuals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

import org.joml.Vector3f;

/// Drives villager poses from CPA/playeranimcore animations through reflection, without a hard dependency.
public final class CpaVillagerAnimations {
    /**
     * Resolved library handles. It stays null if the library is absent or resolution failed.
     */
    private static Api api;
    /**
     * Set after the first setup attempt, so the Api is built only once.
     */
    private static boolean checked;
    /**
     * Set after any runtime failure. It turns the bridge off for good.
     */
    private static boolean failed;
    /**
     * Access-ordered map that keeps controllers for the 128 most recently drawn villagers and
     * evicts the least recently used one when a 129th is added.
     */
    private static final Map<UUID, Runner> RUNNERS = new LinkedHashMap<>(128, 0.75f, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<UUID, Runner> entry) { return size() > 128; }
    };

    private CpaVillagerAnimations() {}

    /**
     * Skips babies, special poses, item use and swinging, so those keep their normal animation.
     */
    public static void apply(VillagerEntityBaseModelMCA model, VillagerRenderState state) {
        if (!Config.getInstance().usePlayerAnimationsForVillagers || state.mcaAnimationId == null || state.isBaby
                || VillagerVisuals.require(state).baby() || state.isVillageDancing || state.isKidnapped
                || state.isCastingSpell || state.panicAnimationProgress > 0 || state.isUsingItem
                || state.mcaSwinging) return;
        if (!checked) {
            checked = true;
            try { api = new Api(); }
            catch (ReflectiveOperationException | LinkageError e) {
                api = null; MCA.LOGGER.warn("CPA villager bridge initialization failed: {}", e.toString());
            }
        }
        if (api == null || failed) return;
        try {
            String mode = mode(state);
            Settings settings = api.settings(mode);
            if (!settings.enabled()) return;
            Object definition = api.animation(mode);
            if (definition == null) return;
            Runner runner = RUNNERS.get(state.mcaAnimationId);
            // A new runner is made on the first frame a villager is seen, or again after eviction.
            if (runner == null) RUNNERS.put(state.mcaAnimationId, runner = new Runner(api));
            // Speed is written into the existing modifier each frame, so config changes take
            // effect without rebuilding the controller.
            api.speedField.setFloat(runner.speed, settings.speed());
            // The first argument is the fractional tick, for example 37.25 gives 0.25.
            Object data = api.data.newInstance(state.ageInTicks - (int) state.ageInTicks, state.walkAnimationSpeed, false);
            // The animation restarts only when the mode's definition object changes, so the same
            // mode on consecutive frames keeps playing.
            if (runner.definition != definition) { api.trigger.invoke(runner.controller, definition); runner.definition = definition; }
            int tick = (int) state.ageInTicks;
            // The controller advances once per whole tick. lastTick starts at Integer.MIN_VALUE,
            // so the first frame always ticks, while setup below runs every frame for smooth
            // interpolation.
            if (runner.lastTick != tick) { api.tick.invoke(runner.controller, data); runner.lastTick = tick; }
            api.setup.invoke(runner.controller, data);
            runner.part(api, model.head, "head");
            runner.part(api, model.body, "torso");
            runner.part(api, model.leftLeg, "left_leg");
            runner.part(api, model.rightLeg, "right_leg");
            // Arms are posed only when neither arm is holding anything, so item poses keep their
            // normal arms.
            if (state.leftArmPose == HumanoidModel.ArmPose.EMPTY && state.rightArmPose == HumanoidModel.ArmPose.EMPTY) {
                runner.part(api, model.leftArm, "left_arm");
                runner.part(api, model.rightArm, "right_arm");
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Any exception turns the bridge off and drops all controllers.
            failed = true; RUNNERS.clear();
            MCA.LOGGER.warn("CPA villager animation bridge unavailable; keeping MCA poses ({})", e.getClass().getSimpleName());
        }
    }

    /**
     * Picks the animation mode name by priority: sleeping, riding, climbing, swimming, in water,
     * falling, then moving versus idle. A walk speed above 0.05 counts as moving.
     */
    static String mode(VillagerRenderState state) {
        if (state.mcaSleeping) return "SLEEP_ANIMATION";
        if (state.isPassenger) return "MINECART_IDLE_ANIMATION";
        if (state.mcaClimbing) return state.walkAnimationSpeed > .05f ? "CLIMB_ANIMATION" : "CLIMB_IDLE_ANIMATION";
        if (state.isVisuallySwimming) return "IN_WATER_SWIM_ANIMATION";
        if (state.mcaInWater) return state.walkAnimationSpeed > .05f ? "IN_WATER_FORWARD_ANIMATION" : "IN_WATER_IDLE_ANIMATION";
        if (state.mcaFalling) return "FALL_ANIMATION";
        if (state.walkAnimationSpeed > .05f) return state.isCrouching ? "WALK_SNEAK_ANIMATION"
                : state.mcaRunning ? "RUN_ANIMATION" : "WALK_ANIMATION";
        return state.isCrouching ? "IDLE_SNEAK_ANIMATION" : "IDLE_STANDING_ANIMATION";
    }

    private record Settings(boolean enabled, float speed) { }

    /**
     * Per-villager playback state: one controller with its speed modifier, the last triggered
     * definition, the last ticked whole tick, and one bone object per part name.
     */
    private static final class Runner {
        final Object controller, speed;
        Object definition;
        int lastTick = Integer.MIN_VALUE;
        final Map<String, Object> bones = new HashMap<>();

        Runner(Api api) throws ReflectiveOperationException {
            Object handler = Proxy.newProxyInstance(api.handler.getClassLoader(), new Class<?>[]{api.handler},
                    (proxy, method, args) -> method.getName().equals("handle") ? api.keepPlaying
                            : method.getName().equals("toString") ? "MCA CPA animation handler"
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : proxy == args[0]);
            // Wraps the engine factory, which can throw checked reflective exceptions, as an
            // unchecked exception so it fits Function.
            Function<Object, Object> runtime = controller -> {
                try { return api.engine.invoke(null, controller); }
                catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
            };
            controller = api.controller.newInstance(handler, runtime);
            speed = api.speed.newInstance(1f);
            // The speed modifier is added once and then updated in place each frame.
            api.addModifier.invoke(controller, speed);
        }

        void part(Api api, ModelPart part, String name) throws ReflectiveOperationException {
            Object bone = bones.get(name);
            // Bone objects are created once per name and reused.
            if (bone == null) bones.put(name, bone = api.bone.newInstance(name));
            // Copies the vanilla part into the bone, lets the controller transform it, and writes
            // it back only if position, rotation and scale are all finite, so a bad frame leaves
            // the vanilla pose in place.
            api.copyPart.invoke(null, part, bone);
            api.transform.invoke(controller, bone);
            Vector3f pos = (Vector3f) api.position.get(bone), rot = (Vector3f) api.rotation.get(bone),
                    scale = (Vector3f) api.scale.get(bone);
            if (pos.isFinite() && rot.isFinite() && scale.isFinite())
                api.applyPart.invoke(null, part, bone, part.getInitialPose());
        }
    }

    private static final class Api {
        final Class<?> handler; Class<?> ids; final Object keepPlaying;
        final Constructor<?> controller, data, bone, speed; final Method getAnimation, id, engine, trigger, tick,
                setup, transform, addModifier, copyPart, applyPart;
        final Field position, rotation, scale, speedField; final Map<String, Field[]> configPaths = new HashMap<>();
        Field configField; Method mainConfig, generalConfig;

        /**
         * Resolves every handle up front, so a missing class or member fails once during setup
         * rather than during rendering.
         */
        Api() throws ReflectiveOperationException {
            String core = "com.zigythebird.playeranimcore.";
            Class<?> control = Class.forName(core + "animation.AnimationController");
            Class<?> animation = Class.forName(core + "animation.Animation");
            Class<?> dataType = Class.forName(core + "animation.AnimationData");
            Class<?> boneType = Class.forName(core + "bones.PlayerAnimBone");
            handler = Class.forName(core + "animation.AnimationController$AnimationStateHandler");
            controller = Class.forName(core + "animation.HumanoidAnimationController")
                    .getConstructor(handler, Function.class);
            data = dataType.getConstructor(float.class, float.class, boolean.class);
            bone = boneType.getConstructor(String.class);
            engine = Class.forName(core + "molang.MolangLoader").getMethod("createNewEngine", control);
            keepPlaying = Class.forName(core + "enums.PlayState").getField("CONTINUE").get(null);
            // Looks up the animation id type in its newer package first and falls back to the
            // older one.
            try { ids = Class.forName("com.github.razorplay01.cpa.util.enums.AnimationsId"); }
            catch (ClassNotFoundException older) { ids = Class.forName("com.github.razorplay01.cpa.platform.common.util.enums.AnimationsId"); }
            id = ids.getMethod("getAnimationId");
            getAnimation = Class.forName("com.github.razorplay01.cpa.ModTemplate").getMethod("getAnimation", String.class);
            trigger = control.getMethod("triggerAnimation", animation);
            tick = control.getMethod("tick", dataType);
            setup = control.getMethod("setupAnim", dataType);
            transform = control.getMethod("get3DTransform", boneType);
            Class<?> speedType = Class.forName(core + "animation.layered.modifier.SpeedModifier");
            speed = speedType.getConstructor(float.class); speedField = speedType.getField("speed");
            addModifier = control.getMethod("addModifierLast",
                    Class.forName(core + "animation.layered.modifier.AbstractModifier"));
            // Config support is optional. Without these members, configField stays null and
            // settings falls back to enabled at speed 1.
            try {
                configField = Class.forName("com.github.razorplay01.cpa.ModTemplate").getField("CONFIG");
                mainConfig = configField.getType().getMethod("getMainAnimations");
                generalConfig = configField.getType().getMethod("getGeneral");
                // Only these five modes have per-mode config, reached by a two-field path. For
                // example, WALK_ANIMATION reads moveAnimations, then walkingAnimationConfig.
                Map<String, String> paths = Map.of(
                        "WALK_ANIMATION", "moveAnimations.walkingAnimationConfig",
                        "RUN_ANIMATION", "moveAnimations.runningAnimationConfig",
                        "WALK_SNEAK_ANIMATION", "moveAnimations.walkingSneakAnimationConfig",
                        "IDLE_STANDING_ANIMATION", "idleAnimations.idleStandingAnimationConfig",
                        "IDLE_SNEAK_ANIMATION", "idleAnimations.idleSneakAnimationConfig");
                for (var entry : paths.entrySet()) {
                    String[] names = entry.getValue().split("\\.");
                    Field first = mainConfig.getReturnType().getField(names[0]);
                    configPaths.put(entry.getKey(), new Field[]{first, first.getType().getField(names[1])});
                }
            } catch (NoSuchFieldException | NoSuchMethodException unsupportedConfig) {
                configField = null; configPaths.clear();
            }
            Class<?> renderUtil = Class.forName("com.zigythebird.playeranim.util.RenderUtil");
            copyPart = renderUtil.getMethod("copyVanillaPart", ModelPart.class, boneType);
            applyPart = renderUtil.getMethod("translatePartToBone", ModelPart.class, boneType, PartPose.class);
            position = boneType.getField("position"); rotation = boneType.getField("rotation"); scale = boneType.getField("scale");
        }

        /**
         * Speed is the general multiplier times the mode's own multiplier. For example, 2 and 1.5
         * give 3, a product of 20 is clamped to 10, and a non-finite product becomes 1. A disabled
         * mode returns enabled false.
         */
        Settings settings(String mode) throws ReflectiveOperationException {
            if (configField == null || configField.get(null) == null) return new Settings(true, 1);
            Object config = configField.get(null);
            Object general = generalConfig.invoke(config);
            float speed = ((Number) general.getClass().getMethod("getAnimationSpeedMultiplier").invoke(general)).floatValue();
            Field[] path = configPaths.get(mode);
            if (path != null) {
                Object setting = path[1].get(path[0].get(mainConfig.invoke(config)));
                if (!(Boolean) setting.getClass().getMethod("isEnabled").invoke(setting)) return new Settings(false, 1);
                speed *= ((Number) setting.getClass().getMethod("getSpeedMultiplier").invoke(setting)).floatValue();
            }
            return new Settings(true, Float.isFinite(speed) ? Math.clamp(speed, .01f, 10f) : 1);
        }

        Object animation(String mode) throws ReflectiveOperationException {
            // Looks up the mode name as a static field on the id type. A missing field gives null,
            // so apply skips that mode.
            try { return getAnimation.invoke(null, id.invoke(ids.getField(mode).get(null))); }
            catch (NoSuchFieldException ignored) { return null; }
        }
    }
}
