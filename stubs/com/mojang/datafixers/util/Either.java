/* Minecraft stand-in (not part of the mod): DataFixerUpper's either, only what the mod uses. */
package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Function;

/** One of two values: left or right. */
public final class Either<L, R> {
    private final L left;
    private final R right;

    private Either(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value);
    }

    public Optional<L> left() {
        return Optional.ofNullable(left);
    }

    public Optional<R> right() {
        return Optional.ofNullable(right);
    }

    public <T> T map(Function<? super L, ? extends T> onLeft, Function<? super R, ? extends T> onRight) {
        // left(null) counts as a right here. DataFixerUpper keeps the side.
        return left != null ? onLeft.apply(left) : onRight.apply(right);
    }

    @Override
    public String toString() {
        return left != null ? "Left[" + left + "]" : "Right[" + right + "]";
    }
}
