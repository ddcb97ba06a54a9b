package com.calnovel.mca.client.gui.immersive_library;

import com.calnovel.mca.client.gui.SkinLibraryScreen;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.mojang.blaze3d.platform.NativeImage;

/**
 * A skin being prepared for the library: its image and what the saved metadata will say about it.
 * The content type starts unset and must be chosen before saving.
 */
public final class Workspace {
    /**
     * This stays null until a type is chosen, and saving needs it set.
     */
    public SkinLibraryScreen.SkinType skinType;
    public String title = "";
    public NativeImage currentImage;
    /** Profession id it suits, or "" for any. */
    public String profession = "";
    /** Climate it suits: below 0 cold, above 0 warm. */
    public int temperature;
    /** UNASSIGNED means either gender. */
    public Gender gender = Gender.UNASSIGNED;
    /** Relative pick weight. */
    public double chance = 1.0;
    public boolean untinted;

    /**
     * The given image is held itself, not copied, so edits to it show here.
     */
    public Workspace(NativeImage image) {
        this.currentImage = image;
    }
}
