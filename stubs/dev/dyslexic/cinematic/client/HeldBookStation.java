/* Stand-in of the cinematic mod (not part of the mod): only what the mod's @Pseudo mixin reaches. */
package dev.dyslexic.cinematic.client;

/** The cinematic mod's held-book view: clicks and keys turn its own book's pages. */
public class HeldBookStation {
    private int page;

    /** A left press turns forward, a right press back. */
    public void click(int button, boolean down) {
        if (down) page += button == 0 ? 1 : -1;
    }

    /** The arrow keys turn pages; other keys are not handled. */
    public boolean keyPressed(int key) {
        if (key != 262 && key != 263) return false;
        page += key == 262 ? 1 : -1;
        return true;
    }

    public int page() {
        return page;
    }
}
