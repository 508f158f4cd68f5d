// Stand-in for Brigadier's ArgumentBuilder: fluent building of a node, its children and command.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    final String name;
    Command<S> command;

    ArgumentBuilder(String name) {
        this.name = name;
    }

    public T then(ArgumentBuilder<S, ?> argument) {
        // In this stub the child is built only when this node is built, unlike Brigadier, which
        // builds it at once.
        arguments.add(argument);
        return self();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    public abstract CommandNode<S> build();

    <N extends CommandNode<S>> N withChildren(N node) {
        arguments.forEach(argument -> node.addChild(argument.build()));
        return node;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
