// Stand-in for the host's CommandDispatcher: only what the mod uses.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns the given builder, not a built command node as the host's does; the builders
     * themselves form the tree here.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    // Parses the line through the registered literal and argument nodes, then runs the last node's command.
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        Command<S> command = parse(root, new StringReader(input), source, args);
        return command.run(new CommandContext<>(source, args));
    }

    /**
     * Tries every permitted child in the order it was added and takes the first branch that
     * reaches a command at the end of the line; the host, when a literal matches the next word,
     * tries only that literal.
     */
    private Command<S> parse(ArgumentBuilder<S, ?> node, StringReader reader, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                readToken(child, reader, args);
                if (!reader.canRead()) {
                    if (child.getCommand() == null) {
                        throw reader.error("Unknown or incomplete command");
                    }
                    return child.getCommand();
                }
                if (reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                reader.skip();
                return parse(child, reader, source, args);
            } catch (CommandSyntaxException e) {
                if (error == null || e.getCursor() >= error.getCursor()) {
                    error = e;
                }
            }
        }
        reader.setCursor(start);
        throw error != null ? error : reader.error("Unknown or incomplete command");
    }

    private void readToken(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> args)
            throws CommandSyntaxException {
        if (node instanceof RequiredArgumentBuilder<?, ?> argument) {
            args.put(argument.getName(), argument.getType().parse(reader));
            return;
        }
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        if (!reader.getString().substring(start, reader.getCursor()).equals(((LiteralArgumentBuilder<?>) node).getLiteral())) {
            reader.setCursor(start);
            throw reader.error("Unknown or incomplete command");
        }
    }

    // The stand-in's completion: the texts offered for the last, partly typed word of the line.
    public List<String> getCompletionSuggestions(String input, S source) {
        List<String> out = new ArrayList<>();
        suggest(root, new StringReader(input), source, new HashMap<>(), out);
        return out;
    }

    private void suggest(ArgumentBuilder<S, ?> node, StringReader reader, S source, Map<String, Object> args,
            List<String> out) {
        int start = reader.getCursor();
        String input = reader.getString();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            reader.setCursor(start);
            boolean parsed;
            try {
                readToken(child, reader, args);
                parsed = true;
            } catch (CommandSyntaxException e) {
                parsed = false;
            }
            if (parsed && reader.canRead() && reader.peek() == ' ') {
                reader.skip();
                suggest(child, reader, source, new HashMap<>(args), out);
            } else if (input.indexOf(' ', start) < 0) {
                String typed = input.substring(start);
                if (child instanceof LiteralArgumentBuilder<?> literal) {
                    if (literal.getLiteral().startsWith(typed)) {
                        out.add(literal.getLiteral());
                    }
                } else if (((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider() != null) {
                    try {
                        out.addAll(((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider()
                            .getSuggestions(new CommandContext<>(source, args), new SuggestionsBuilder(input, start))
                            .join().getList());
                    } catch (CommandSyntaxException ignored) {
                        // no suggestions from this node
                    }
                }
            }
        }
    }
}
