// Stand-in for Brigadier's suggestions builder.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public record SuggestionsBuilder(String input, int getStart, List<Suggestion> list) {
	public SuggestionsBuilder(String input, int start) { this(input, start, new ArrayList<>()); }
	public String getRemaining() { return input.substring(getStart); }
	public SuggestionsBuilder suggest(String text) { list.add(new Suggestion(StringRange.between(getStart, input.length()), text, null)); return this; }
	/**
	 * Builds in insertion order, where Brigadier sorts the texts.
	 */
	public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(new Suggestions(StringRange.between(getStart, input.length()), list)); }
}
