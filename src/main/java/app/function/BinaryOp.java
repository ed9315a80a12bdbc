/*
 * A two-argument function whose arguments and result share one type.
 */
package app.function;

public interface BinaryOp<T> extends PairFunction<T, T, T> {
}
