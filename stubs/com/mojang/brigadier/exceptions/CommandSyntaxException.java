/* Brigadier stand-in (Mojang's command library, not part of the mod; not on Maven Central): only what the mod and the stand-in use. */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** A command line that cannot be parsed or run; the message says why, with the place it failed. */
public class CommandSyntaxException extends Exception {
    private final Message rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public static CommandSyntaxException create(StringReader reader, String message) {
        return new CommandSyntaxException(() -> message, reader.getString(), reader.getCursor());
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
        // Brigadier shows only the ten characters before the cursor, plus <--[HERE].
        return input == null ? rawMessage.getString() : rawMessage.getString() + " at position " + cursor + ": " + input;
    }
}
