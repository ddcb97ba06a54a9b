/*
 * Connects villager rendering to an optional external animation mod through reflection: it looks
 * up emote clips by name and samples their bone poses and face channels. ensureInit resolves every
 * reflective handle once, and each public entry point calls it before using them.
 * triggerGreetingEmote records a timed one-shot emote per entity id in ACTIVE_EMOTES, while a
 * positive dance style picks one looping emote per id into DANCE_CHOICES. At render time
 * applyVillagerEmote adds the sampled bone offsets to the model parts, and getFacePose turns face
 * channels, or a fallback blink and drift, into a FacePose that can be encoded as a string key and
 * parsed back. Expired emotes and stale dance choices are removed lazily during these render
 * calls.
 */
package com.calnovel.mca.compat;

import com.calnovel.mca.MCA;
import com.calnovel.mca.client.model.VillagerEntityBaseModelMCA;
import com.calnovel.mca.client.render.VillagerRenderState;
import com.calnovel.mca.client.render.VillagerStateHolder;
import com.calnovel.mca.client.render.VillagerVisuals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public final class PunchyMovesCompat {
    private static final String MOD_ID = "punchy_moves";

    /**
     * Set before the lookup is attempted, so a failed lookup is never retried; available then
     * holds the cached outcome for every later call.
     */
    private static boolean initialized;
    private static boolean available;

    /**
     * A static field that is read with get(null) to obtain the animation library instance that
     * every other reflective call is invoked on.
     */
    private static Field animationsField;
    private static Method libEmotesMethod;
    private static Method libClipMethod;
    private static Method catalogEntriesMethod;

    private static Method emoteIdMethod;
    private static Method emoteDisplayNameMethod;
    private static Method emoteAnimationMethod;
    private static Method emoteFaceMethod;

    private static Method clipLengthMethod;
    private static Method clipLoopMethod;
    private static Method clipSampleMethod;
    private static Method clipBonesMethod;
    private static Method posePositionMethod;
    private static Method poseRotationMethod;
    private static Method poseScaleMethod;

    /**
     * Holds a clip name and a face name; findEmote stores "" as the face when the emote has none.
     */
    private record EmoteRef(String clipName, String faceName) {
    }

    /**
     * startMs is wall-clock time, and durationMs is the clamped length that triggerGreetingEmote
     * computes.
     */
    private record ActiveEmote(String clipName, String faceName, long startMs, long durationMs) {
    }

    /**
     * Lid values run from 0 to 1, where 1 is closed (a wink or "closed" face sets 1). Pupil
     * offsets are clamped to -2..2.
     */
    public record FacePose(float leftLid, float rightLid, float pupilX, float pupilY) {
    }

    /**
     * timeSec is the raw elapsed time before any wrapping; forceLoop is set for dances so they
     * repeat even if the clip itself does not loop.
     */
    private record Playback(String clipName, String faceName, float timeSec, boolean forceLoop) {
    }

    private PunchyMovesCompat() {
    }

    public static boolean isLoaded() {
        return MCA.platformHelper.isModLoaded(MOD_ID);
    }

    /**
     * Any missing class, member or linkage problem leaves the compat permanently unavailable for
     * the session, because initialized is already true when the catch runs.
     */
    private static boolean ensureInit() {
        if (initialized) {
            return available;
        }
        initialized = true;
        if (!isLoaded()) {
            available = false;
            return false;
        }

        try {
            Class<?> engineCls = Class.forName("punchymoves.client.PlayerAnimationEngine");
            animationsField = engineCls.getDeclaredField("animations");
            animationsField.setAccessible(true);

            Class<?> libCls = Class.forName("punchymoves.client.animation.AnimationLibrary");
            libEmotesMethod = libCls.getMethod("emotes");
            libClipMethod = libCls.getMethod("clip", String.class);

            Class<?> catalogCls = Class.forName("punchymoves.client.animation.AnimationLibrary$EmoteCatalog");
            catalogEntriesMethod = catalogCls.getMethod("entries");

            Class<?> emoteCls = Class.forName("punchymoves.client.animation.AnimationLibrary$Emote");
            emoteIdMethod = emoteCls.getMethod("id");
            emoteDisplayNameMethod = emoteCls.getMethod("displayName");
            emoteAnimationMethod = emoteCls.getMethod("animation");
            emoteFaceMethod = emoteCls.getMethod("face");

            Class<?> clipCls = Class.forName("punchymoves.client.animation.AnimationLibrary$Clip");
            clipLengthMethod = clipCls.getMethod("length");
            clipLoopMethod = clipCls.getMethod("loop");
            clipSampleMethod = clipCls.getMethod("sample", String.class, float.class);
            clipBonesMethod = clipCls.getMethod("bones");

            Class<?> poseCls = Class.forName("punchymoves.client.animation.AnimationLibrary$Pose");
            posePositionMethod = poseCls.getMethod("position");
            poseRotationMethod = poseCls.getMethod("rotation");
            poseScaleMethod = poseCls.getMethod("scale");

            available = true;
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            available = false;
            return false;
        }
    }

    /**
     * Lower-cases the string and strips underscores and spaces, so "Hello Both Arms" and
     * "hello_both_arms" both become "hellobotharms"; null becomes "".
     */
    private static String normalize(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT).replace("_", "").replace(" ", "").trim();
    }

    /**
     * Targets are tried in order, and the whole entry list is scanned for each one, so an earlier
     * target beats a later one. Within a target, the first entry whose id or display name equals
     * or contains it wins. For example, "hello" also matches an id like "hello_both_arms" if that
     * entry comes first. Entries with a blank animation name are skipped and the scan continues.
     */
    private static EmoteRef findEmote(Object lib, String... targetNames) {
        try {
            Object catalog = libEmotesMethod.invoke(lib);
            if (catalog == null) {
                return null;
            }
            Object entriesObj = catalogEntriesMethod.invoke(catalog);
            if (!(entriesObj instanceof List<?> entries)) {
                return null;
            }

            for (String target : targetNames) {
                String normTarget = normalize(target);
                for (Object entry : entries) {
                    String id = normalize((String) emoteIdMethod.invoke(entry));
                    String display = normalize((String) emoteDisplayNameMethod.invoke(entry));
                    if (id.equals(normTarget) || display.equals(normTarget) || id.contains(normTarget) || display.contains(normTarget)) {
                        String anim = (String) emoteAnimationMethod.invoke(entry);
                        String face = (String) emoteFaceMethod.invoke(entry);
                        if (anim != null && !anim.isBlank()) {
                            return new EmoteRef(anim, face == null ? "" : face);
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
        return null;
    }

    /**
     * Negative ids are ignored. A relative gets the both-arms greeting when the library has it and
     * otherwise falls back to plain Hello.
     */
    public static void triggerGreetingEmote(int villagerId, boolean relative) {
        if (villagerId < 0 || !ensureInit()) {
            return;
        }
        try {
            Object lib = animationsField.get(null);
            if (lib == null) {
                return;
            }

            EmoteRef ref = relative
                    ? findEmote(lib, "Hello Both Arms", "hello_both_arms", "Hello")
                    : findEmote(lib, "Hello", "hello");
            if (ref == null) {
                return;
            }

            Object clip = libClipMethod.invoke(lib, ref.clipName());
            if (clip == null) {
                return;
            }
            float len = ((Number) clipLengthMethod.invoke(clip)).floatValue();
            // The clip length in seconds is clamped to 2–5 s. For example, a 1.2 s clip gives 2000
            // ms, a 3.5 s clip gives 3500 ms and an 8 s clip gives 5000 ms.
            long durationMs = (long) Math.max(2000, Math.min(len * 1000.0f, 5000));

            // Any emote already recorded for this id is replaced, and its clock restarts.
            ACTIVE_EMOTES.put(villagerId, new ActiveEmote(ref.clipName(), ref.faceName(), System.currentTimeMillis(), durationMs));
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Both maps are keyed by entity id and are concurrent. They are written from
     * triggerGreetingEmote and read and pruned from the render-time methods.
     */
    private static final Map<Integer, ActiveEmote> ACTIVE_EMOTES = new ConcurrentHashMap<>();
    private static final Map<Integer, EmoteRef> DANCE_CHOICES = new ConcurrentHashMap<>();

    /**
     * Picks (once per villager) which dance emote this villager uses.
     * When both are available: 75% Shuuba Dance, 25% Static.
     * Choice is stored in DANCE_CHOICES so it stays consistent for the whole dance.
     */
    private static EmoteRef getOrPickDanceEmote(Object lib, int villagerId) {
        EmoteRef cached = DANCE_CHOICES.get(villagerId);
        if (cached != null) {
            return cached;
        }

        EmoteRef shuuba = findEmote(lib, "Shuuba Dance", "shuuba_dance", "shuuba");
        EmoteRef staticDance = findEmote(lib, "Static", "static");

        EmoteRef chosen;
        if (shuuba != null && staticDance != null) {
            // nextInt(4) == 0 holds one time in four, which gives the 25% Static share.
            chosen = ThreadLocalRandom.current().nextInt(4) == 0 ? staticDance : shuuba;
        } else {
            chosen = (shuuba != null) ? shuuba : staticDance;
        }

        // A null result is not cached, so a later call searches the library again.
        if (chosen != null) {
            DANCE_CHOICES.put(villagerId, chosen);
        }
        return chosen;
    }

    /**
     * True when this villager would actually play a dance emote animation this tick.
     */
    public static boolean isDancingWithEmote(VillagerRenderState state) {
        // A danceStyle of zero or below means the villager is not dancing. Calling this also makes
        // and caches the dance pick as a side effect.
        if (state == null || state.danceStyle <= 0 || !ensureInit()) {
            return false;
        }
        try {
            Object lib = animationsField.get(null);
            if (lib == null) {
                return false;
            }
            VillagerVisuals visuals = VillagerStateHolder.require(state).mca$getVisuals();
            if (visuals == null) {
                return false;
            }
            return getOrPickDanceEmote(lib, visuals.entityId()) != null;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * Unlike playback, this neither evicts expired emotes nor picks a dance; it only reports a
     * face name already recorded for a live emote or a cached dance choice.
     */
    public static String getActiveFaceExpression(VillagerRenderState state) {
        if (state == null || !ensureInit()) {
            return "";
        }
        VillagerVisuals visuals = VillagerStateHolder.require(state).mca$getVisuals();
        if (visuals == null) {
            return "";
        }
        int id = visuals.entityId();

        ActiveEmote active = ACTIVE_EMOTES.get(id);
        if (active != null && (System.currentTimeMillis() - active.startMs() < active.durationMs())) {
            return active.faceName();
        }

        if (state.danceStyle > 0) {
            EmoteRef dance = DANCE_CHOICES.get(id);
            if (dance != null) {
                return dance.faceName();
            }
        }

        return "";
    }

    /**
     * Lids are quantized to eighths and pupils to halves. For example, lids 0.45 and 0.45 with
     * pupils -0.3 and 0.1 give 4, 4, n1 and p0, so the key is "pm_4_4_n1_p0".
     */
    public static String getFaceExpressionKey(VillagerRenderState state) {
        FacePose pose = getFacePose(state);
        if (pose == null) {
            return "";
        }

        int left = Math.round(pose.leftLid() * 8.0f);
        int right = Math.round(pose.rightLid() * 8.0f);
        int x = halves(pose.pupilX());
        int y = halves(pose.pupilY());
        return "pm_" + left + "_" + right + "_" + signed(x) + "_" + signed(y);
    }

    /** Rounds to halves away from zero on both sides, so -0.25 gives -1 as 0.25 gives 1. */
    private static int halves(float value) {
        return (int) Math.signum(value) * Math.round(Math.abs(value) * 2.0f);
    }

    /**
     * Zero encodes as "p0", so the sign prefix is always present.
     */
    private static String signed(int value) {
        return value < 0 ? "n" + (-value) : "p" + value;
    }

    /**
     * Reverses getFaceExpressionKey, up to the loss from quantizing: "pm_4_4_n1_p0" gives lids 0.5
     * and 0.5 and pupils -0.5 and 0. Any key that does not have exactly four numeric parts gives
     * null.
     */
    public static FacePose parseFaceExpressionKey(String key) {
        if (key == null || !key.startsWith("pm_")) {
            return null;
        }

        try {
            String[] parts = key.substring(3).split("_");
            if (parts.length != 4) {
                return null;
            }
            return new FacePose(
                    Integer.parseInt(parts[0]) / 8.0f,
                    Integer.parseInt(parts[1]) / 8.0f,
                    parseSigned(parts[2]) / 2.0f,
                    parseSigned(parts[3]) / 2.0f
            );
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Values shorter than two characters are rejected. Any first character other than 'n' is read
     * as a positive sign.
     */
    private static int parseSigned(String value) {
        if (value.length() < 2) {
            throw new NumberFormatException();
        }
        int magnitude = Integer.parseInt(value.substring(1));
        return value.charAt(0) == 'n' ? -magnitude : magnitude;
    }

    /**
     * Returns null for passengers, sleepers, corpses, villagers with no current playback, and
     * one-shot clips that have run past their end.
     */
    private static FacePose getFacePose(VillagerRenderState state) {
        if (state == null || state.isPassenger || !ensureInit()) {
            return null;
        }
        VillagerVisuals visuals = VillagerStateHolder.require(state).mca$getVisuals();
        if (visuals == null || visuals.sleeping() || state.mcaCorpse) {
            return null;
        }

        try {
            Object lib = animationsField.get(null);
            if (lib == null) {
                return null;
            }

            Playback playback = playback(state, lib, visuals.entityId());
            if (playback == null) {
                return null;
            }

            Object clip = libClipMethod.invoke(lib, playback.clipName());
            if (clip == null) {
                return null;
            }

            float length = ((Number) clipLengthMethod.invoke(clip)).floatValue();
            float time = playback.timeSec();
            boolean loop = playback.forceLoop() || (boolean) clipLoopMethod.invoke(clip);
            // Looping or dance clips wrap time into the clip length. A zero length is left
            // unwrapped, because taking the remainder by zero would yield NaN.
            if (loop && length > 0f) {
                time %= length;
            } else if (length > 0f && time > length) {
                return null;
            }

            String face = normalize(playback.faceName());
            float left = 0f;
            float right = 0f;

            // Named faces set the starting lid values; the clip channels below can only raise them
            // through max, never lower them.
            if (face.equals("winkleft") || face.equals("wink_left")) {
                left = 1f;
            }
            if (face.equals("winkright") || face.equals("wink_right")) {
                right = 1f;
            }
            if (face.equals("sleepy") || face.equals("tired")) {
                left = right = 0.45f;
            }
            if (face.equals("closed") || face.equals("eyesclosed")) {
                left = right = 1f;
            }

            Vector3f lids = sampleFacePosition(clip, "face_lids", time);
            Vector3f leftLid = sampleFacePosition(clip, "face_lid_left", time);
            Vector3f rightLid = sampleFacePosition(clip, "face_lid_right", time);
            Vector3f pupils = sampleFacePosition(clip, "face_pupils", time);
            boolean hasLidChannels = hasFaceBone(clip, "face_lids") || hasFaceBone(clip, "face_lid_left") || hasFaceBone(clip, "face_lid_right");
            boolean hasPupilChannel = hasFaceBone(clip, "face_pupils");

            // floorMod(id, 101) lies in 0..100, so each villager's eye clock is offset by up to
            // 2.1 s. For example, id 205 gives 3 × 0.021 = 0.063 s, which keeps crowds from
            // blinking in sync.
            float eyeTime = time + Math.floorMod(visuals.entityId(), 101) * 0.021f;
            float fallbackBlink = blinkAt(eyeTime);
            // A shared lid channel drives both eyes. The procedural blink is used only when the
            // clip has no lid channel of any kind. Per-side channels then raise each eye
            // separately, using the y component of the sampled position.
            if (lids != null && hasFaceBone(clip, "face_lids")) {
                left = right = Math.max(left, lids.y);
            } else if (!hasLidChannels) {
                left = right = Math.max(left, fallbackBlink);
            }
            if (leftLid != null && hasFaceBone(clip, "face_lid_left")) {
                left = Math.max(left, leftLid.y);
            }
            if (rightLid != null && hasFaceBone(clip, "face_lid_right")) {
                right = Math.max(right, rightLid.y);
            }

            // Without a pupil channel, the pupils drift on slow sine waves of amplitude 0.5
            // horizontally and 0.25 vertically.
            float pupilX = hasPupilChannel && pupils != null ? pupils.x : Mth.sin(eyeTime * 1.7f) * 0.5f;
            float pupilY = hasPupilChannel && pupils != null ? pupils.y : Mth.sin(eyeTime * 0.83f) * 0.25f;
            return new FacePose(
                    Mth.clamp(left, 0f, 1f),
                    Mth.clamp(right, 0f, 1f),
                    Mth.clamp(pupilX, -2f, 2f),
                    Mth.clamp(pupilY, -2f, 2f)
            );
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Only the position part of the sampled pose is used for face bones.
     */
    private static Vector3f sampleFacePosition(Object clip, String bone, float time)
            throws ReflectiveOperationException {
        Object pose = clipSampleMethod.invoke(clip, bone, time);
        if (pose == null) {
            return null;
        }
        return (Vector3f) posePositionMethod.invoke(pose);
    }

    /**
     * True only when the clip's bones value is a Map that contains the bone name; any other value
     * counts as absent.
     */
    private static boolean hasFaceBone(Object clip, String bone) throws ReflectiveOperationException {
        Object channels = clipBonesMethod.invoke(clip);
        return channels instanceof Map<?, ?> map && map.containsKey(bone);
    }

    /**
     * Blinks during the first 0.16 s of every 3.7 s cycle, with a half sine rising 0→1→0. For
     * example, time 3.78 gives phase 0.08, and sin(π·0.5) = 1, which is fully closed.
     */
    private static float blinkAt(float time) {
        float cycle = 3.7f;
        float phase = time - Mth.floor(time / cycle) * cycle;
        float blinkLength = 0.16f;
        if (phase >= blinkLength) {
            return 0f;
        }
        return Mth.sin(Mth.PI * phase / blinkLength);
    }

    /**
     * Returns the Punchy Moves clip that should control this villager: an active one-shot emote
     * or the persistent dance emote. Returns null when neither applies.
     */
    private static Playback playback(VillagerRenderState state, Object lib, int id)
            throws ReflectiveOperationException {
        // An expired one-shot is removed here. A dance uses ageInTicks / 20 as seconds, so its
        // loop follows the entity's age. Once dancing stops, the cached choice is dropped, so the
        // next dance rolls the 75/25 choice again.
        long now = System.currentTimeMillis();
        ActiveEmote active = ACTIVE_EMOTES.get(id);
        if (active != null && now - active.startMs() < active.durationMs()) {
            return new Playback(active.clipName(), active.faceName(), (now - active.startMs()) / 1000f, false);
        }
        if (active != null) {
            ACTIVE_EMOTES.remove(id);
        }

        if (state.danceStyle > 0) {
            EmoteRef dance = getOrPickDanceEmote(lib, id);
            if (dance != null) {
                return new Playback(dance.clipName(), dance.faceName(), state.ageInTicks / 20f, true);
            }
        } else {
            DANCE_CHOICES.remove(id);
        }

        return null;
    }

    /**
     * Selects the clip with the same rules as playback and prunes the maps the same way. Sampled
     * values are added to the parts rather than assigned, so the result depends on the pose the
     * parts hold when this runs.
     */
    public static void applyVillagerEmote(VillagerEntityBaseModelMCA model, VillagerRenderState state) {
        if (!ensureInit() || state.isPassenger) {
            return;
        }
        VillagerVisuals visuals = VillagerStateHolder.require(state).mca$getVisuals();
        if (visuals == null || visuals.sleeping()) {
            return;
        }
        int id = visuals.entityId();

        try {
            Object lib = animationsField.get(null);
            if (lib == null) {
                return;
            }

            long now = System.currentTimeMillis();
            ActiveEmote active = ACTIVE_EMOTES.get(id);
            String clipName = null;
            float timeSec = 0f;
            boolean forceLoop = false;

            if (active != null && (now - active.startMs() < active.durationMs())) {
                clipName = active.clipName();
                timeSec = (now - active.startMs()) / 1000.0f;
            } else {
                // Runs whenever no emote is live, including when none was ever recorded, which
                // makes the removal a no-op.
                ACTIVE_EMOTES.remove(id);
                if (state.danceStyle > 0) {
                    EmoteRef dance = getOrPickDanceEmote(lib, id);
                    if (dance != null) {
                        clipName = dance.clipName();
                        timeSec = state.ageInTicks / 20f;
                        forceLoop = true;
                    }
                } else {
                    DANCE_CHOICES.remove(id);
                }
            }

            if (clipName == null) {
                return;
            }

            Object clip = libClipMethod.invoke(lib, clipName);
            if (clip == null) {
                return;
            }

            boolean loop = forceLoop || (boolean) clipLoopMethod.invoke(clip);
            float len = ((Number) clipLengthMethod.invoke(clip)).floatValue();
            if (loop && len > 0) {
                timeSec %= len;
            } else if (!loop && len > 0 && timeSec > len) {
                ACTIVE_EMOTES.remove(id);
                return;
            }

            // A bone the clip does not animate samples to null and leaves its part untouched.
            applyBonePose(clip, "root", model.root(), timeSec);
            applyBonePose(clip, "head", model.head, timeSec);
            applyBonePose(clip, "body", model.body, timeSec);
            applyBonePose(clip, "right_arm", model.rightArm, timeSec);
            applyBonePose(clip, "left_arm", model.leftArm, timeSec);
            applyBonePose(clip, "right_leg", model.rightLeg, timeSec);
            applyBonePose(clip, "left_leg", model.leftLeg, timeSec);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Position is added, rotation is converted from degrees to radians and added (for example, 90
     * adds π/2), and scale is multiplied. Each component group is skipped when the pose returns
     * null for it.
     */
    private static void applyBonePose(Object clip, String bone, ModelPart part, float timeSec) throws ReflectiveOperationException {
        Object pose = clipSampleMethod.invoke(clip, bone, timeSec);
        if (pose == null) {
            return;
        }

        Vector3f pos = (Vector3f) posePositionMethod.invoke(pose);
        Vector3f rot = (Vector3f) poseRotationMethod.invoke(pose);
        Vector3f scale = (Vector3f) poseScaleMethod.invoke(pose);

        if (pos != null) {
            part.x += pos.x;
            part.y += pos.y;
            part.z += pos.z;
        }
        if (rot != null) {
            part.xRot += rot.x * ((float) Math.PI / 180f);
            part.yRot += rot.y * ((float) Math.PI / 180f);
            part.zRot += rot.z * ((float) Math.PI / 180f);
        }
        if (scale != null) {
            part.xScale *= scale.x;
            part.yScale *= scale.y;
            part.zScale *= scale.z;
        }
    }
}
