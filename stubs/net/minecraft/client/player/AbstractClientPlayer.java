/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/** A player as the client sees it, with its skin. */
public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** The default skin: slim or wide by the UUID, no cape or elytra. */
    public PlayerSkin getSkin() {
        // The game uses the player's fetched skin, else one of several defaults by UUID.
        boolean slim = (getUUID().hashCode() & 1) == 1;
        Identifier texture = Identifier.withDefaultNamespace("entity/player/" + (slim ? "slim/alex" : "wide/steve"));
        return new PlayerSkin(new ClientAsset.ResourceTexture(texture, texture), null, null,
                slim ? PlayerModelType.SLIM : PlayerModelType.WIDE, true);
    }
}
