/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;

/** {@code /kill <targets>}: kills the entities that the selector picks. */
public final class KillCommand {
    private KillCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Unlike Minecraft, a bare /kill with no targets is not registered here, so it cannot kill
        // the command's own entity.
        dispatcher.register(Commands.literal("kill").requires(Commands.hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .executes(context -> kill(context.getSource(), EntityArgument.getEntities(context, "targets")))));
    }

    private static int kill(CommandSourceStack source, List<? extends Entity> targets) {
        targets.forEach(entity -> entity.kill(source.getLevel()));
        source.sendSuccess(() -> targets.size() == 1 ? Component.translatable("commands.kill.success.single", targets.getFirst().getDisplayName())
                : Component.translatable("commands.kill.success.multiple", targets.size()), true);
        return targets.size();
    }
}
