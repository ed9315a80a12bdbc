/*
 * Exposes the activity's healthDatas list as a mutable property reference, so reads and writes go
 * straight to the activity passed in as receiver. The name, owner class and getter signature
 * describe that property, and set casts the value to a HealthData list without checking it.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.fan.datas.HealthData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// 定义一个可变属性，用于获取和设置HealthDataV2Activity的健康数据列表
class HealthDataProperty(activity: HealthDataV2Activity) : MutablePropertyReference0(activity) {
    override fun get(): Any? = (receiver as HealthDataV2Activity).healthDatas

    override val name: String get() = "healthDatas"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(HealthDataV2Activity::class.java)

    override fun getSignature(): String = "getHealthDatas()Ljava/util/List;"

    override fun set(value: Any?) {
        (receiver as HealthDataV2Activity).healthDatas = value as List<HealthData>
    }
}
