/*
 * Runs a server-side countdown shown to players as a boss bar and controlled by an /eventtimer
 * command tree that requires the gamemaster command permission. Each command handler edits the
 * shared TimerData for the command source's server, marks it dirty and usually calls sync to
 * redraw the bar. The end-of-tick handler counts remainingTicks down while running and resyncs
 * once per whole second. At zero it stops, runs the chosen finish action, then plays the finish
 * sound to each online player. The bar and its owning server live in static fields, and these are
 * cleared when the server stops.
 */
package com.zenviza.eventtimer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;

public class EventTimer implements ModInitializer {
	public static final String ID = "eventtimer";
	/**
	 * The one boss bar shared by every player, created lazily by sync and dropped by stopped.
	 */
	private static ServerBossEvent bar;
	/**
	 * Server the current bar was built for; a sync call with any other server replaces the bar.
	 */
	private static MinecraftServer activeServer;

	@Override
	public void onInitialize() {
		CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> register(dispatcher));
		// Runs after every server tick, so at 20 ticks per second one displayed second equals 20
		// calls to tick.
		ServerTickEvents.END_SERVER_TICK.register(EventTimer::tick);
		// Without this reset the static bar and server reference would outlive the server that
		// owned them.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> stopped());
	}

	/**
	 * Success handlers return 1 and failures return 0 through reply and failure, except list,
	 * which returns the number of lines it printed.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(
			Commands.literal(ID).requires(stack -> stack.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
			.then(Commands.literal("set").then(Commands.argument("seconds", IntegerArgumentType.integer(1, 86400)).executes(context -> {
				var data = TimerData.get(context.getSource().getServer());
				data.durationSeconds = IntegerArgumentType.getInteger(context, "seconds");
				// Setting loads the full duration but leaves the timer stopped; for example 90
				// seconds gives 1800 ticks, and the upper bound of 86400 seconds is 1,728,000
				// ticks, which fits in an int.
				data.remainingTicks = data.durationSeconds * 20;
				data.running = false;
				data.setDirty();
				sync(context.getSource().getServer(), data);
				return reply(context.getSource(), "Timer set to " + data.durationSeconds + " seconds.");
			})))
			.then(Commands.literal("title").then(Commands.argument("text", StringArgumentType.greedyString()).executes(context -> {
				var data = TimerData.get(context.getSource().getServer());
				data.title = StringArgumentType.getString(context, "text");
				data.setDirty();
				sync(context.getSource().getServer(), data);
				return reply(context.getSource(), "Timer title set to: " + data.title);
			})))
			.then(Commands.literal("color").then(Commands.argument("color", StringArgumentType.word()).suggests((context, builder) -> {
				// Suggestions are lowercase enum names, and execution uppercases the input, so
				// either case is accepted.
				for (var color : BossEvent.BossBarColor.values()) builder.suggest(color.name().toLowerCase(Locale.ROOT));
				return builder.buildFuture();
			}).executes(context -> {
				String value = StringArgumentType.getString(context, "color").toUpperCase(Locale.ROOT);
				// valueOf only validates here; the uppercase name string is what is stored, and
				// sync parses it again.
				try { BossEvent.BossBarColor.valueOf(value); }
				catch (IllegalArgumentException exception) { context.getSource().sendFailure(Component.literal("Unknown bossbar color.")); return 0; }
				var data = TimerData.get(context.getSource().getServer());
				data.color = value;
				data.setDirty();
				sync(context.getSource().getServer(), data);
				return reply(context.getSource(), "Timer color: " + value.toLowerCase(Locale.ROOT));
			})))
			.then(Commands.literal("sound").then(Commands.literal("off").executes(context -> {
				// An empty finishSound is the marker that makes tick skip the sound.
				var data = TimerData.get(context.getSource().getServer()); data.finishSound = ""; data.setDirty();
				return reply(context.getSource(), "Finish sound disabled.");
			})).then(Commands.argument("sound_id", StringArgumentType.greedyString()).suggests((context, builder) -> {
				// Matching is a prefix test on the full namespaced id, so typing
				// "minecraft:entity" narrows the list, while "entity" alone matches ids only if
				// they start with it.
				String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
				for (var id : BuiltInRegistries.SOUND_EVENT.keySet()) {
					String text = id.toString();
					if (text.startsWith(remaining)) builder.suggest(text);
				}
				return builder.buildFuture();
			}).executes(context -> {
				String text = StringArgumentType.getString(context, "sound_id");
				var id = Identifier.tryParse(text);
				// tryParse yields null for malformed text; that case and an id missing from the
				// sound registry are both rejected before anything is saved.
				if (id == null || !BuiltInRegistries.SOUND_EVENT.containsKey(id)) return failure(context.getSource(), "Unknown sound: " + text);
				var data = TimerData.get(context.getSource().getServer()); data.finishSound = id.toString(); data.setDirty();
				return reply(context.getSource(), "Finish sound set to " + id);
			})))
			.then(Commands.literal("start").executes(context -> { var data = TimerData.get(context.getSource().getServer()); data.remainingTicks = data.durationSeconds * 20; data.running = true; data.setDirty(); sync(context.getSource().getServer(), data); return reply(context.getSource(), "Timer started."); }))
			.then(Commands.literal("pause").executes(context -> { var data = TimerData.get(context.getSource().getServer()); data.running = false; data.setDirty(); sync(context.getSource().getServer(), data); return reply(context.getSource(), "Timer paused."); }))
			.then(Commands.literal("resume").executes(context -> { var data = TimerData.get(context.getSource().getServer()); if (data.remainingTicks <= 0) return failure(context.getSource(), "Timer has finished. Use /eventtimer start."); data.running = true; data.setDirty(); sync(context.getSource().getServer(), data); return reply(context.getSource(), "Timer resumed."); }))
			.then(Commands.literal("stop").executes(context -> { var data = TimerData.get(context.getSource().getServer()); data.running = false; data.remainingTicks = data.durationSeconds * 20; data.setDirty(); sync(context.getSource().getServer(), data); return reply(context.getSource(), "Timer stopped and reset."); }))
			.then(Commands.literal("status").executes(context -> { var data = TimerData.get(context.getSource().getServer()); String commands = data.action.equals("commands") ? " (" + data.commands.size() + " commands)" : ""; return reply(context.getSource(), (data.running ? "Running" : "Stopped") + ", " + format(data.remainingTicks) + " left; action: " + data.action + commands); }))
			.then(Commands.literal("action").then(Commands.literal("none").executes(context -> { var data = TimerData.get(context.getSource().getServer()); data.action = "none"; data.setDirty(); return reply(context.getSource(), "Timer will do nothing when it finishes."); })).then(Commands.literal("message").then(Commands.argument("text", StringArgumentType.greedyString()).executes(context -> { var data = TimerData.get(context.getSource().getServer()); data.action = "message"; data.message = StringArgumentType.getString(context, "text"); data.setDirty(); return reply(context.getSource(), "Timer will announce: " + data.message); })))
			.then(Commands.literal("command").then(Commands.literal("add").then(Commands.argument("command", StringArgumentType.greedyString()).suggests((context, builder) -> suggestCommand(context.getSource(), builder)).executes(context -> {
				// The text is trimmed and one leading slash removed, because stored commands are
				// later run without a slash.
				var data = TimerData.get(context.getSource().getServer()); String command = StringArgumentType.getString(context, "command").trim(); if (command.startsWith("/")) command = command.substring(1);
				if (command.isBlank()) return failure(context.getSource(), "Specify a command."); if (data.commands.size() >= 16) return failure(context.getSource(), "Maximum 16 commands.");
				// Leftover unread input after parsing means the text did not match a command, and
				// no command on the last node means it stops before anything runnable. Parsing uses
				// the adding player's source, not the owner-level source used when the command runs.
				var parse = context.getSource().getServer().getCommands().getDispatcher().parse(command, context.getSource()); if (parse.getReader().canRead() || parse.getContext().getCommand() == null) return failure(context.getSource(), "Unknown or incomplete command: /" + command);
				// Adding a command also switches the finish action to commands, so earlier message
				// settings stop applying.
				data.action = "commands"; data.commands.add(command); data.setDirty(); return reply(context.getSource(), "Added finish command #" + data.commands.size() + ": /" + command);
			})))
			.then(Commands.literal("clear").executes(context -> { var data = TimerData.get(context.getSource().getServer()); data.commands.clear(); data.action = "none"; data.setDirty(); return reply(context.getSource(), "Finish commands cleared; action set to none."); }))
			.then(Commands.literal("list").executes(context -> { var data = TimerData.get(context.getSource().getServer()); if (data.commands.isEmpty()) return reply(context.getSource(), "No finish commands set."); for (int i = 0; i < data.commands.size(); i++) { String line = (i + 1) + ". /" + data.commands.get(i); context.getSource().sendSuccess(() -> Component.literal(line), false); } return data.commands.size(); }))))
		);
	}

	/**
	 * Passing false to sendSuccess keeps the feedback from being broadcast to other operators.
	 */
	private static int reply(CommandSourceStack source, String text) { source.sendSuccess(() -> Component.literal(text), false); return 1; }
	private static int failure(CommandSourceStack source, String text) { source.sendFailure(Component.literal(text)); return 0; }

	// Completes the nested command text and shifts the ranges past the argument start and an optional leading slash.
	private static CompletableFuture<Suggestions> suggestCommand(CommandSourceStack source, SuggestionsBuilder builder) {
		String input = builder.getRemaining();
		// The dispatcher parses only the text after the slash, so its ranges are relative to that
		// text and must be shifted back.
		int slash = input.startsWith("/") ? 1 : 0;
		String command = input.substring(slash);
		var dispatcher = source.getServer().getCommands().getDispatcher();
		var parse = dispatcher.parse(command, source);
		// Completion is requested at the end of the typed text, as if the cursor were there.
		return dispatcher.getCompletionSuggestions(parse, command.length()).thenApply(suggestions -> {
			// For example, if the argument starts at column 20 and the input is "/say hi", then
			// slash is 1 and start is 21, so a suggestion at range 0 to 3 becomes 21 to 24.
			int start = builder.getStart() + slash; List<Suggestion> shifted = new ArrayList<>();
			for (var suggestion : suggestions.getList()) { var range = suggestion.getRange(); shifted.add(new Suggestion(StringRange.between(start + range.getStart(), start + range.getEnd()), suggestion.getText(), suggestion.getTooltip())); }
			var range = suggestions.getRange(); return new Suggestions(StringRange.between(start + range.getStart(), start + range.getEnd()), shifted);
		});
	}

	// Ticks to mm:ss, rounding partial seconds up.
	private static String format(int ticks) { int seconds = (Math.max(0, ticks) + 19) / 20; return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60); }

	/**
	 * Pushes the saved state onto the bar and decides which online players see it.
	 */
	private static void sync(MinecraftServer server, TimerData data) {
		if (activeServer != server || bar == null) {
			// The placeholder name and color are overwritten by the lines below on this same call.
			activeServer = server; bar = new ServerBossEvent(UUID.randomUUID(), Component.literal("Timer"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
		}
		// Remaining time is rounded up by format, so 1201 ticks shows as 01:01 and the final tick
		// still shows 00:01.
		bar.setName(Component.literal(data.title + "  " + format(data.remainingTicks)));
		// A stored color that is not an enum name, such as one from an edited save, falls back to
		// purple.
		try { bar.setColor(BossEvent.BossBarColor.valueOf(data.color)); } catch (IllegalArgumentException invalidColor) { bar.setColor(BossEvent.BossBarColor.PURPLE); }
		// Progress is remaining over total ticks, clamped to 0..1; for example 3000 of 6000 gives
		// 0.5. durationSeconds is at least 1 through both the set range and decoding, so the
		// divisor is nonzero.
		bar.setProgress(Math.max(0f, Math.min(1f, data.remainingTicks / (data.durationSeconds * 20.0f))));
		// While running, any online player not yet on the bar is added, which picks up players who
		// joined since the last sync.
		bar.setVisible(data.running); for (ServerPlayer player : server.getPlayerList().getPlayers()) if (data.running && !bar.getPlayers().contains(player)) bar.addPlayer(player);
		// A copy is iterated because removePlayer changes the bar's player set; when stopped every
		// viewer is removed, and otherwise only players no longer online.
		for (ServerPlayer player : new ArrayList<>(bar.getPlayers())) if (!data.running || !server.getPlayerList().getPlayers().contains(player)) bar.removePlayer(player);
	}

	private static void tick(MinecraftServer server) {
		// The greater-than-zero guard keeps the count from going negative, so zero is reached
		// exactly once per run.
		var data = TimerData.get(server); if (!data.running) return; if (data.remainingTicks > 0) data.remainingTicks--;
		if (data.remainingTicks == 0) {
			// running is cleared before any action runs, so later ticks return early and the
			// finish fires only once.
			data.running = false; data.setDirty(); sync(server, data);
			if (data.action.equals("message")) server.getPlayerList().broadcastSystemMessage(Component.literal(data.message), false);
			else if (data.action.equals("commands")) {
				// Stored commands run from the server's own source with owner permission, whatever
				// permission the player who added them had.
				var source = server.createCommandSourceStack().withPermission(LevelBasedPermissionSet.OWNER);
				// A copy is iterated so that a stored command that edits the list, such as
				// clearing it, cannot disturb the loop.
				for (String command : new ArrayList<>(data.commands)) server.getCommands().performPrefixedCommand(source, command);
			}
			// The sound is skipped when finishSound is empty, cannot be parsed, or names no
			// registered sound event.
			var sound = data.finishSound.isEmpty() ? null : Identifier.tryParse(data.finishSound); var holder = sound == null ? null : BuiltInRegistries.SOUND_EVENT.get(sound).orElse(null);
			// The packet is sent to each player at their own position, so everyone hears it
			// wherever they are, at volume and pitch 1.
			if (holder != null) for (ServerPlayer player : server.getPlayerList().getPlayers()) player.connection.send(new ClientboundSoundPacket(holder, SoundSource.MASTER, player.getX(), player.getY(), player.getZ(), 1f, 1f, player.getRandom().nextLong()));
		} else if (data.remainingTicks % 20 == 0) { data.setDirty(); sync(server, data); }
	}

	/**
	 * Removes viewers from the old bar and clears both statics, so the next server's first sync
	 * builds a fresh bar.
	 */
	private static void stopped() { if (bar != null) bar.removeAllPlayers(); bar = null; activeServer = null; }
}
