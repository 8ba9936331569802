// Stand-in for DataFixerUpper's codec: a value to plain Java data and back.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public record Codec<A>(Function<A, Object> encoder, Function<Object, A> decoder) {
	public static final Codec<Integer> INT = of(Integer.class);
	public static final Codec<Boolean> BOOL = of(Boolean.class);
	public static final Codec<String> STRING = of(String.class);

	private static <A> Codec<A> of(Class<A> type) { return new Codec<>(value -> value, type::cast); }

	public Object encode(A value) { return encoder.apply(value); }
	public A decode(Object data) { return decoder.apply(data); }
	public Codec<List<A>> listOf() { return new Codec<>(list -> list.stream().map(encoder).toList(), data -> ((List<?>) data).stream().map(decoder).toList()); }
	public MapCodec<A> optionalFieldOf(String name, A defaultValue) { return new MapCodec<>(this, name, defaultValue); }

	// A named field of a Map, with its default where the key is missing.
	public record MapCodec<A>(Codec<A> codec, String name, A defaultValue) {
		public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this, getter); }
		public A decode(Map<?, ?> map) { return map.containsKey(name) ? codec.decode(map.get(name)) : defaultValue; }
	}
}
