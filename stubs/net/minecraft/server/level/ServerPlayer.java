// Stand-in for Minecraft's player: what reaches its client is printed.
package net.minecraft.server.level;

import java.util.Random;

import net.minecraft.network.chat.Component;

public class ServerPlayer {
	public final String name;
	public final Connection connection = this::print;
	private final Random random = new Random();

	public ServerPlayer(String name) { this.name = name; }
	/**
	 * Every player stands at 0.5, 64, 0.5 here instead of at a live position.
	 */
	public double getX() { return 0.5; }
	public double getY() { return 64; }
	public double getZ() { return 0.5; }
	public Random getRandom() { return random; }
	public void sendSystemMessage(Component message) { print(message.getString()); }
	void print(Object line) { System.out.println("[" + name + "] " + line); }

	public interface Connection { void send(Object packet); }
}
