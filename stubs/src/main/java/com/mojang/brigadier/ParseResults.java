// Stand-in for Brigadier's ParseResults: what a parse reached and where it stopped.
package com.mojang.brigadier;

import java.util.Map;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
    CommandContext<S> context;
    StringReader reader;
    Map<CommandNode<S>, CommandSyntaxException> exceptions;
    CommandNode<S> last; // deepest node reached
    CommandNode<S> suggestFrom; // node whose children complete the last word
    int suggestStart;

    ParseResults() {
    }

    public CommandContext<S> getContext() {
        return context;
    }

    public StringReader getReader() {
        return reader;
    }

    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }
}
