// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a line against it, runs and completes it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getLiteral());
    }

    /** The node reached by following the named children from the root, or null. */
    public CommandNode<S> findNode(java.util.Collection<String> path) {
        CommandNode<S> node = root;
        for (String name : path) {
            node = node.getChild(name);
            if (node == null) return null;
        }
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        Object[] found = find(root, new StringReader(input), source, new LinkedHashMap<>(), error);
        if (found == null) {
            throw error[0] != null ? error[0] : CommandSyntaxException.of("Unknown or incomplete command", new StringReader(input));
        }
        @SuppressWarnings("unchecked") CommandNode<S> node = (CommandNode<S>) found[0];
        @SuppressWarnings("unchecked") Map<String, Object> args = (Map<String, Object>) found[1];
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    private Object[] find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, CommandSyntaxException[] error) {
        if (!reader.canRead()) {
            if (node.getCommand() != null) return new Object[] {node, args};
            record(error, CommandSyntaxException.of("Unknown or incomplete command", reader));
            return null;
        }
        if (node != root) reader.skip();
        record(error, CommandSyntaxException.of(node == root ? "Unknown or incomplete command" : "Incorrect argument for command", reader));
        for (CommandNode<S> child : relevant(node, reader)) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(reader);
            Object value;
            try {
                value = child.parse(r);
            } catch (CommandSyntaxException e) {
                record(error, e);
                continue;
            }
            if (r.canRead() && r.peek() != ' ') {
                record(error, CommandSyntaxException.of("Expected whitespace to end one argument, but found trailing data", r));
                continue;
            }
            Map<String, Object> next = new LinkedHashMap<>(args);
            if (child instanceof ArgumentCommandNode) next.put(child.getName(), value);
            Object[] found = find(child, r, source, next, error);
            // Takes the first path that parses to a node with a command, whereas Brigadier keeps
            // every candidate parse, sorts them, and fails if the best one ends without a command.
            if (found != null) return found;
        }
        return null;
    }

    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        List<CommandNode<S>> list = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode)) list.add(c);
        return list;
    }

    private static void record(CommandSyntaxException[] error, CommandSyntaxException e) {
        if (error[0] == null || e.getCursor() >= error[0].getCursor()) error[0] = e;
    }

    /** Completions for the last word of input, from every node the preceding words lead to. */
    public Suggestions getCompletionSuggestions(String input, S source) {
        // Completions always start after the last space, so a quoted or greedy argument containing
        // spaces is completed from its last word only, whereas Brigadier starts at the node being
        // typed, takes ParseResults and returns a CompletableFuture.
        int start = input.lastIndexOf(' ') + 1;
        TreeSet<String> out = new TreeSet<>();
        collect(root, new StringReader(input), source, new LinkedHashMap<>(), start, out);
        return new Suggestions(start, new ArrayList<>(out));
    }

    private void collect(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, int start, TreeSet<String> out) {
        if (node != root) {
            if (!reader.canRead()) return;
            reader.skip();
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (reader.getCursor() == start) {
                SuggestionsBuilder b = new SuggestionsBuilder(reader.getString(), start);
                CommandContext<S> ctx = new CommandContext<>(source, reader.getString(), args);
                try {
                    if (child instanceof LiteralCommandNode<S> l) {
                        if (l.getLiteral().toLowerCase().startsWith(b.getRemainingLowerCase())) b.suggest(l.getLiteral());
                    } else if (child instanceof ArgumentCommandNode<S, ?> a) {
                        if (a.getCustomSuggestions() != null) a.getCustomSuggestions().getSuggestions(ctx, b).join();
                        else a.getType().listSuggestions(ctx, b).join();
                    }
                } catch (CommandSyntaxException ignored) {
                }
                out.addAll(b.build().getList());
                continue;
            }
            StringReader r = new StringReader(reader);
            try {
                Object value = child.parse(r);
                if (r.canRead() && r.peek() != ' ') continue;
                Map<String, Object> next = new LinkedHashMap<>(args);
                if (child instanceof ArgumentCommandNode) next.put(child.getName(), value);
                collect(child, r, source, next, start, out);
            } catch (CommandSyntaxException ignored) {
            }
        }
    }
}
