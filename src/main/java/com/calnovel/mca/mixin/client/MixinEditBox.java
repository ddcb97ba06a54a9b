/*
 * Rewrites a key event before an edit box reads it, so that inside the mod's own screens a
 * Control-held press of certain keys carries the edit-shortcut modifier. The vanilla keyPressed
 * then receives the altered event. Every other event passes through untouched.
 */
package com.calnovel.mca.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.InputQuirks;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(EditBox.class)
public abstract class MixinEditBox {
    @ModifyVariable(method = "keyPressed", at = @At("HEAD"), argsOnly = true)
    private KeyEvent mca$clipboardShortcuts(KeyEvent keyEvent) {
        Screen currentScreen = Minecraft.getInstance().gui.screen();
        // Matching by package-name prefix covers every screen class in that package and its
        // subpackages, and leaves vanilla screens alone.
        if (currentScreen == null || !currentScreen.getClass().getName().startsWith("com.calnovel.mca.client.gui.")) {
            return keyEvent;
        }

        // In MCA screens, Ctrl plus one of these keys is marked as an edit shortcut
        boolean readlineKey = keyEvent.key() == 4 || keyEvent.key() == 6
                || keyEvent.key() == 27 || keyEvent.key() == 25;
        // Either Control check is enough for the event to qualify.
        if (!readlineKey || !(keyEvent.hasControlDown() || keyEvent.hasControlDownWithQuirk())) {
            return keyEvent;
        }

        // The flag is ORed into the existing modifiers, so any Shift or Alt bits are kept; key and
        // keycode are unchanged.
        return new KeyEvent(keyEvent.key(), keyEvent.keycode(), keyEvent.modifiers() | InputQuirks.EDIT_SHORTCUT_KEY_MODIFIER);
    }
}
