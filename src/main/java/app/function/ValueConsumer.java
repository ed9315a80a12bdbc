/*
 * Takes one value and returns nothing, acting only through side effects.
 */
package app.function;

public interface ValueConsumer<T> {
    void accept(T value);
}
