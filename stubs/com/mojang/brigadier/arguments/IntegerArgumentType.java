// Stand-in for Brigadier's whole-number argument, within its bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandDispatcher;

public record IntegerArgumentType(int min, int max) implements CommandDispatcher.ArgumentType<Integer> {
	public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
	public static int getInteger(CommandDispatcher.CommandContext<?> context, String name) { return context.getArgument(name); }

	public Integer parse(String text) {
		// Bad input is a plain mismatch here. Brigadier throws bound or integer errors.
		try { int value = Integer.parseInt(text); return value < min || value > max ? null : value; }
		catch (NumberFormatException notNumber) { return null; }
	}
}
