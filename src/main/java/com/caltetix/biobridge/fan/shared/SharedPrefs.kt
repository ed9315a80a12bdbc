/*
 * Keeps login, profile, band and other per-user values in one private SharedPreferences file.
 * Simple values go through the SharedPrefs delegate by key. Objects are turned into JSON text with
 * Gson by updateDataModel and read back by getDataModel. Some reads are built from several stored
 * values: the MAC list joins the bound band's address with the extra addresses, and the age comes
 * from the stored birthday text.
 */
package com.caltetix.biobridge.fan.shared

import android.text.TextUtils
import com.caltetix.biobridge.isNotEmpty
import com.caltetix.biobridge.isNullOrEmpty
import com.caltetix.biobridge.zhangi
import com.caltetix.biobridge.fan.datas.BleInfoData
import com.caltetix.biobridge.fan.datas.RegisterData
import com.caltetix.biobridge.fan.datas.UserInfoData
import android.content.Context
import com.caltetix.biobridge.base.BaseApplication
import com.google.gson.Gson
import fan.zhang.utils.logd
import org.json.JSONArray
import java.util.Calendar
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Each read or write of this property goes straight to preferences; the default "" is what an
 * unset key reads as.
 */
var mToken: String by SharedPrefs("token", "")

var mHealthData: String by SharedPrefs("healthData", "")

fun updateExMacAddresses(exMacAddresses: ArrayList<String>?) {
    updateDataModel("exMacAddresses", exMacAddresses)
}

fun updateBLEAddress(address: String?) {
    updateDataModel("bleAddress", address)
}

fun updateBLEName(name: String?) {
    updateDataModel("bleName", name)
}

/**
 * 是否已经登录
 */
fun isLogined(): Boolean {
    return getToken().isNotEmpty()
}

/**
 * 获取TOKEN
 */
fun getToken(): String? {
    return mToken
}

/**
 * 更新Token
 */
fun updateToken(value: String?) {
    // A null token is stored as "" instead of removing the key.
    mToken = value ?: ""
}

/**
 *更新健康数据
 */
fun updateHealthData(healthData: String) {
    mHealthData = healthData
}

/**
 * 获取健康数据
 */
fun getHealthData(): String? {
    return if (mHealthData.isNullOrEmpty()) null else mHealthData
}

fun getPartnerDeny(): JSONArray {
    // The "[]" default makes an unset key parse as an empty array.
    val jsonPartner = JSONArray(getSharedPrefsStrArray("partner"))
    return jsonPartner
}

fun setPartnerDeny(id: Int) {
    val jsonPartner = JSONArray(getSharedPrefsStrArray("partner"))
    // An empty list gets the id here, and the loop below then finds it, so it is not added twice.
    // For example, stored [3] with id 3 stays [3], and id 7 gives [3,7].
    if (jsonPartner.length() == 0) {
        jsonPartner.put(id)
    }
    var found = false
    for (i in 0  until jsonPartner.length()) {
        // The id is appended only when no stored entry already equals it.
        if (jsonPartner.get(i) == id) {
            found = true
        }
    }
    if (!found) {
        jsonPartner.put(id)
    }
    saveSharedPrefs("partner", jsonPartner.toString())
}

/**
 * 保存人脸手机号
 */
fun setFaceRegistered(phoneCode: String) {
    saveSharedPrefs("faceRegistered", phoneCode)
}

/**
 * 是否已经注册了人脸
 */
fun isFaceRegistered(): Boolean {
    val phone = getSharedPrefsStr("faceRegistered")
    // Registered means a phone code was saved and it is not empty text.
    return phone != null && !TextUtils.isEmpty(phone)
}

/**
 * 获取已经注册了人脸的手机号
 */
fun getRegisteredPhoneCode(): String? {
    return getSharedPrefsStr("faceRegistered")
}

/**
 * 用户登录注册信息
 */
fun saveRegisterData(registerData: RegisterData?) {
    // bleData stays null when no registration data is given, so band info is cleared together with
    // the token and profile.
    var bleData:BleInfoData? = null
    if (registerData == null) {
        updateToken("")
        updateUserinfo(null)
    } else {
        zhangi("存储用户信息" + registerData)
        updateToken(registerData.authorization)
        updateUserinfo(registerData.userInfo)
        bleData = registerData.bleData
    }
    updateBLEInfoData(bleData)
}

/**
 * 获取用户个人信息
 */
fun getUserinfo(): UserInfoData? {
    return getDataModel("userData")
}

fun getExMacAddresses(): ArrayList<String>? {
    return getDataModel("exMacAddresses")
}

/*
* 获取所有的mac地址集合
* */
fun getAllServerBleMacList(): MutableList<String> {
    val bindMacs = ArrayList<String>()
    val bindMac = getServerMainBindBLEMac().toString()
    // The main bound MAC always comes first, followed by the extra addresses in their stored
    // order.
    bindMacs.add(0,bindMac)
    val exMarcs =  getExMacAddresses()
    exMarcs?.let{ bindMacs.addAll(it) }
    return bindMacs
}

/**
 * 更新手环数据
 */
fun updateBLEInfoData(value:BleInfoData?) {
    zhangi("更新蓝芽信息:" + value)
    updateDataModel("bleInfoData", value)
}

fun getBLEInfoData():BleInfoData {
    return getDataModel("bleInfoData")
}

fun getBLEAddress():String?{
    return getDataModel("bleAddress")
}

fun getBLEName():String?{
    return getDataModel("bleName")
}

/**
 * 获取用户年龄
 * */
fun getUserAge():Int{
    val userData = getUserinfo()
    if (userData == null || userData.birthday == null) {
        throw IllegalArgumentException("時間未到，尚未出生")
    }
    // The birthday is read as fixed-position "yyyy-MM-dd" text: characters 0–3 are the year, 5–6
    // the month and 8–9 the day.
    val birthyear = userData.birthday!!.substring(0,4).toInt()
    val birthmonth = userData.birthday!!.substring(5,7).toInt()
    val birthdayGet = userData.birthday!!.substring(8,10).toInt()
    logd("用戶出生日期是$birthyear+$birthmonth+$birthdayGet")
    val nowCodar =Calendar.getInstance()
    val birthdayCodar = Calendar.getInstance()
    // Calendar months are zero-based, the stored birthday month is one-based
    birthdayCodar.set(birthyear,birthmonth - 1,birthdayGet)
    // A birthday later than now is rejected with the same exception as a missing birthday.
    if(nowCodar.before(birthdayCodar)){
        throw  IllegalArgumentException("時間未到，尚未出生")
    }
    val nowyear = nowCodar.get(Calendar.YEAR)
    val nowmonth = nowCodar.get(Calendar.MONTH) + 1
    val nowday = nowCodar.get(Calendar.DAY_OF_MONTH)
    var age:Int = nowyear - birthyear
    logd("age是$age")
    // One year is taken off until this year's birthday has been reached. For example, born in
    // month 7 on day 15 and asked in month 3 thirty-four years later: 34 minus 1 gives 33.
    if(nowmonth > birthmonth || (nowmonth == birthmonth && nowday >= birthdayGet)){
        return age
    }else return age - 1
}

fun getSharedPrefsStr(name: String): String? {
    // A throwaway local delegate reads the key as a String, with "" returned when the key is
    // unset.
    val value: String? by SharedPrefs(name, "")
    return value
}

fun getSharedPrefsStrArray(name: String): String? {
    val value: String? by SharedPrefs(name, "[]")
    return value
}

/**
 * Being reified lets Gson take T's class at the call site. Generic element types are not kept, so
 * a list comes back with Gson's default element types.
 */
inline fun <reified T> getDataModel(key:String): T {
    val register = getSharedPrefsStr(key).toString()
    val converter = Gson()
    return converter.fromJson(register, T::class.java)
}


fun getServerMainBindBLEMac():String? {
    return getBLEInfoData()?.macAddress
}

fun updateDataModel(key:String,value:Any?){
    // A null value becomes the JSON text "null", so the key is kept rather than removed.
    saveSharedPrefs(key,Gson().toJson(value).toString())
}

fun updateUserinfo(value: UserInfoData?) {
    updateDataModel("userData",value)
}

fun saveSharedPrefs(name: String, value: Any?) {
    // A fresh delegate is made just to write; the default passed in only matters for reads.
    var c by SharedPrefs(name, value)
    c = value
}

/**
 * A value kept in the app's SharedPreferences under [key]; its type is that of [default]
 * (String, Int, Long, Float, Boolean; anything else is kept as its text).
 */
class SharedPrefs<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * Preferences are fetched again on each access from the application context, and every key
     * shares the PREFS_NAME file.
     */
    private val prefs
        get() = BaseApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // The runtime type of the default picks the getter. A null or non-primitive default falls
        // through to getString.
        when (default) {
            is Int -> getInt(key, default)
            is Long -> getLong(key, default)
            is Float -> getFloat(key, default)
            is Boolean -> getBoolean(key, default)
            is String -> getString(key, default)
            else -> getString(key, default?.toString())
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        when (value) {
            // Removing the key on null makes later reads return the delegate's default.
            null -> editor.remove(key)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply makes the change visible in memory at once and writes it to disk in the
        // background.
        editor.apply()
    }

    companion object {
        const val PREFS_NAME = "biobridge"
    }
}
