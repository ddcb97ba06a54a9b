/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

/** The player of this client; it keeps the chat lines it was shown, oldest first. */
public class LocalPlayer extends AbstractClientPlayer {
    private final List<Component> chat = new ArrayList<>();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        // Unlike the game, overlay messages also go here.
        chat.add(message);
    }

    public List<Component> getChat() {
        return chat;
    }
}
