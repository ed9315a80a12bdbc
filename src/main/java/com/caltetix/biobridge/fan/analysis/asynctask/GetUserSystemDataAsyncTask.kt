/*
 * Loads the per-user system settings list from HplusSDK on a background thread. On the main thread
 * it saves the entry whose mobile matches the stored user through UserSystemCenter. If the list is
 * empty or has no matching entry, it saves a default UserSystemData built from the BLE info and
 * the device firmware version. If no user info is stored, it shows an error alert on the activity
 * instead. The list goes through Gson into a JSONArray, so each field is read by key and converted
 * from its string form.
 */
package com.caltetix.biobridge.fan.analysis.asynctask

import android.app.Activity
import android.os.AsyncTask

import com.caltetix.biobridge.fan.analysis.UserSystemCenter
import com.caltetix.biobridge.fan.datas.BleInfoData
import com.caltetix.biobridge.fan.shared.getBLEInfoData
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.getPatchVersionStr
import com.caltetix.biobridge.isEmpty
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.newsdk.HplusSDK
import com.caltetix.biobridge.newsdk.UserSystemData
import com.caltetix.biobridge.newsdk.UserSystemDataModel

import com.google.gson.Gson

import fan.zhang.utils.logd

import org.json.JSONArray

class GetUserSystemDataAsyncTask (context: Activity) : AsyncTask<Void, Void, List<UserSystemDataModel>>() {
    /**
     * Used only to show the error alert when no user info is stored.
     */
    private val ctx: Activity = context

    /**
     * When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so this
     * null never reaches onPostExecute.
     */
    override fun doInBackground(vararg params: Void?): List<UserSystemDataModel>? {
        if (!isCancelled) {
            val dataList = HplusSDK.getUserSystemData()
            logd("dataList是$dataList")
            Thread.sleep(500)
            return dataList
        } else
            return null
    }


    /**
     * Uses "v" as the prefix when the isEmpty check on versionPrefix holds. For a prefix "v2" and
     * patch string P, the result is "v20.73" + P + "S 0100".
     */
    private fun getAppVersionText(bleInfo : BleInfoData) : String  = (if (bleInfo.versionPrefix.isEmpty()) "v" else bleInfo.versionPrefix) + "0.73" + getPatchVersionStr() + "S 0100"


    override fun onPostExecute(result: List<UserSystemDataModel>) {
        super.onPostExecute(result)

        val userinfo = getUserinfo()
        // Without stored user info nothing is saved; the else branch shows the alert.
        if(userinfo!= null){

            val bleInfoData = getBLEInfoData()
            // Kept as the firmware version when HplusSDK.getDeviceData returns null.
            var firmwareVersion = "1.92"

            val deviceData = HplusSDK.getDeviceData()

            if(deviceData != null){

                // e.g. "192" becomes "1.92"
                firmwareVersion = deviceData.version[0].toString()+'.'+deviceData.version.subSequence(1, deviceData.version.lastIndex+1)
            }

            logd("userSystemresult是$result")


            // With no stored settings at all, defaults are saved and the method returns before the
            // JSON handling.
            if(result.isEmpty()){



                val newUserSystemData =
                    UserSystemData(
                        mobile = userinfo.mobile,
                        allDayHrvCondition = false,
                        handShowCondition = false,
                        realHrvCondition = false,
                        screenSaverTime = 8,
                        appVersion =   getAppVersionText(bleInfoData),
                        smartWatchVersion = firmwareVersion,
                        bleName = bleInfoData.bleName,
                        overSeaLineOpenCondition = false,
                        lastBmiUpdateTime = null)

                UserSystemCenter().setUserSystemData(newUserSystemData)
                this.cancel(true)
                return

            }


            else{

                // Gson leaves out null fields by default, which is why lastBmiUpdateTime is
                // checked with has before it is read.
                val jsonString = Gson().toJson(result)
                val dataJsonArray = JSONArray(jsonString)

                // The first entry whose mobile matches wins; any later entries for the same mobile
                // are ignored.
                for(i in 0..dataJsonArray.length()-1) {

                    val isAllDayHrvCondition = dataJsonArray.getJSONObject(i).get("allDayHrvCondition")
                    val dataMobile = dataJsonArray.getJSONObject(i).get("mobile")
                    val isHrvCondition = dataJsonArray.getJSONObject(i).get("handShowCondition")
                    // Each value comes from the key named in its get call. The local names do not
                    // follow the keys: for example, age holds screenSaverTime.
                    val isSeaLineOpenCondition = dataJsonArray.getJSONObject(i).get("realHrvCondition")
                    // Throws NumberFormatException if screenSaverTime's text is not an integer.
                    val age = dataJsonArray.getJSONObject(i).get("screenSaverTime").toString().toInt()
                    val smartWatchVersion = dataJsonArray.getJSONObject(i).get("smartWatchVersion")
                    val app_version = dataJsonArray.getJSONObject(i).get("appVersion")
                    val bleName = dataJsonArray.getJSONObject(i).get("bleName")
                    val overSeaLineOpenCondition = dataJsonArray.getJSONObject(i).get("overSeaLineOpenCondition")
                    val lastBMIUpdateTime = if(dataJsonArray.getJSONObject(i).has("lastBmiUpdateTime")) dataJsonArray.getJSONObject(i).get("lastBmiUpdateTime") else null

                    // Compares the stored mobile with the raw JSON value, so only an equal string
                    // matches.
                    if(userinfo.mobile == dataMobile) {

                        // parseBoolean gives true only for the text "true" in any letter case;
                        // anything else, including "null", gives false. A lastBmiUpdateTime of
                        // null, "" or "null" is stored as null.
                        val newUserSystemData_findmData =
                            UserSystemData(
                                mobile = dataMobile.toString(),
                                allDayHrvCondition = java.lang.Boolean.parseBoolean(isAllDayHrvCondition.toString()),
                                handShowCondition = java.lang.Boolean.parseBoolean(isHrvCondition.toString()),
                                realHrvCondition = java.lang.Boolean.parseBoolean(isSeaLineOpenCondition.toString()),
                                screenSaverTime = age,
                                smartWatchVersion = smartWatchVersion.toString(),
                                appVersion = app_version.toString(),
                                bleName = bleName.toString(),
                                overSeaLineOpenCondition = java.lang.Boolean.parseBoolean(overSeaLineOpenCondition.toString()),
                                lastBmiUpdateTime = if(lastBMIUpdateTime == null || lastBMIUpdateTime == "" ||  lastBMIUpdateTime == "null") null else lastBMIUpdateTime.toString())

                        UserSystemCenter().setUserSystemData(newUserSystemData_findmData)

                        this.cancel(true)
                        return
                    }
                }


                // no entry for the current user: store the default settings
                val newUserSystemData =
                    UserSystemData(
                        mobile = userinfo.mobile,
                        allDayHrvCondition = false,
                        handShowCondition = false,
                        realHrvCondition = false,
                        screenSaverTime = 8,
                        appVersion =   getAppVersionText(bleInfoData),
                        smartWatchVersion = firmwareVersion,
                        bleName = bleInfoData.bleName,
                        overSeaLineOpenCondition = false,
                        lastBmiUpdateTime = null)

                // Reached only when no entry matched the user; control then falls through to the
                // final cancel.
                UserSystemCenter().setUserSystemData(newUserSystemData)
            }
        }
        else
            ctx.showErrorAlert("无法获取用户信息，请联系微信示例健康公众号客服")

        this.cancel(true)

    }



}
