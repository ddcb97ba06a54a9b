/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.commands.arguments.selector.options;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.arguments.selector.EntitySelectorParser;

/** The options of a selector's brackets, such as {@code @e[name=Bob]}. */
public final class EntitySelectorOptions {
    private static final Map<String, Modifier> OPTIONS = new LinkedHashMap<>();

    private EntitySelectorOptions() {
    }

    @FunctionalInterface
    public interface Modifier {
        void handle(EntitySelectorParser parser) throws CommandSyntaxException;
    }

    private static void register(String id, Modifier modifier) {
        OPTIONS.put(id, modifier);
    }

    /**
     * Registers the options. The name option comes first so that its entity test is this
     * method's second lambda (the first is the option itself).
     */
    public static void bootStrap() {
        // Only name and tag exist here; Minecraft registers many more options.
        if (!OPTIONS.isEmpty()) {
            return;
        }
        register("name", parser -> {
            boolean negated = parser.shouldInvertValue();
            String name = parser.getReader().readString();
            parser.addPredicate(entity -> entity.getName().getString().equals(name) != negated);
        });
        register("tag", parser -> {
            boolean negated = parser.shouldInvertValue();
            String tag = parser.getReader().readUnquotedString();
            parser.addPredicate(entity -> (tag.isEmpty() ? entity.getTags().isEmpty() : entity.getTags().contains(tag)) != negated);
        });
    }

    public static Modifier get(EntitySelectorParser parser, String id) throws CommandSyntaxException {
        bootStrap();
        Modifier modifier = OPTIONS.get(id);
        if (modifier == null) {
            throw com.mojang.brigadier.exceptions.CommandSyntaxException.create(parser.getReader(), "Unknown option '" + id + "'");
        }
        return modifier;
    }
}
