/*
 * Holds the timer's per-world state, stored in the server's saved data under the eventtimer:timer
 * id and encoded by a record codec. The fields are public and are changed directly by command
 * handlers and by tick, which then call setDirty so the change is written out. Decoding clamps the
 * duration to at least 1 second and remaining ticks to at least 0.
 */
package com.zenviza.eventtimer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class TimerData extends SavedData {
	public int durationSeconds = 300;
	/**
	 * Matches durationSeconds at 20 ticks per second: 300 times 20 is 6000.
	 */
	public int remainingTicks = 6000;
	public boolean running = false;
	public String title = "Time left";
	public String color = "PURPLE";
	public String action = "none";
	public String message = "Time is up!";
	public String finishSound = "minecraft:entity.ender_dragon.growl";
	/**
	 * Decoded lists are copied in by create, so this list stays mutable even when the codec
	 * default List.of() is used.
	 */
	public final List<String> commands = new ArrayList<>();

	/**
	 * Every key is optional, with defaults that mirror the field initializers, so a save missing
	 * any key still loads.
	 */
	public static final Codec<TimerData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.INT.optionalFieldOf("Duration", 300).forGetter(data -> data.durationSeconds),
		Codec.INT.optionalFieldOf("Remaining", 6000).forGetter(data -> data.remainingTicks),
		Codec.BOOL.optionalFieldOf("Running", false).forGetter(data -> data.running),
		Codec.STRING.optionalFieldOf("Title", "Time left").forGetter(data -> data.title),
		Codec.STRING.optionalFieldOf("Color", "PURPLE").forGetter(data -> data.color),
		Codec.STRING.optionalFieldOf("Action", "none").forGetter(data -> data.action),
		Codec.STRING.optionalFieldOf("Message", "Time is up!").forGetter(data -> data.message),
		Codec.STRING.optionalFieldOf("FinishSound", "minecraft:entity.ender_dragon.growl").forGetter(data -> data.finishSound),
		Codec.STRING.listOf().optionalFieldOf("Commands", List.of()).forGetter(data -> data.commands)
	).apply(instance, TimerData::create));

	/**
	 * TimerData::new supplies the field defaults when the world has no saved timer yet.
	 */
	public static final SavedDataType<TimerData> TYPE = new SavedDataType<>(Identifier.fromNamespaceAndPath(EventTimer.ID, "timer"), TimerData::new, CODEC, null);

	public static TimerData get(MinecraftServer server) { return server.getDataStorage().computeIfAbsent(TYPE); }

	private static TimerData create(Integer durationSeconds, Integer remainingTicks, Boolean running, String title, String color, String action, String message, String finishSound, List<String> commands) {
		var data = new TimerData();
		// For example, a stored Duration of 0 becomes 1, which keeps the progress division in sync
		// nonzero, and a Remaining of -5 becomes 0.
		data.durationSeconds = Math.max(1, durationSeconds); data.remainingTicks = Math.max(0, remainingTicks); data.running = running;
		data.title = title; data.color = color; data.action = action; data.message = message; data.finishSound = finishSound;
		data.commands.addAll(commands);
		return data;
	}
}
