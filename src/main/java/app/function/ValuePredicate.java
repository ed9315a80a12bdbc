/*
 * Returns a boolean answer for a single value.
 */
package app.function;

public interface ValuePredicate<T> {
    boolean test(T value);
}
