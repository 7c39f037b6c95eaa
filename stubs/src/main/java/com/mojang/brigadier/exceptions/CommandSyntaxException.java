// Stand-in for Brigadier's CommandSyntaxException: a command parse or execution error with its message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // Stack traces and suppression are always off, whereas Brigadier turns them on unless its
        // ENABLE_COMMAND_STACK_TRACES flag is cleared.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public static CommandSyntaxException of(String text, StringReader reader) {
        return new CommandSyntaxException(new SimpleCommandExceptionType(new LiteralMessage(text)), new LiteralMessage(text),
                reader == null ? null : reader.getString(), reader == null ? -1 : reader.getCursor());
    }

    public Message getRawMessage() { return message; }
    public CommandExceptionType getType() { return type; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    public String getMessage() {
        String m = message.getString();
        if (input == null || cursor < 0) return m;
        int from = Math.max(0, cursor - 10);
        return m + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, Math.min(input.length(), cursor)) + "<--[HERE]";
    }
}
