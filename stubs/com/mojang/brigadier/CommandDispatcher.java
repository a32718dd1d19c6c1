// Stand-in for Brigadier's CommandDispatcher: root literals, each with its own command or a redirect,
// and below them one argument that takes the rest of the line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, CommandNode<S>> roots = new HashMap<>();

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        roots.put(node.name, node);
        return node;
    }

    public int execute(String input, S source) {
        String[] words = input.split(" ", 2);
        CommandNode<S> node = roots.get(words[0]);
        if (node == null) throw new IllegalArgumentException("Unknown command: " + words[0]);
        CommandContext<S> context = new CommandContext<>(source);
        if (words.length > 1) {
            node = (node.redirect != null ? node.redirect : node).children.get(0);
            context.arguments.put(node.name, words[1]);
        }
        return node.command.run(context);
    }
}
