// Stand-in for the host's StringRepresentable: only what the mod uses.
package net.minecraft.util;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.function.Supplier;

public interface StringRepresentable {

    String getSerializedName();

    /** A codec writing each constant as its serialized name. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] all = values.get();
        return Codec.of(json -> {
            String name = json != null && json.isJsonPrimitive() ? json.getAsString() : null;
            for (E e : all) if (e.getSerializedName().equals(name)) return DataResult.success(e);
            return DataResult.error(() -> "Unknown element name: " + json);
        }, e -> DataResult.success(new JsonPrimitive(e.getSerializedName())));
    }
}
