// Stand-in for Brigadier's ArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final String name;
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;
    private CommandNode<S> target;

    protected ArgumentBuilder(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    private T getThis() {
        return (T) this;
    }

    /**
     * Children are added even after redirect; Brigadier throws IllegalStateException for children
     * on a redirected node.
     */
    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T redirect(CommandNode<S> target) {
        this.target = target;
        return getThis();
    }

    public CommandNode<S> build() {
        CommandNode<S> node = new CommandNode<>(name, command, target);
        arguments.forEach(argument -> node.children.add(argument.build()));
        return node;
    }
}
