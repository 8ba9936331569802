// Stand-in for Minecraft's registries: a few vanilla sounds.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
	public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(new LinkedHashMap<>());
	static {
		// Only these four sounds are registered, so any other vanilla sound is unknown here.
		for (var path : new String[] {"entity.ender_dragon.growl", "block.bell.use", "block.note_block.pling", "entity.player.levelup"}) {
			var id = Identifier.fromNamespaceAndPath("minecraft", path);
			SOUND_EVENT.map.put(id, new SoundEvent(id));
		}
	}

	public record Registry<T>(Map<Identifier, T> map) {
		public Set<Identifier> keySet() { return map.keySet(); }
		public boolean containsKey(Identifier id) { return map.containsKey(id); }
		public Optional<T> get(Identifier id) { return Optional.ofNullable(map.get(id)); }
	}
}
