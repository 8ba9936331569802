// Stand-in for Brigadier's text argument: a word of letters, digits and _-.+, or the rest where greedy.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandDispatcher;

public record StringArgumentType(boolean greedy) implements CommandDispatcher.ArgumentType<String> {
	public static StringArgumentType word() { return new StringArgumentType(false); }
	public static StringArgumentType greedyString() { return new StringArgumentType(true); }
	public static String getString(CommandDispatcher.CommandContext<?> context, String name) { return context.getArgument(name); }
	public String parse(String text) { return greedy || text.matches("[\\w.+-]+") ? text : null; }
}
