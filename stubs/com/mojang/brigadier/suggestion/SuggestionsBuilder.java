// Stand-in for Mojang's Brigadier com.mojang.brigadier.suggestion.SuggestionsBuilder.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    /** What is typed of the argument being completed. */
    public String getRemaining() {
        return this.input.substring(this.start);
    }

    public SuggestionsBuilder suggest(String text) {
        // Brigadier skips a text equal to what is already typed; this stub adds it anyway.
        this.result.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(this.result));
    }
}
