/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

import net.minecraft.commands.arguments.selector.options.EntitySelectorOptions;
import net.minecraft.world.entity.Entity;

/** Reads {@code @e}, {@code @a}, {@code @p} or {@code @s} with optional {@code [option=value,...]}. */
public class EntitySelectorParser {
    private final StringReader reader;
    private Predicate<Entity> predicate = entity -> true;
    private boolean invertValue;

    public EntitySelectorParser(StringReader reader) {
        this.reader = reader;
    }

    public StringReader getReader() {
        return reader;
    }

    public void addPredicate(Predicate<Entity> test) {
        predicate = predicate.and(test);
    }

    /** Reads a leading {@code !} of an option value. */
    public boolean shouldInvertValue() {
        reader.skipWhitespace();
        invertValue = reader.canRead() && reader.peek() == '!';
        if (invertValue) {
            reader.skip();
            reader.skipWhitespace();
        }
        return invertValue;
    }

    public EntitySelector parse() throws CommandSyntaxException {
        reader.expect('@');
        if (!reader.canRead()) {
            throw CommandSyntaxException.create(reader, "Missing selector type");
        }
        char kind = reader.read();
        EntitySelector.Kind type = switch (kind) {
            case 'e' -> EntitySelector.Kind.ALL_ENTITIES;
            case 'a' -> EntitySelector.Kind.ALL_PLAYERS;
            case 'p' -> EntitySelector.Kind.NEAREST_PLAYER;
            case 's' -> EntitySelector.Kind.SELF;
            default -> throw CommandSyntaxException.create(reader, "Unknown selector type '@" + kind + "'");
        };
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                String option = reader.readUnquotedString();
                reader.skipWhitespace();
                reader.expect('=');
                EntitySelectorOptions.get(this, option).handle(this);
                reader.skipWhitespace();
                // A missing comma between options is accepted here, whereas Minecraft throws when
                // an option is followed by neither a comma nor the closing bracket.
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                    reader.skipWhitespace();
                }
            }
            reader.expect(']');
        }
        return new EntitySelector(type, predicate);
    }
}
