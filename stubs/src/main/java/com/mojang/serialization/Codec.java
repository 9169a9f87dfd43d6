// Stand-in for DataFixerUpper's Codec: here, how a value is turned into the CompoundTag it is saved as,
// and back.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

public interface Codec<A> {
    CompoundTag encode(A value);

    A decode(CompoundTag tag);

    /** The same saved form, read as S: to turns a decoded A into S, from turns S back into A. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public CompoundTag encode(S value) {
                return codec.encode(from.apply(value));
            }

            @Override
            public S decode(CompoundTag tag) {
                return to.apply(codec.decode(tag));
            }
        };
    }
}
