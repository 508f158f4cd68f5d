// Stand-in for Minecraft's SharedSuggestionProvider: suggests the names that start with what is typed.
package net.minecraft;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface class_2172 {
    static CompletableFuture<Suggestions> method_9265(Iterable<String> names, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String name : names) {
            // Matches only at the start here, while the game also matches after each underscore.
            if (name.toLowerCase(Locale.ROOT).startsWith(typed)) {
                builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }
}
