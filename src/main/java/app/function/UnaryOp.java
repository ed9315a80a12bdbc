/*
 * A one-argument function whose argument and result share one type.
 */
package app.function;

public interface UnaryOp<T> extends Mapper<T, T> {
}
