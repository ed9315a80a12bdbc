/*
 * Caches each input's computed result in insertion order. Presence is checked with containsKey, so
 * null results are cached too and compute runs once per distinct key.
 */
package app.function;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MemoizedMapper<F, T> implements Mapper<F, T> {
    public final Map<F, T> cache = new LinkedHashMap<F, T>();

    @Override
    public T apply(F fromValue) {
        if (!cache.containsKey(fromValue)) {
            cache.put(fromValue, compute(fromValue));
        }
        return cache.get(fromValue);
    }

    public abstract T compute(F fromValue);
}
