// Stand-in for the host's Products: the grouped fields of a record codec.
package com.mojang.serialization;

import com.mojang.datafixers.util.Function6;
import com.mojang.datafixers.util.Function7;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.Function;

@SuppressWarnings({"unchecked", "rawtypes"})
public interface Products {
    record P1<F, T1>(List<RecordCodecBuilder<?, ?>> fields) {
        /**
         * The instance argument is ignored, while the library's apply builds the codec through it;
         * here RecordCodecBuilder.build joins the fields directly.
         */
        public <O> RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, O> function) {
            return RecordCodecBuilder.build((List) fields, a -> function.apply((T1) a[0]));
        }
    }

    record P6<F, T1, T2, T3, T4, T5, T6>(List<RecordCodecBuilder<?, ?>> fields) {
        public <O> RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, O> function) {
            return RecordCodecBuilder.build((List) fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
        }
    }

    record P7<F, T1, T2, T3, T4, T5, T6, T7>(List<RecordCodecBuilder<?, ?>> fields) {
        public <O> RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, O> function) {
            return RecordCodecBuilder.build((List) fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6]));
        }
    }
}
