// Stand-in for the host's Codec: reads a value from JSON and writes it back.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

public interface Codec<A> {
    Codec<String> STRING = primitive(JsonPrimitive::isString, JsonPrimitive::getAsString, JsonPrimitive::new);
    Codec<Integer> INT = primitive(JsonPrimitive::isNumber, JsonPrimitive::getAsInt, JsonPrimitive::new);
    Codec<Long> LONG = primitive(JsonPrimitive::isNumber, JsonPrimitive::getAsLong, JsonPrimitive::new);
    Codec<Float> FLOAT = primitive(JsonPrimitive::isNumber, JsonPrimitive::getAsFloat, JsonPrimitive::new);
    Codec<Double> DOUBLE = primitive(JsonPrimitive::isNumber, JsonPrimitive::getAsDouble, JsonPrimitive::new);
    Codec<Boolean> BOOL = primitive(JsonPrimitive::isBoolean, JsonPrimitive::getAsBoolean, JsonPrimitive::new);

    DataResult<A> read(JsonElement json);

    DataResult<JsonElement> write(A value);

    /**
     * Takes the reader first and plain functions, while the host's Codec.of takes an Encoder and
     * then a Decoder.
     */
    static <A> Codec<A> of(Function<JsonElement, DataResult<A>> reader, Function<A, DataResult<JsonElement>> writer) {
        return new Codec<>() {
            public DataResult<A> read(JsonElement json) {
                return reader.apply(json);
            }

            public DataResult<JsonElement> write(A value) {
                return writer.apply(value);
            }
        };
    }

    private static <A> Codec<A> primitive(Predicate<JsonPrimitive> is, Function<JsonPrimitive, A> get, Function<A, JsonElement> put) {
        return of(json -> json != null && json.isJsonPrimitive() && is.test(json.getAsJsonPrimitive())
                ? DataResult.success(get.apply(json.getAsJsonPrimitive()))
                : DataResult.error(() -> "Not a valid value: " + json), value -> DataResult.success(put.apply(value)));
    }

    @SuppressWarnings("unchecked")
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return read((JsonElement) input);
    }

    /**
     * Ignores ops and always builds a JsonElement, whatever type the caller names, unlike the
     * host's, which writes through the given ops.
     */
    @SuppressWarnings("unchecked")
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        return (DataResult<T>) write(value);
    }

    default Codec<List<A>> listOf() {
        return of(json -> {
            if (json == null || !json.isJsonArray()) {
                return DataResult.error(() -> "Not a list: " + json);
            }
            List<A> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                DataResult<A> r = read(e);
                // Returns at the first element that fails; the host's list codec reads every
                // element and keeps the good ones as a partial result.
                if (!r.isSuccess()) {
                    return r.map(x -> null);
                }
                list.add(r.getOrThrow());
            }
            return DataResult.success(list);
        }, list -> {
            JsonArray array = new JsonArray();
            for (A a : list) {
                DataResult<JsonElement> r = write(a);
                if (!r.isSuccess()) {
                    return r;
                }
                array.add(r.getOrThrow());
            }
            return DataResult.success(array);
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(obj -> obj.has(name) ? read(obj.get(name)) : DataResult.error(() -> "No key " + name + " in " + obj),
                (value, obj) -> write(value).map(json -> {
                    obj.add(name, json);
                    return obj;
                }));
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of(obj -> obj.has(name) ? read(obj.get(name)).map(Optional::of) : DataResult.success(Optional.empty()),
                (value, obj) -> value.isEmpty() ? DataResult.success(obj) : fieldOf(name).write(value.get(), obj));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(json -> read(json).map(to), s -> write(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return of(json -> read(json).flatMap(a -> to.apply(a).map(s -> (S) s)), s -> write(from.apply(s)));
    }

    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return of(json -> {
            if (json == null || !json.isJsonObject() || !json.getAsJsonObject().has(typeKey)) {
                return DataResult.error(() -> "No key " + typeKey + " in " + json);
            }
            return read(json.getAsJsonObject().get(typeKey)).flatMap(t -> {
                MapCodec<? extends E> c = codec.apply(t);
                return c == null ? DataResult.error(() -> "Unknown type " + t) : c.read(json.getAsJsonObject()).map(e -> (E) e);
            });
        }, value -> {
            A t = type.apply(value);
            @SuppressWarnings("unchecked")
            MapCodec<E> c = (MapCodec<E>) codec.apply(t);
            JsonObject obj = new JsonObject();
            return write(t).flatMap(typeJson -> {
                obj.add(typeKey, typeJson);
                return c.write(value, obj).map(o -> o);
            });
        });
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(json -> {
            if (json == null || !json.isJsonObject()) {
                return DataResult.error(() -> "Not a map: " + json);
            }
            Map<K, V> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                DataResult<K> k = keyCodec.read(new JsonPrimitive(e.getKey()));
                DataResult<V> v = valueCodec.read(e.getValue());
                // Stops at the first bad entry, where the host's map codec reads on and keeps a
                // partial map.
                if (!k.isSuccess() || !v.isSuccess()) {
                    return DataResult.error(() -> "Bad map entry " + e.getKey() + ": " + k.errorMessage().orElse(v.errorMessage().orElse("")));
                }
                map.put(k.getOrThrow(), v.getOrThrow());
            }
            return DataResult.success(map);
        }, map -> {
            JsonObject obj = new JsonObject();
            for (Map.Entry<K, V> e : map.entrySet()) {
                DataResult<JsonElement> k = keyCodec.write(e.getKey());
                DataResult<JsonElement> v = valueCodec.write(e.getValue());
                if (!k.isSuccess() || !v.isSuccess()) {
                    return DataResult.error(() -> "Bad map entry " + e.getKey());
                }
                obj.add(k.getOrThrow().getAsString(), v.getOrThrow());
            }
            return DataResult.success(obj);
        });
    }
}
