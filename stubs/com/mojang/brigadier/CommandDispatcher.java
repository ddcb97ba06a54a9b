/* Brigadier stand-in (Mojang's command library, not part of the mod; not on Maven Central): only what the mod and the stand-in use. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

/** Holds the command tree and runs command lines against it (words separated by single spaces). */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses the line (without a leading slash) and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandSyntaxException[] failure = new CommandSyntaxException[1];
        CommandNode<S> end = parse(root, reader, source, arguments, failure);
        if (end == null) {
            throw failure[0] != null ? failure[0] : CommandSyntaxException.create(reader, "Unknown or incomplete command");
        }
        return end.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** The node with a command that the rest of the line reaches from this node, or null; the first full match wins. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, CommandSyntaxException[] failure) {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                fail(failure, CommandSyntaxException.create(reader, "Incomplete command"));
            }
            return node.getCommand() != null ? node : null;
        }
        int start = reader.getCursor();
        // The first child that reaches a command wins here. Brigadier weighs every child's parse
        // and keeps the best, trying only the literal when one matches the word.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                Object value = child.parse(reader);
                if (!(child instanceof LiteralCommandNode)) {
                    parsed.put(child.getName(), value);
                }
                if (reader.canRead()) {
                    if (reader.peek() != ' ') {
                        throw CommandSyntaxException.create(reader, "Expected whitespace to end one argument");
                    }
                    reader.skip();
                    if (!reader.canRead()) {
                        throw CommandSyntaxException.create(reader, "Expected an argument after the space");
                    }
                }
                CommandNode<S> end = parse(child, reader, source, parsed, failure);
                if (end != null) {
                    arguments.putAll(parsed);
                    return end;
                }
            } catch (CommandSyntaxException e) {
                fail(failure, e);
            }
        }
        reader.setCursor(start);
        return null;
    }

    /** Keeps the error that got furthest into the line: it says best what is wrong. */
    private static void fail(CommandSyntaxException[] failure, CommandSyntaxException e) {
        if (failure[0] == null || e.getCursor() >= failure[0].getCursor()) {
            failure[0] = e;
        }
    }
}
