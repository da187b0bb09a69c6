/*
 * Single-method test whose default methods wrap this predicate into combined ones, null-checking
 * any argument first.
 */
package j$.util.function;

import java.util.Objects;

public interface Predicate<T> {
    default Predicate<T> and(Predicate<? super T> predicate) {
        Objects.requireNonNull(predicate);
        return new CombinedPredicate(this, predicate, 0);
    }

    default Predicate<T> negate() {
        // Takes no argument, so nothing needs a null check.
        return new UnaryPredicate(2, this);
    }

    default Predicate<T> or(Predicate<? super T> predicate) {
        Objects.requireNonNull(predicate);
        return new CombinedPredicate(this, predicate, 1);
    }

    boolean test(T value);
}
