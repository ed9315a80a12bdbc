/*
 * A mapper to String that can also turn a value into a list of strings.
 */
package app.function;

import java.util.List;

public interface MultiMapper<T> extends Mapper<T, String> {
    List<String> toList(T value);
}
