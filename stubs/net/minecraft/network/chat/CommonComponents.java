/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network.chat;

/** Texts shared by many screens. */
public final class CommonComponents {
    public static final Component GUI_YES = Component.translatable("gui.yes");
    public static final Component GUI_NO = Component.translatable("gui.no");
    public static final Component GUI_CANCEL = Component.translatable("gui.cancel");
    public static final Component GUI_DONE = Component.translatable("gui.done");

    private CommonComponents() {
    }
}
