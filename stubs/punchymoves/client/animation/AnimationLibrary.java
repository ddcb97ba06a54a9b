/* Stand-in of the punchy_moves mod (not part of the mod): only what the mod reaches of it. */
package punchymoves.client.animation;

import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

/** The emotes and their clips: each clip moves its bones through keyframe poses spread evenly over its length. */
public final class AnimationLibrary {
    private final EmoteCatalog emotes;
    private final Map<String, Clip> clips;

    public AnimationLibrary(EmoteCatalog emotes, Map<String, Clip> clips) {
        this.emotes = emotes;
        this.clips = clips;
    }

    /** The mod's bundled emotes: greetings and two dances. */
    public static AnimationLibrary builtIn() {
        Pose wave = new Pose(null, new Vector3f(0, 0, 150), null), waveBack = new Pose(null, new Vector3f(0, 0, 120), null);
        Pose both = new Pose(new Vector3f(0, -1, 0), new Vector3f(0, 0, -150), new Vector3f(1, 1.1f, 1));
        Pose bothBack = new Pose(new Vector3f(0, -1, 0), new Vector3f(0, 0, -120), new Vector3f(1, 1.1f, 1));
        Pose pupils = new Pose(new Vector3f(0.5f, -0.25f, 0), null, null);
        Pose turn = new Pose(null, new Vector3f(0, 20, 0), null), nod = new Pose(null, new Vector3f(10, 0, 0), null);
        return new AnimationLibrary(new EmoteCatalog(List.of(
                new Emote("hello", "Hello", "hello", "wink_left"),
                new Emote("hello_both_arms", "Hello Both Arms", "hello_both_arms", ""),
                new Emote("shuuba_dance", "Shuuba Dance", "shuuba", "closed"),
                new Emote("static", "Static", "static", ""))), Map.of(
                "hello", new Clip(1.2f, false, Map.of("right_arm", List.of(wave, waveBack, wave), "face_pupils", List.of(pupils))),
                "hello_both_arms", new Clip(3.5f, false, Map.of("right_arm", List.of(wave, waveBack, wave), "left_arm", List.of(both, bothBack, both))),
                "shuuba", new Clip(2.0f, true, Map.of("body", List.of(turn, new Pose(null, new Vector3f(0, -20, 0), null), turn))),
                "static", new Clip(1.0f, true, Map.of("head", List.of(nod, new Pose(null, new Vector3f(), null), nod)))));
    }

    public EmoteCatalog emotes() {
        return emotes;
    }

    public Clip clip(String name) {
        return clips.get(name);
    }

    public record EmoteCatalog(List<Emote> entries) {
    }

    public record Emote(String id, String displayName, String animation, String face) {
    }

    public record Pose(Vector3f position, Vector3f rotation, Vector3f scale) {
        Pose toward(Pose next, float f) {
            return new Pose(lerp(position, next.position, f), lerp(rotation, next.rotation, f), lerp(scale, next.scale, f));
        }

        private static Vector3f lerp(Vector3f from, Vector3f to, float f) {
            return from == null ? null : new Vector3f(from).lerp(to, f);
        }
    }

    public record Clip(float length, boolean loop, Map<String, List<Pose>> bones) {
        /**
         * The bone's pose at that time (seconds from the start, held at the ends), between its two
         * nearest keyframes; null when the clip does not move the bone.
         */
        public Pose sample(String bone, float time) {
            List<Pose> keys = bones.get(bone);
            if (keys == null || keys.size() == 1) {
                return keys == null ? null : keys.getFirst();
            }
            float at = Math.clamp(time / length, 0, 1) * (keys.size() - 1);
            int i = Math.min((int) at, keys.size() - 2);
            return keys.get(i).toward(keys.get(i + 1), at - i);
        }
    }
}
