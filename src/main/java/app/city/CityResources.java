/*
 * Holds a single integer identifier constant, app_name, nested in CityIds.
 */
package app.city;

public final class CityResources {
    public static final class CityIds {
        public static final int app_name = 2131689506;
    }
}
