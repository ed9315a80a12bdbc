/*
 * Takes two values of possibly different types and returns nothing.
 */
package app.function;

public interface PairConsumer<F1, F2> {
    void accept(F1 firstValue, F2 secondValue);
}
