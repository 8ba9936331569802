// Stand-in for Minecraft's boss bar: what its players see is printed.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
	private final Set<ServerPlayer> players = new LinkedHashSet<>();
	private String name;
	private BossBarColor color;
	private float progress = 1;
	private boolean visible = true;

	/**
	 * The id and overlay are dropped, whereas Minecraft keeps both and sends them to players.
	 */
	public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) { this.name = name.getString(); this.color = color; }

	public void setName(Component name) { if (!name.getString().equals(this.name)) show("name", this.name = name.getString()); }
	public void setColor(BossBarColor color) { if (color != this.color) show("color", this.color = color); }
	public void setProgress(float progress) { if (progress != this.progress) show("progress", Math.round((this.progress = progress) * 100) + "%"); }
	public void setVisible(boolean visible) {
		if (visible == this.visible) return;
		this.visible = visible;
		for (var player : players) player.print(visible ? shown() : "bar hidden");
	}
	public Set<ServerPlayer> getPlayers() { return players; }
	public void addPlayer(ServerPlayer player) { if (players.add(player) && visible) player.print(shown()); }
	public void removePlayer(ServerPlayer player) { if (players.remove(player) && visible) player.print("bar hidden"); }
	public void removeAllPlayers() { new ArrayList<>(players).forEach(this::removePlayer); }

	private String shown() { return "bar shown: " + name + ", " + color + ", " + Math.round(progress * 100) + "%"; }
	private void show(String what, Object value) { if (visible) for (var player : players) player.print("bar " + what + ": " + value); }
}
