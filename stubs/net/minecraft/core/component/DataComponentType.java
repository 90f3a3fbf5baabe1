// Stand-in for the host's DataComponentType: only what the mod uses.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    Codec<T> codec();

    StreamCodec<?, T> streamCodec();

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<?, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super FriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /**
         * Left unset, streamCodec() stays null in this stub, whereas Minecraft derives a stream
         * codec from the codec and throws if that is also unset.
         */
        public DataComponentType<T> build() {
            Codec<T> c = codec;
            StreamCodec<?, T> s = streamCodec;
            // A plain class, not a record: each built type is its own key, even with equal codecs.
            return new DataComponentType<>() {
                public Codec<T> codec() { return c; }
                public StreamCodec<?, T> streamCodec() { return s; }
            };
        }
    }
}
