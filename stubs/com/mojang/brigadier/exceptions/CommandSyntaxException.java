/* Brigadier stand-in (Mojang's command library, not part of the mod; not on Maven Central): only what the mod and the stand-in use. */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** A command line that cannot be parsed or run; the message says why, with the place it failed. */
public class CommandSyntaxException extends Exception {
    private final CommandExceptionType type;
    private final Message rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    /** The stand-in's own errors, which carry only their text. */
    public static CommandSyntaxException create(StringReader reader, String message) {
        return new SimpleCommandExceptionType(() -> message).createWithContext(reader);
    }

    public CommandExceptionType getType() {
        return type;
    }

    public Message getRawMessage() {
        return rawMessage;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        return input == null ? rawMessage.getString() : rawMessage.getString() + " at position " + cursor + ": " + input;
    }
}
