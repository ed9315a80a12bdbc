/*
 * Holds a single integer identifier constant, app_name, nested in AssetIds.
 */
package app.asset;

public final class AssetResources {
    public static final class AssetIds {
        public static final int app_name = 2131689506;
    }
}
