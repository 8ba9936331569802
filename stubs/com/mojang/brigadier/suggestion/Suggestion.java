// Stand-in for Brigadier's suggestion.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public record Suggestion(StringRange getRange, String getText, String getTooltip) {}
