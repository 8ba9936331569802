// Stand-in for Minecraft's command source.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;

public record CommandSourceStack(Consumer<Component> output, MinecraftServer getServer, LevelBasedPermissionSet permissions) {
	public CommandSourceStack withPermission(LevelBasedPermissionSet permissions) { return new CommandSourceStack(output, getServer, permissions); }
	public void sendSuccess(Supplier<Component> message, boolean broadcast) { output.accept(message.get()); }
	/**
	 * Minecraft marks failures in red instead of adding this prefix.
	 */
	public void sendFailure(Component message) { output.accept(Component.literal("Error: " + message.getString())); }
}
