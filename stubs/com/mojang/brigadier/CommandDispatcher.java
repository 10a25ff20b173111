// Stand-in for Mojang's Brigadier com.mojang.brigadier.CommandDispatcher: parses a typed line against the
// registered tree, runs its command, and lists the suggestions for the argument being typed.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, source -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        this.root.addChild(node);
        return node;
    }

    /** Runs a typed line (without the slash); an unknown or incomplete line throws. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = this.root;
        do {
            node = parseChild(node, reader, arguments, source, false);
            if (node == null || reader.canRead() && !reader.canRead(2)) {
                throw new CommandSyntaxException("Unknown or incomplete command");
            }
            if (reader.canRead()) {
                reader.skip();
            }
        } while (reader.canRead());
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The suggestions for the last, partly typed argument of a line. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source)
            throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = this.root;
        for (CommandNode<S> next; (next = parseChild(node, reader, arguments, source, true)) != null; ) {
            node = next;
            reader.skip();
        }
        CommandContext<S> context = new CommandContext<>(source, arguments);
        List<String> result = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                result.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, reader.getCursor()))
                        .join().getList());
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(result));
    }

    /**
     * The first child the source can use that reads the text at the cursor up to a space (or, unless
     * needSpace, the end); the cursor stays put when none does.
     */
    private CommandNode<S> parseChild(CommandNode<S> node, StringReader reader, Map<String, Object> arguments,
                                      S source, boolean needSpace) {
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source) && child.parse(reader, arguments)
                    && (reader.canRead() ? reader.peek() == ' ' : !needSpace)) {
                return child;
            }
            reader.setCursor(start);
        }
        return null;
    }
}
