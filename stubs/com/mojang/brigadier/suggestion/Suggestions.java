// Stand-in for Brigadier's list of suggestions.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.List;

public record Suggestions(StringRange getRange, List<Suggestion> getList) {}
