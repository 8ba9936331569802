// Stand-in for Minecraft's commands: no vanilla ones, only the mods'.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.network.chat.Component;

public class Commands {
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	public Commands() { CommandRegistrationCallback.EVENT.forEach(callback -> callback.register(dispatcher, null, null)); }
	public static CommandDispatcher.Node<CommandSourceStack> literal(String name) { return new CommandDispatcher.Node<>(name, null); }
	public static CommandDispatcher.Node<CommandSourceStack> argument(String name, CommandDispatcher.ArgumentType<?> type) { return new CommandDispatcher.Node<>(name, type); }
	public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

	public void performPrefixedCommand(CommandSourceStack source, String command) {
		// Only the message is reported. Minecraft also echoes the failing input with a marker.
		try { dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source); }
		catch (CommandDispatcher.CommandSyntaxException exception) { source.sendFailure(Component.literal(exception.getMessage())); }
	}
}
