// Stand-in for the Baidu location SDK (com.baidu.lbsyun:BaiduMapSDK_Location, not served):
// what a LocationClient is asked for.
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;

    /** Whether each fix comes with its address (country, city, district, address line). */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
