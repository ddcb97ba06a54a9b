/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/** An entity selector such as {@code @e[name=Bob]}, answered as the parsed selector. */
public final class EntityArgument implements ArgumentType<EntitySelector> {
    public static EntityArgument entities() {
        return new EntityArgument();
    }

    /** The entities that the selector picks; none is an error. */
    public static List<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<? extends Entity> found = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (found.isEmpty()) {
            throw new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.entity")).create();
        }
        return found;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        return new EntitySelectorParser(reader).parse();
    }
}
