// Stand-in for Minecraft's server: players, commands and the world's data.
package net.minecraft.server;

import com.mojang.serialization.Codec;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class MinecraftServer {
	private final Path world;
	private final PlayerList playerList = new PlayerList();
	private final Commands commands = new Commands();
	private final DataStorage dataStorage = new DataStorage();

	public MinecraftServer(Path world) { this.world = world; }
	public PlayerList getPlayerList() { return playerList; }
	public Commands getCommands() { return commands; }
	public DataStorage getDataStorage() { return dataStorage; }
	public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this::sendSystemMessage, this, LevelBasedPermissionSet.OWNER); }
	public void sendSystemMessage(Component message) { System.out.println(message.getString()); }
	/**
	 * Only the end-of-tick listeners run, and nothing else in a world advances.
	 */
	public void tick() { ServerTickEvents.END_SERVER_TICK.forEach(listener -> listener.accept(this)); }
	/**
	 * Players stay online and are told nothing, whereas Minecraft disconnects them on stop.
	 */
	public void stop() { dataStorage.save(); ServerLifecycleEvents.SERVER_STOPPED.forEach(listener -> listener.accept(this)); }

	public class PlayerList {
		private final List<ServerPlayer> players = new ArrayList<>();

		public List<ServerPlayer> getPlayers() { return players; }
		public void broadcastSystemMessage(Component message, boolean overlay) { sendSystemMessage(message); players.forEach(player -> player.sendSystemMessage(message)); }
	}

	// One instance of each type, kept in data/<namespace>/<path>.dat as Java objects.
	public class DataStorage {
		private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

		@SuppressWarnings("unchecked")
		public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
			if (!cache.containsKey(type)) try {
				if (!Files.exists(file(type))) cache.put(type, type.constructor().get());
				else try (var in = new ObjectInputStream(Files.newInputStream(file(type)))) { cache.put(type, type.codec().decode(in.readObject())); }
			} catch (Exception exception) { throw new IllegalStateException(exception); }
			return (T) cache.get(type);
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		void save() {
			for (var entry : cache.entrySet()) if (entry.getValue().isDirty()) try {
				var file = file(entry.getKey());
				Files.createDirectories(file.getParent());
				try (var out = new ObjectOutputStream(Files.newOutputStream(file))) { out.writeObject(((Codec) entry.getKey().codec()).encode(entry.getValue())); }
			} catch (Exception exception) { throw new IllegalStateException(exception); }
		}

		private Path file(SavedDataType<?> type) { return world.resolve("data/" + type.id().namespace() + "/" + type.id().path() + ".dat"); }
	}
}
