/*
 * A test that receives an integer index along with the value.
 */
package app.function;

public interface IndexedPredicate<T> {
    boolean testAt(int index, T value);
}
