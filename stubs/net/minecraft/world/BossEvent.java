// Stand-in for Minecraft's boss bar colors and overlays.
package net.minecraft.world;

public class BossEvent {
	public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
	public enum BossBarOverlay { PROGRESS }
}
