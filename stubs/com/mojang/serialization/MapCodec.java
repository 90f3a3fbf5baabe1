// Stand-in for the host's MapCodec: reads and writes fields of one JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Reads and writes only a JsonObject, while the library's MapCodec works through any DynamicOps.
 */
public abstract class MapCodec<A> {
    public abstract DataResult<A> read(JsonObject json);

    public abstract DataResult<JsonObject> write(A value, JsonObject into);

    public static <A> MapCodec<A> of(Function<JsonObject, DataResult<A>> reader, BiFunction<A, JsonObject, DataResult<JsonObject>> writer) {
        return new MapCodec<>() {
            public DataResult<A> read(JsonObject json) {
                return reader.apply(json);
            }

            public DataResult<JsonObject> write(A value, JsonObject into) {
                return writer.apply(value, into);
            }
        };
    }

    public Codec<A> codec() {
        return Codec.of(json -> json != null && json.isJsonObject() ? read(json.getAsJsonObject()) : DataResult.error(() -> "Not an object: " + json),
                value -> write(value, new JsonObject()).map(o -> (JsonElement) o));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(json -> read(json).map(to), (s, obj) -> write(from.apply(s), obj));
    }
}
