/*
 * Combines three values of possibly different types into one result.
 */
package app.function;

public interface TriFunction<F1, F2, F3, T> {
    T apply(F1 firstValue, F2 secondValue, F3 thirdValue);
}
