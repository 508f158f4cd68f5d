// Stand-in for Brigadier's CommandDispatcher: registers commands, parses, runs and completes input.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Returns the node in the tree (the existing one when re-registered). */
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        // Brigadier's register returns the node it just built, even when the root merges that node
        // into an existing one; this stub returns whatever addChild gives back.
        return (LiteralCommandNode<S>) root.addChild(command.build());
    }

    /** One word at a time, single spaces between; literals before arguments. */
    public ParseResults<S> parse(String input, S source) {
        ParseResults<S> result = new ParseResults<>();
        StringReader reader = result.reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        result.exceptions = new LinkedHashMap<>();
        CommandNode<S> node = root;
        CommandNode<S> parent = root;
        CommandNode<S> next = root;
        int start = 0;
        int at = 0;
        while (next != null && reader.canRead()) {
            reader.setCursor(at = reader.getCursor() + (node == root ? 0 : 1));
            result.exceptions.clear();
            List<CommandNode<S>> children = new ArrayList<>(at < input.length() ? node.getChildren() : List.of());
            children.sort(Comparator.comparing(child -> child instanceof ArgumentCommandNode));
            // Keeps the first child that parses and never backtracks. Brigadier instead parses
            // every candidate child and keeps the best result, so a literal that leads to a dead
            // end is never retried here as an argument.
            for (next = null; next == null && !children.isEmpty(); ) {
                CommandNode<S> child = children.remove(0);
                reader.setCursor(at);
                if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    try {
                        Object value = argument.getType().parse(reader);
                        if (reader.canRead() && reader.peek() != ' ') {
                            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                        }
                        args.put(argument.getName(), value);
                        next = child;
                    } catch (CommandSyntaxException e) {
                        result.exceptions.put(child, e);
                    }
                } else if ((input + " ").startsWith(child.getName() + " ", at)) {
                    reader.setCursor(at + child.getName().length());
                    next = child;
                }
            }
            if (next == null) {
                reader.setCursor(at);
            } else {
                parent = node;
                node = next;
                start = at;
            }
        }
        boolean inWord = node != root && !reader.canRead() && !input.endsWith(" ");
        result.context = new CommandContext<>(source, input, args, node.getCommand());
        result.last = node;
        result.suggestFrom = inWord ? parent : node;
        result.suggestStart = inWord ? start : at;
        return result;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        Command<S> command = parse.context.getCommand();
        if (parse.reader.canRead()) {
            if (!parse.exceptions.isEmpty()) {
                // Throws the first recorded failure whenever any exist, while Brigadier rethrows
                // one only when exactly one child failed.
                throw parse.exceptions.values().iterator().next();
            }
            if (parse.last != root && parse.last.getChildren().isEmpty()) {
                throw new CommandSyntaxException("Incorrect argument for command");
            }
            command = null;
        }
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        // Runs the command directly, with none of the redirect, fork or result-consumer handling
        // that Brigadier's execute performs.
        return command.run(parse.context);
    }

    /** Completes the last word from the children of the node before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        SuggestionsBuilder all = new SuggestionsBuilder(parse.reader.getString(), parse.suggestStart);
        for (CommandNode<S> child : parse.suggestFrom.getChildren()) {
            SuggestionsBuilder own = new SuggestionsBuilder(all.getInput(), all.getStart());
            try {
                if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    SuggestionProvider<S> custom = argument.getCustomSuggestions();
                    (custom != null ? custom.getSuggestions(parse.context, own) : argument.getType().listSuggestions(parse.context, own))
                            .join().getList().forEach(s -> all.suggest(s.getText()));
                } else if (child.getName().toLowerCase(Locale.ROOT).startsWith(all.getRemainingLowerCase())) {
                    all.suggest(child.getName());
                }
            } catch (CommandSyntaxException | RuntimeException ignored) {
                // a failing provider offers nothing
            }
        }
        return all.buildFuture();
    }
}
