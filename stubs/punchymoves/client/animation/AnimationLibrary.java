/* Stand-in of the punchy_moves mod (not part of the mod): only what the mod reaches of it. */
package punchymoves.client.animation;

import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

/** The emotes and their clips: each clip holds one pose per bone for its whole length. */
public final class AnimationLibrary {
    private final EmoteCatalog emotes;
    private final Map<String, Clip> clips;

    public AnimationLibrary(EmoteCatalog emotes, Map<String, Clip> clips) {
        this.emotes = emotes;
        this.clips = clips;
    }

    /** The mod's bundled emotes: greetings and two dances. */
    public static AnimationLibrary builtIn() {
        Pose wave = new Pose(null, new Vector3f(0, 0, 150), null);
        Pose both = new Pose(new Vector3f(0, -1, 0), new Vector3f(0, 0, -150), new Vector3f(1, 1.1f, 1));
        Pose pupils = new Pose(new Vector3f(0.5f, -0.25f, 0), null, null);
        return new AnimationLibrary(new EmoteCatalog(List.of(
                new Emote("hello", "Hello", "hello", "wink_left"),
                new Emote("hello_both_arms", "Hello Both Arms", "hello_both_arms", ""),
                new Emote("shuuba_dance", "Shuuba Dance", "shuuba", "closed"),
                new Emote("static", "Static", "static", ""))), Map.of(
                "hello", new Clip(1.2f, false, Map.of("right_arm", wave, "face_pupils", pupils)),
                "hello_both_arms", new Clip(3.5f, false, Map.of("right_arm", wave, "left_arm", both)),
                "shuuba", new Clip(2.0f, true, Map.of("body", new Pose(null, new Vector3f(0, 20, 0), null))),
                "static", new Clip(1.0f, true, Map.of("head", new Pose(null, new Vector3f(10, 0, 0), null)))));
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
    }

    public record Clip(float length, boolean loop, Map<String, Pose> bones) {
        /** The bone's pose at that time, or null when the clip does not move the bone. */
        public Pose sample(String bone, float time) {
            return bones.get(bone);
        }
    }
}
