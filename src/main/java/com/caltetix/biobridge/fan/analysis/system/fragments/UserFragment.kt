/*
 * Shows the signed-in user's account, sex, birthday, height and weight, and lets height and weight
 * be changed and saved when the server allows it. onViewCreated loads the stored user info, wires
 * the click handlers, then calls showUI. showUI either fills the views from that local copy or, if
 * the copy lacks birthday, mobile or sex or DataBase.isFirstUserInfoFlag is set, fetches user info
 * from the server and calls itself again on success. The ruler dialogs write picked values into
 * mCurrentHeight, mCurrentWeight and the local copy, and the save handler sends them with
 * updateBmi, stores the copy, records the save date and pushes user system data to HplusSDK.
 * DataBase flags link the two paths: saving sets isFirstUserInfoFlag so the next showUI refetches,
 * and a successful fetch clears it and refreshes bmiUpdateable.
 */
package com.caltetix.biobridge.fan.analysis.system.fragments

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.caltetix.biobridge.R
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.analysis.UserSystemCenter
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.datas.UserInfoData
import com.caltetix.biobridge.fan.datas.UserInfoEntity
import com.caltetix.biobridge.fan.picker.showHeightRulerDialog
import com.caltetix.biobridge.fan.picker.showWeightRulerDialog
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.rx.onAuthFailed
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.fan.shared.updateUserinfo
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.newsdk.HplusSDK
import com.caltetix.biobridge.newsdk.UserSystemDataModel
import com.caltetix.biobridge.showErrorAlert
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class UserFragment : Fragment() {

    /**
     * Inflated layout returned from onCreateView; the handlers reach the same views through the
     * fragment's view property instead.
     */
    lateinit var root: View
    private var mContext: Context? = null
    /**
     * Height in centimetres and weight in kilograms that the save button sends; showUI seeds them
     * from the local user info and the ruler dialogs overwrite them.
     */
    private var mCurrentHeight: Int = 0
    private var mCurrentWeight: Float = 0f

    /**
     * Local copy of the stored user info; the dialogs edit its height and weight in place, and it
     * is reloaded from storage after a fetch or a save.
     */
    private var userInfoData: UserInfoData? = null
    /**
     * Counts calls to the fetch's errorFun; the third one shows the re-login alert instead of
     * retrying, and nothing in this class resets it.
     */
    private var getUserInfoNumber = 0

    override fun onCreateView(
        inflater: LayoutInflater, containerMain: ViewGroup?,
                                      savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_user, containerMain, false)
        // The context is kept so dialogs and requests can use it; it is cleared in onDetach, so
        // callbacks that arrive after detach check for it before using it.
        mContext = activity
        return root
    }

    override fun onDetach() {
        super.onDetach()
        mContext = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored info must be read before the listeners and showUI run, since both use
        // userInfoData to choose between local display and a server fetch.
        userInfoData = getUserinfo()
            addListener()
            showUI()
    }

    private fun addListener(){
        // 点击保存
        view!!.findViewById<TextView>(R.id.mUserCenterSaveView).onClick{
            // The alert branch is taken only when the info lacks a required field and the picked
            // values still equal the stored ones; showUI then refetches. When userInfoData is null
            // both comparisons are false, so the request is sent, as it is for complete info even
            // with unchanged values.
            if(!checkUserInfoData(userInfoData)&&mCurrentHeight==userInfoData?.height&&mCurrentWeight==userInfoData?.weight){
                (mContext as Activity).showErrorAlert("网络连线异常，请重新操作")
                showUI()
            }else{
                newApiService().updateBmi(mCurrentHeight,mCurrentWeight)
                    .customSubscribe(mContext!!, "正在保存", object : BaseConsumer<ResponseData<Any>>(){
                        override fun onError(code: Int, msg: String) {
                            (mContext as? Activity)?.showErrorAlert(msg)
                        }

                        override fun onSuccess(responseData: ResponseData<Any>, dataNotNull: Boolean) {
                            // The callback can arrive after the view is gone or the fragment is
                            // detached, so only the UI updates are skipped then; storage and date
                            // updates below still run.
                            if (view != null && activity != null) {
                                // After a save both edit buttons and the save button are hidden
                                // and each tip shows the 30-day wait, which on the save day equals
                                // what getBetweenDay returns (30).
                                view!!.findViewById<TextView>(R.id.mUserCenterHeightChangeView)
                                    .visibility = View.GONE
                                view!!.findViewById<TextView>(R.id.mUserCenterHeightChangeTip)
                                    .let {
                                        it.visibility = View.VISIBLE
                                        it.text = "30天后可修改"
                                    }

                                view!!.findViewById<TextView>(R.id.mUserCenterWeightChangeView)
                                    .visibility = View.GONE
                                view!!.findViewById<TextView>(R.id.mUserCenterWeightChangeTip)
                                    .let {
                                        it.visibility = View.VISIBLE
                                        it.text = "30天后可修改"
                                    }

                                view!!.findViewById<TextView>(R.id.mUserCenterSaveView)
                                    .visibility = View.GONE

                                Toast.makeText(activity, responseData.msg, Toast.LENGTH_SHORT).show()
                            }
                            // Writes the copy holding the dialog-edited height and weight to
                            // storage, then reads it back so userInfoData is the stored version.
                            updateUserinfo(userInfoData)
                            userInfoData = getUserinfo()

                            // 记录本次修改日期
                            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                            // The date is stored as yyyy-MM-dd in the default locale;
                            // getBetweenDay parses it with the same pattern, so the two must
                            // change together.
                            val dateString = format.format(Calendar.getInstance().time)
                            UserSystemCenter().apply {
                                setLastBmiUpdateTime(dateString)
                            }
                            // Forces the next showUI to skip the local copy and refetch, which
                            // also refreshes bmiUpdateable from the server.
                            DataBase.isFirstUserInfoFlag = true
                        }
                    }) {
                        // 请求结束后将用户系统数据发送给 SDK
                        val userSystemData = UserSystemCenter().userSystemData
                        // If any field passed through toString is null it becomes the text "null";
                        // screenSaverTime is unwrapped with !! and must be non-null here.
                        if (userSystemData != null) {
                            val userSystemDataModel = UserSystemDataModel()
                            userSystemDataModel.allDayHrvCondition = userSystemData.allDayHrvCondition.toString()
                            userSystemDataModel.appVersion = userSystemData.appVersion.toString()
                            userSystemDataModel.bleName = userSystemData.bleName.toString()
                            userSystemDataModel.handShowCondition = userSystemData.handShowCondition.toString()
                            userSystemDataModel.realHrvCondition = userSystemData.realHrvCondition.toString()
                            userSystemDataModel.mobile = userSystemData.mobile.toString()
                            userSystemDataModel.screenSaverTime = userSystemData.screenSaverTime!!
                            userSystemDataModel.smartWatchVersion = userSystemData.smartWatchVersion.toString()
                            userSystemDataModel.overSeaLineOpenCondition =
                                userSystemData.overSeaLineOpenCondition.toString()
                            // An empty, null or literal "null" date is sent as a real null, the
                            // same three cases getBetweenDay treats as no previous save.
                            userSystemDataModel.lastBmiUpdateTime =
                                if (userSystemData.lastBmiUpdateTime != null
                                    && userSystemData.lastBmiUpdateTime != ""
                                    && userSystemData.lastBmiUpdateTime != "null"
                                ) userSystemData.lastBmiUpdateTime.toString() else null
                            // The SDK call runs off the calling thread on AsyncTask's serial
                            // executor.
                            AsyncTask.execute {
                                HplusSDK.sendUserSystemData(userSystemDataModel)
                            }
                        }
                    }
            }
        }

        view!!.findViewById<TextView>(R.id.mUserCenterHeightChangeView).onClick {
            (mContext as Activity).showHeightRulerDialog(mCurrentHeight){
                mCurrentHeight = it.toInt()
                view!!.findViewById<TextView>(R.id.mHeightValueTextView).text =
                    "$mCurrentHeight"+"厘米"

                // The pick is copied into userInfoData only when the info is complete; otherwise
                // showUI refetches and, on success, resets mCurrentHeight from the fetched info,
                // so the pick is not kept.
                if(checkUserInfoData(userInfoData)){
                    userInfoData!!.height = mCurrentHeight
                }else{
                    showUI()
                }
            }
        }

        view!!.findViewById<TextView>(R.id.mUserCenterWeightChangeView).onClick{
            (mContext as Activity).showWeightRulerDialog(mCurrentWeight){
                mCurrentWeight = it.toFloat()
                view!!.findViewById<TextView>(R.id.mWeightValueTextView).text =
                    "$mCurrentWeight"+"公斤"

                // Same rule as for height: a weight picked while the info is incomplete is
                // replaced once the refetch succeeds.
                if(checkUserInfoData(userInfoData)){
                    userInfoData!!.weight = mCurrentWeight
                }else{
                    showUI()
                }
            }
        }

    }

    /**
     * Info counts as usable only when the object and its birthday, mobile and sex are all
     * non-null; height and weight are not checked.
     */
    private fun checkUserInfoData(data:UserInfoData?):Boolean{
        return data != null &&
                data.birthday != null &&
                data.mobile != null &&
                data.sex != null
    }

    /**
     * Returns days left before the next BMI edit: 30 with no stored date, 0 when the stored date
     * is ahead of now, else 30 minus whole days elapsed. The date parses to local midnight, so
     * saved yesterday and read at noon gives 36 hours, 1 whole day, and 29; after more than 30
     * days the result is negative.
     */
    private fun getBetweenDay(): Int {
        var between = 0
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val lastTime = UserSystemCenter().userSystemData?.lastBmiUpdateTime
        return if (null != lastTime && lastTime != "" && lastTime != "null") {
            val dbDay = format.parse(lastTime)
            val last = dbDay.time
            val now = Calendar.getInstance().timeInMillis
            if (now >= last) {
                // Integer division by 86,400,000 ms drops the partial day, e.g. 47 hours counts as
                // 1.
                between = ((now - last) / (1000 * 3600 * 24)).toInt()
                30 - between
            } else 0
        } else {
            30
        }
    }

    private fun showUI(){
        // Local display needs complete info and a cleared isFirstUserInfoFlag; otherwise the else
        // branch fetches from the server.
        if(checkUserInfoData(userInfoData)&&!DataBase.isFirstUserInfoFlag){
            // 账户
            view!!.findViewById<TextView>(R.id.mMobileValueTextView).text = userInfoData!!.mobile

            // 身高
            mCurrentHeight = userInfoData!!.height
            mCurrentWeight = userInfoData!!.weight

            // 性别
            view!!.findViewById<TextView>(R.id.mSexValueTextView).text = when(userInfoData!!.sex){
                // Any value other than 1 gets the second label.
                1 -> "男"
                else -> "女"
            }

            // 生日
            view!!.findViewById<TextView>(R.id.mBirthdayValueTextView).text = userInfoData!!.birthday

            // 身高
            view!!.findViewById<TextView>(R.id.mHeightValueTextView).text =
                "${userInfoData!!.height}"+"厘米"

            // 体重
            view!!.findViewById<TextView>(R.id.mWeightValueTextView).text =
                "${userInfoData!!.weight}"+"公斤"

            // 显示编辑框
            view!!.findViewById<TextView>(R.id.mUserCenterHeightChangeView)
                .visibility = if(DataBase.bmiUpdateable) View.VISIBLE else View.GONE
            // bmiUpdateable, set by the last successful fetch, shows or hides both edit buttons
            // and the save button together.
            view!!.findViewById<TextView>(R.id.mUserCenterWeightChangeView)
                .visibility = if(DataBase.bmiUpdateable) View.VISIBLE else View.GONE
            view!!.findViewById<TextView>(R.id.mUserCenterSaveView)
                .visibility = if(DataBase.bmiUpdateable) View.VISIBLE else View.GONE

            // Each tip follows its edit button: hidden while editing is allowed, otherwise shown
            // with the days left.
            val betweenDay = getBetweenDay()
            // BMI 判断
            view!!.findViewById<TextView>(R.id.mUserCenterHeightChangeTip).apply {
                when(view!!.findViewById<TextView>(R.id.mUserCenterHeightChangeView).visibility){
                    View.GONE -> {
                        visibility = View.VISIBLE
                        text = when {
                            // Zero or negative counts, e.g. 0 for a future date or -3 after 33
                            // days, show the within-one-day text instead of a number.
                            betweenDay < 1 -> "1天内可修改"
                            else -> "${betweenDay}天后可修改"
                        }
                    }

                    else -> {
                        visibility = View.GONE
                    }
                }
            }

            view!!.findViewById<TextView>(R.id.mUserCenterWeightChangeTip).apply {
                when(view!!.findViewById<TextView>(R.id.mUserCenterWeightChangeView).visibility){
                    View.GONE -> {
                        visibility = View.VISIBLE
                        text = when {
                            betweenDay < 1 -> "1天内可修改"
                            else -> "${betweenDay}天后可修改"
                        }
                    }

                    else -> {
                        visibility = View.GONE
                    }
                }
            }
        }else{
            // On success the info is reloaded from storage rather than taken from responseData;
            // only bmiUpdateable is read from the response.
            newApiService().getUserInfo()
                .customSubscribe(mContext!!, "正在获取个人信息", object : BaseConsumer<ResponseData<UserInfoEntity>>(){
                    override fun onError(code: Int, msg: String) {
                        (mContext as? Activity)?.showErrorAlert(msg)
                    }

                    override fun onSuccess(responseData: ResponseData<UserInfoEntity>, dataNotNull: Boolean) {
                        if(responseData.data != null) {
                            userInfoData = getUserinfo()
                            // 更新 BMI
                            DataBase.apply {
                                bmiUpdateable = responseData.data!!.bmiUpdateable
                                isFirstUserInfoFlag = false
                            }

                            // Because isFirstUserInfoFlag was just cleared, this call takes the
                            // local branch if the reloaded info is complete; if it is still
                            // incomplete another fetch starts.
                            if (view != null && mContext != null) showUI()
                        }else{
                            (mContext as? Activity)?.showErrorAlert("用户信息异常，请联系示例健康公众号客服人员，并重新登入") {
                                // A success without data ends in onAuthFailed, passed as the
                                // alert's callback.
                                onAuthFailed()
                            }
                        }
                    }
                }, errorFun = {
                    // 连续失败三次后提示重新登入，否则重试
                    getUserInfoNumber++
                    if (getUserInfoNumber == 3) {
                        (mContext as? Activity)?.showErrorAlert("网络连线异常，请确认网络状态是否稳定，并重新登入") {
                            onAuthFailed()
                        }
                    } else if (view != null && mContext != null) {
                        // Re-entering showUI fetches again because the info or flag is unchanged,
                        // so calls 1 and 2 each start a new request and call 3 stops with the
                        // alert.
                        showUI()
                    }
                })
        }
    }
}
