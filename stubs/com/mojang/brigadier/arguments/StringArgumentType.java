// Stand-in for the host's StringArgumentType: only what the mod uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean quotable;

    private StringArgumentType(boolean quotable) {
        this.quotable = quotable;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType string() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = quotable ? reader.readString() : reader.readUnquotedString();
        // Throws when nothing was read, where the host's type returns an empty string.
        if (reader.getCursor() == start) {
            throw reader.error("Expected a word");
        }
        return text;
    }
}
