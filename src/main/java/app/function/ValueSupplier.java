/*
 * Produces a value on demand and takes no arguments.
 */
package app.function;

public interface ValueSupplier<T> {
    T get();
}
