/*
 * A one-argument function converting a value of one type to another.
 */
package app.function;

public interface Mapper<F, T> {
    T apply(F value);
}
