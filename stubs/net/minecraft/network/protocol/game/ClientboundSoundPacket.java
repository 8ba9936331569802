// Stand-in for Minecraft's sound packet, printed with what it plays.
package net.minecraft.network.protocol.game;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public record ClientboundSoundPacket(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch, long seed) {
	public String toString() { return "sound " + sound.location() + " at " + x + " " + y + " " + z; }
}
