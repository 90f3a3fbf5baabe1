// Stand-in for the host's ByteBufCodecs: only what the mod uses.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        public Boolean decode(ByteBuf buf) {
            return buf.readBoolean();
        }

        public void encode(ByteBuf buf, Boolean value) {
            buf.writeBoolean(value);
        }
    };
    StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        public String decode(ByteBuf buf) {
            return new FriendlyByteBuf(buf).readUtf();
        }

        public void encode(ByteBuf buf, String value) {
            new FriendlyByteBuf(buf).writeUtf(value);
        }
    };

    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return new StreamCodec<>() {
            public T decode(ByteBuf buf) {
                return byId.apply(new FriendlyByteBuf(buf).readVarInt());
            }

            public void encode(ByteBuf buf, T value) {
                new FriendlyByteBuf(buf).writeVarInt(toId.applyAsInt(value));
            }
        };
    }
}
