/*
 * Replays scripted console sessions against the timer mod and compares all printed output with the
 * script. expect performs typed lines through Main.perform, runs ticks, and gathers the other
 * lines as the expected text. Each test has its own world folder, so saved timer data survives a
 * "> stop" restart only within one test.
 */
package com.zenviza.eventtimer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Transcripts for the stand-in server: "> " lines are typed ("> stop" restarts it), "@N" passes N ticks, the rest is printed.
class EventTimerTest {
	@TempDir Path world;

	/**
	 * Must run before any MinecraftServer exists, since Commands reads the registered command
	 * callbacks in its constructor.
	 */
	@BeforeAll static void load() throws Exception { Main.loadMods(); }

	/**
	 * Perform returns false only for stop. The server is then stopped, which saves its data, and a
	 * fresh one on the same world, with no players, replaces it.
	 */
	void expect(String transcript) {
		var console = System.out; var out = new ByteArrayOutputStream(); var expected = new StringBuilder(); var server = new MinecraftServer(world);
		System.setOut(new PrintStream(out, true));
		for (var line : transcript.split("\n")) {
			// In these transcripts 20 ticks make one second of countdown.
			if (line.startsWith("@")) for (int tick = Integer.parseInt(line.substring(1)); tick > 0; tick--) server.tick();
			else if (!line.startsWith("> ")) expected.append(line).append('\n');
			else if (!Main.perform(server, line.substring(2))) { server.stop(); server = new MinecraftServer(world); }
		}
		// Restored before asserting, so a mismatch report goes to the real console.
		System.setOut(console);
		assertEquals(expected.toString(), out.toString());
	}

	/**
	 * Alex's line runs with his permission set, which the command's requires test refuses, so
	 * parsing reports an unknown command.
	 */
	@Test void loading() {
		expect("""
		> eventtimer status
		Stopped, 05:00 left; action: none
		> join alex
		> alex: eventtimer status
		[alex] Error: Unknown or incomplete command
		""");
	}

	/**
	 * 0 and 86401 fail the integer argument's bounds while parsing, so they get the generic error
	 * rather than a message from the mod.
	 */
	@Test void settingsRefused() {
		expect("""
		> eventtimer set 0
		Error: Unknown or incomplete command
		> eventtimer set 86401
		Error: Unknown or incomplete command
		> eventtimer color teal
		Error: Unknown bossbar color.
		> eventtimer sound block.bell.nope
		Error: Unknown sound: block.bell.nope
		> eventtimer sound Bad
		Error: Unknown sound: Bad
		""");
	}

	/**
	 * Set halts the countdown, or the 40 ticks before pause would have used both seconds. After
	 * the timer finishes, resume is refused and stop restores the full duration.
	 */
	@Test void control() {
		expect("""
		> eventtimer start
		Timer started.
		> eventtimer set 2
		Timer set to 2 seconds.
		@20
		> eventtimer resume
		Timer resumed.
		@20
		> eventtimer pause
		Timer paused.
		@20
		> eventtimer status
		Stopped, 00:01 left; action: none
		> eventtimer resume
		Timer resumed.
		@20
		> eventtimer resume
		Error: Timer has finished. Use /eventtimer start.
		> eventtimer stop
		Timer stopped and reset.
		> eventtimer status
		Stopped, 00:02 left; action: none
		""");
	}

	/**
	 * The bar updates once per 20 ticks. At tick 10 it still reads 00:03. At tick 20 it reads
	 * 00:02 with progress 2/3, shown as 67%, and only then is bob added and alex removed.
	 */
	@Test void countdown() {
		expect("""
		> eventtimer title Boss
		Timer title set to: Boss
		> eventtimer color Red
		Timer color: red
		> join alex
		> eventtimer set 3
		Timer set to 3 seconds.
		> eventtimer start
		[alex] bar shown: Boss  00:03, RED, 100%
		Timer started.
		> join bob
		@10
		> eventtimer status
		Running, 00:03 left; action: none
		> leave alex
		@10
		[alex] bar name: Boss  00:02
		[alex] bar progress: 67%
		[bob] bar shown: Boss  00:02, RED, 67%
		[alex] bar hidden
		> eventtimer pause
		[bob] bar hidden
		Timer paused.
		""");
	}

	/**
	 * The second run prints nothing, so action none and sound off clear both finish effects.
	 */
	@Test void finish() {
		expect("""
		> eventtimer set 1
		Timer set to 1 seconds.
		> eventtimer action message Go!
		Timer will announce: Go!
		> eventtimer sound minecraft:block.bell.use
		Finish sound set to minecraft:block.bell.use
		> eventtimer start
		Timer started.
		> join alex
		@40
		Go!
		[alex] Go!
		[alex] sound minecraft:block.bell.use at 0.5 64.0 0.5
		> eventtimer action none
		Timer will do nothing when it finishes.
		> eventtimer sound off
		Finish sound disabled.
		> leave alex
		> eventtimer start
		Timer started.
		> join alex
		@20
		""");
	}

	/**
	 * Commands are parsed when added, with a leading slash dropped. After clear, sixteen more fill
	 * the list and the seventeenth is refused.
	 */
	@Test void finishCommands() {
		var limit = new StringBuilder();
		for (int command = 1; command <= 16; command++) limit.append("> eventtimer action command add eventtimer stop\nAdded finish command #" + command + ": /eventtimer stop\n");
		expect("""
		> eventtimer action command add eventtimer nope
		Error: Unknown or incomplete command: /eventtimer nope
		> eventtimer action command add eventtimer set
		Error: Unknown or incomplete command: /eventtimer set
		> eventtimer action command add \s
		Error: Specify a command.
		> eventtimer action command add /eventtimer title Done
		Added finish command #1: /eventtimer title Done
		> eventtimer action command list
		1. /eventtimer title Done
		> eventtimer set 1
		Timer set to 1 seconds.
		> eventtimer start
		Timer started.
		@20
		Timer title set to: Done
		> eventtimer action command clear
		Finish commands cleared; action set to none.
		> eventtimer action command list
		No finish commands set.
		""" + limit + "> eventtimer action command add eventtimer stop\nError: Maximum 16 commands.\n");
	}

	/**
	 * Each line echoes the typed text up to the suggestion's start, followed by the suggestion.
	 */
	@Test void completion() {
		expect("""
		> eventtimer color \t
		eventtimer color pink
		eventtimer color blue
		eventtimer color red
		eventtimer color green
		eventtimer color yellow
		eventtimer color purple
		eventtimer color white
		> eventtimer sound minecraft:block\t
		eventtimer sound minecraft:block.bell.use
		eventtimer sound minecraft:block.note_block.pling
		> eventtimer action command add eventtimer co\t
		eventtimer action command add eventtimer color
		> /eventtimer action command add /eventtimer co\t
		/eventtimer action command add /eventtimer color
		""");
	}

	/**
	 * After the restart, 20 ticks show 00:02, so the running state and remaining time were saved.
	 */
	@Test void stopAndRestart() {
		expect("""
		> join alex
		> eventtimer set 3
		Timer set to 3 seconds.
		> eventtimer start
		[alex] bar shown: Time left  00:03, PURPLE, 100%
		Timer started.
		> stop
		[alex] bar hidden
		> join alex
		@20
		[alex] bar shown: Time left  00:02, PURPLE, 67%
		""");
	}

	/**
	 * Start then reads 00:01, so duration 0 loaded as one second. Remaining -5 with Running true
	 * finishes on the first tick.
	 */
	@Test void savedDefaultsAndClamps() throws Exception {
		var file = Files.createDirectories(world.resolve("data/eventtimer")).resolve("timer.dat");
		try (var data = new ObjectOutputStream(Files.newOutputStream(file))) { data.writeObject(Map.of("Duration", 0, "Remaining", -5, "Running", true, "Action", "message")); }
		expect("""
		@1
		Time is up!
		> eventtimer start
		Timer started.
		> eventtimer status
		Running, 00:01 left; action: message
		""");
	}
}
