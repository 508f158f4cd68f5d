// Stand-in for Brigadier's CommandNode: a named tree node with children and an optional command.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final String name;
    private Command<S> command;

    protected CommandNode(String name, Command<S> command) {
        this.name = name;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** Returns the child now in the tree: a node named like an existing child is merged into it. */
    public CommandNode<S> addChild(CommandNode<S> node) {
        CommandNode<S> old = children.putIfAbsent(node.name, node);
        if (old == null) {
            return node;
        }
        if (node.command != null) {
            old.command = node.command;
        }
        node.getChildren().forEach(old::addChild);
        return old;
    }
}
