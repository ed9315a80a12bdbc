/*
 * Provides one shared index of the cncity.txt asset, built on the first get() with double-checked
 * locking on a volatile field. A null context is rejected, and later calls ignore their context
 * argument.
 */
package app.city;

import android.content.Context;

import app.asset.AssetTextIndex;

public final class CityCache extends AssetTextIndex {
    public static volatile CityCache instance;

    public CityCache(Context context) {
        super(context);
    }

    public static CityCache get(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        if (instance == null) {
            synchronized (CityCache.class) {
                if (instance == null) {
                    instance = new CityCache(context);
                }
            }
        }
        return instance;
    }

    @Override
    public String assetName() {
        return "cncity.txt";
    }
}
