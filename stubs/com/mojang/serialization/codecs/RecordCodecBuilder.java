// Stand-in for DataFixerUpper's record codec: a Map of its fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.Codec.MapCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {
	public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) { return builder.apply(new Instance<>()); }

	public static class Instance<O> {
		private List<RecordCodecBuilder<O, ?>> fields;

		@SafeVarargs public final Instance<O> group(RecordCodecBuilder<O, ?>... fields) { this.fields = List.of(fields); return this; }

		@SuppressWarnings({"unchecked", "rawtypes"})
		public <T1, T2, T3, T4, T5, T6, T7, T8, T9> Codec<O> apply(Instance<O> instance, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, O> constructor) {
			return new Codec<>(value -> {
				Map<String, Object> map = new HashMap<>();
				for (var field : fields) field.encode(value, map);
				return map;
			}, data -> {
				var v = fields.stream().map(field -> field.field.decode((Map<?, ?>) data)).toArray();
				// Decodes only nine-field records, where DataFixerUpper has an apply for each
				// arity.
				return (O) ((Function9) constructor).apply(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]);
			});
		}
	}

	private void encode(O value, Map<String, Object> map) { map.put(field.name(), field.codec().encode(getter.apply(value))); }

	public interface Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9); }
}
