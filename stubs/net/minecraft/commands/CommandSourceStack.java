/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command, where and with which permissions. Feedback goes to the player that runs it;
 * the server's own source keeps it in a list (and logs it).
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final PermissionSet permissions;
    private final String textName;
    private final List<Component> feedback;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, PermissionSet permissions, String textName) {
        this(server, level, position, entity, permissions, textName, new ArrayList<>());
    }

    private CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, PermissionSet permissions, String textName, List<Component> feedback) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissions = permissions;
        this.textName = textName;
        this.feedback = feedback;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    /** The entity running the command, or null for the server console. */
    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new SimpleCommandExceptionType(() -> "A player is required to run this command here").create();
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    public String getTextName() {
        return textName;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public CommandSourceStack withPosition(Vec3 position) {
        return new CommandSourceStack(server, level, position, entity, permissions, textName, feedback);
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        return new CommandSourceStack(server, level, position, entity, permissions, textName, feedback);
    }

    public CommandSourceStack withPermission(PermissionSet permissions) {
        return new CommandSourceStack(server, level, position, entity, permissions, textName, feedback);
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored here, whereas in Minecraft a true value also reports the
        // success to other operators.
        sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        // Minecraft shows failures in red; this stub passes the message on unstyled, like any
        // other message.
        sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(message);
        } else {
            feedback.add(message);
            org.slf4j.LoggerFactory.getLogger("server").info("[{}] {}", textName, message.getString());
        }
    }

    /** What this source (when not a player) has been told, oldest first. */
    public List<Component> getFeedback() {
        return feedback;
    }
}
