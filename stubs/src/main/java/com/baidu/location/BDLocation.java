// Stand-in for the Baidu location SDK (com.baidu.lbsyun:BaiduMapSDK_Location, not served):
// one fix as LocationClient reports it. Without a fix, latitude and longitude are
// Double.MIN_VALUE (4.9E-324, as in the SDK) and the address fields are null.
package com.baidu.location;

public class BDLocation {
    public static final int LOCATION_WHERE_OUT_CN = 0;
    public static final int LOCATION_WHERE_IN_CN = 1;

    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    String coorType;
    String addrStr;
    String country;
    String city;
    String district;
    /**
     * Stays LOCATION_WHERE_OUT_CN whenever no geocoded address fills it in (no fix, no address
     * asked for, or no geocoder), so a position inside China can still read as outside it.
     */
    int locationWhere = LOCATION_WHERE_OUT_CN;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public int getLocationWhere() {
        return locationWhere;
    }
}
