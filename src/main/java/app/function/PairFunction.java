/*
 * Combines two values of possibly different types into one result.
 */
package app.function;

public interface PairFunction<F1, F2, T> {
    T apply(F1 firstValue, F2 secondValue);
}
