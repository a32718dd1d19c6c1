// Stand-in for Brigadier's CommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;

public class CommandNode<S> {
    public final String name;
    public final Command<S> command;
    public final CommandNode<S> redirect;
    /**
     * A list; Brigadier keys children by name.
     */
    public final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, Command<S> command, CommandNode<S> redirect) {
        this.name = name;
        this.command = command;
        this.redirect = redirect;
    }
}
