// Stand-in for the dedicated server's start: loads the mods, ticks, performs typed lines.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;

public class Main {
	public static void main(String[] args) throws Exception {
		loadMods();
		var server = new MinecraftServer(Path.of("world"));
		// Lines are read on their own thread and performed between ticks, on the tick thread.
		var lines = new LinkedBlockingQueue<String>();
		new Thread(() -> { new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add); lines.add("stop"); }).start();
		while (true) {
			server.tick();
			for (String line; (line = lines.poll()) != null; ) if (!perform(server, line)) { server.stop(); System.exit(0); }
			Thread.sleep(50);
		}
	}

	// Initializes each main entrypoint named in a fabric.mod.json on the classpath.
	public static void loadMods() throws Exception {
		for (var url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
			var entrypoints = Pattern.compile("\"main\"\\s*:\\s*\\[([^]]*)]").matcher(new String(url.openStream().readAllBytes()));
			if (entrypoints.find()) for (var name : entrypoints.group(1).replace("\"", "").split(","))
				((ModInitializer) Class.forName(name.trim()).getDeclaredConstructor().newInstance()).onInitialize();
		}
	}

	// Performs one typed line; false for stop.
	public static boolean perform(MinecraftServer server, String line) {
		var players = server.getPlayerList().getPlayers();
		var player = players.stream().filter(online -> line.startsWith(online.name + ": ")).findFirst();
		var source = player.map(online -> new CommandSourceStack(online::sendSystemMessage, server, LevelBasedPermissionSet.ALL)).orElse(server.createCommandSourceStack());
		String text = player.map(online -> line.substring(online.name.length() + 2)).orElse(line);
		if (line.equals("stop")) return false;
		if (line.startsWith("join ")) players.add(new ServerPlayer(line.substring(5)));
		else if (line.startsWith("leave ")) players.removeIf(online -> online.name.equals(line.substring(6)));
		else if (text.endsWith("\t")) {
			// As the chat box: each suggestion replaces the typed text from its range's start.
			String typed = text.substring(0, text.length() - 1), command = typed.startsWith("/") ? typed.substring(1) : typed;
			var dispatcher = server.getCommands().getDispatcher();
			for (var suggestion : dispatcher.getCompletionSuggestions(dispatcher.parse(command, source), command.length()).join().getList())
				source.sendSuccess(() -> Component.literal(typed.substring(0, typed.length() - command.length() + suggestion.getRange().getStart()) + suggestion.getText()), false);
		} else server.getCommands().performPrefixedCommand(source, text);
		return true;
	}
}
