/*
 * Receives location results from the Baidu location SDK and logs each field through logd. It then
 * copies the fields into a BDlocation and stores that object in MyLocationManager.bDlocation.
 */
package com.caltetix.biobridge.fan.analysis

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.caltetix.biobridge.newsdk.BDlocation
import fan.zhang.utils.logd

class MyBDAbstractLocationListener : BDAbstractLocationListener() {
    override fun onReceiveLocation(location: BDLocation) {

        "百度纬度是${location.latitude}".logd()
        "百度经度是${location.longitude}".logd()
        "百度定位精度是${location.radius}".logd()
        "百度经纬度坐标类型是${location.coorType}".logd()
        "百度地址是${location.addrStr}".logd()
        "百度地區是${location.district}".logd()
        "百度國家是${location.country}".logd()
        "百度城市是${location.city}".logd()
        "百度城市是${location.city}".logd()
        "國內還是國外${location.locationWhere}".logd()

        val bdLocation = run {
            val latitude_ = location.latitude
            val longitude_ = location.longitude
            val radius_ = location.radius
            val coorType_ = location.coorType

            val addrStr_ = location.addrStr
            val district_ = location.district
            val country_ = location.country
            val city_ = location.city
            // The argument order differs from the reads above: country, city and district come
            // before addrStr. The last argument is true only when district is non-null.
            BDlocation(latitude_, longitude_, radius_, coorType_, country_, city_, district_, addrStr_, district_ != null)
        }
        // Each callback overwrites the stored value, so only the most recent result is kept there.
        MyLocationManager.bDlocation = bdLocation
    }
}
