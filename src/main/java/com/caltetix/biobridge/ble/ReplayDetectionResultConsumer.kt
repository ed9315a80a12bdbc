/*
 * Renders a saved pulse-detection report from a server response into the owner activity's views,
 * or, when the response holds no data, shows a dialog that closes the activity. On success every
 * metric is first read from the JSON object. The method then stores the ECG string on the
 * activity, fills labels and colours, shows or hides comment views by threshold, and sets the
 * scale images. Last, it hands itself to a background task. On error it shows the message and
 * closes the activity once the alert callback runs.
 */
package com.caltetix.biobridge.ble

import android.app.AlertDialog
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.currentFollow
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.datas.UserInfoEntity
import com.caltetix.biobridge.fan.isFollow
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.isNotEmpty
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.views.BloodPressureScaleImageView
import com.caltetix.biobridge.views.ImmunityScaleImageView
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import java.util.Calendar
import kotlin.math.roundToInt

// 回看成功结果处理
class ReplayDetectionResultConsumer(val owner: ReplayDetectionInitCallback, val userInfo: UserInfoEntity?): BaseConsumer<ResponseData<JsonElement>>() {

    /**
     * Reads only the response's data element. A JsonNull payload means no first detection exists
     * yet, so nothing else on the page is filled.
     */
    override fun onSuccess(responseData: ResponseData<JsonElement>, dataNotNull: Boolean) {
        val data = responseData.data!!
        // The early return below keeps the metric reads from running on a null payload. Confirming
        // the dialog closes the activity as well as the dialog.
        if (data == JsonNull.INSTANCE) {
            val dialog = AlertDialog.Builder(owner.activity)
            dialog.setMessage("您必须先进行第一次脉诊检测才有检测报告")
            dialog.setNegativeButton("确认") { dlg, _ ->
                dlg.dismiss()
                owner.activity.finish()
            }
            // One dialog is created and shown, then widened to the full display width.
            val dlg = dialog.create()
            dlg.show()
            val dm = owner.activity.windowManager.defaultDisplay
            val lp = dlg.window!!.attributes
            lp.width = dm.width
            dlg.window!!.attributes = lp
            return
        }

        // All fields are read before any view is touched, so a failed read leaves the page as the
        // layout defined it. Several of these values are read but never shown below.
        val faceAge = data.asJsonObject["faceAge"].asInt
        val hf = data.asJsonObject["hf"].asDouble
        val lf = data.asJsonObject["lf"].asDouble
        val heartRate = data.asJsonObject["hr"].asInt
        val robustHr = data.asJsonObject["robustHr"].asInt
        val mood = data.asJsonObject["mood"].asInt

        val r2r = data.asJsonObject["r2r"].asInt
        val r2r2000 = data.asJsonObject["r2r2000"].asInt
        val r2r1200 = data.asJsonObject["r2r1200"].asInt
        val r2rMax = data.asJsonObject["r2rMax"].asInt
        val r2r600 = data.asJsonObject["r2r600"].asInt
        val r2r300 = data.asJsonObject["r2r300"].asInt
        val r2rMin = data.asJsonObject["r2rMin"].asInt

        val hrv = data.asJsonObject["hrv"].asInt //hrv metric
        val heartage = data.asJsonObject["heartage"].asInt //心脏年龄
        val rdetected = data.asJsonObject["rdetected"].asInt
        val stress = data.asJsonObject["stress"].asInt
        val heartbeat = data.asJsonObject["heartbeat"].asInt //心率
        val respiratoryRate = data.asJsonObject["respiratoryRate"].asInt // 呼吸频率
        val systolic = data.asJsonObject["systolic"].asInt  //收缩压
        val diastolic = data.asJsonObject["diastolic"].asInt //舒张压

        val meanAp = data.asJsonObject["meanAp"].asInt //平均动脉压

        val pulse = data.asJsonObject["pulse"].asInt
        val nn50 = data.asJsonObject["nn50"].asDouble
        val pnn50 = data.asJsonObject["pnn50"].asDouble
        val sdnn = data.asJsonObject["sdnn"].asDouble
        val rmssd = data.asJsonObject["rmssd"].asDouble
        val rrTranRatio = data.asJsonObject["rrtranratio"].asDouble

        val createDate = data.asJsonObject["createDate"].asString
        // The ECG string is the one value kept on the activity, outside the views.
        owner.activity.ecgData = data.asJsonObject["ecgData"].asString
        val immunity = data.asJsonObject["immunity"].asInt
        val immunityComment1 = owner.activity.findViewById<TextView>(R.id.immunity_comment1)
        // Buckets are matched top-down. Anything above 999 or below 0 falls to the "普通" text.
        // Example: immunity 72 hits 70..74 and shows "佳".
        immunityComment1.text = when (immunity) {
            in 95..999 -> "您的此次检测免疫力状态优秀"
            in 85..94 -> "您的此次检测免疫力状态极好"
            in 75..84 -> "您的此次检测免疫力状态好"
            in 70..74 -> "您的此次检测免疫力状态佳"
            in 65..69 -> "您的此次检测免疫力状态平衡"
            in 60..64 -> "您的此次检测免疫力状态正常"
            in 55..59 -> "您的此次检测免疫力状态尚可"
            in 50..54 -> "您的此次检测免疫力状态稍差"
            in 40..49 -> "您的此次检测免疫力状态差"
            in 0..39 -> "您的此次检测免疫力状态极差"
            else -> "您的此次检测免疫力状态普通"
        }

        val immunityComment2 = owner.activity.findViewById<TextView>(R.id.immunity_comment2)
        // Buckets are merged into four messages. The else text is the same as the 60–69 message.
        immunityComment2.text = when (immunity) {
            in 95..999, in 85..94, in 75..84, in 70..74 -> "免疫力指数越高，则免疫力状态越好，指数于70分以上，表示身体免疫力因情绪稳定、抗疲劳能力转佳及心跳变异减少等优异表现呈现免疫力较平衡状态更好。"
            in 65..69, in 60..64 -> "免疫力指数越高，则免疫力状态越好，指数于60分以上，属于正常人一般状态。"
            in 55..59, in 50..54 -> "免疫力指数越高，则免疫力状态越好，正常人一般状态指数为60"
            in 40..49 -> "免疫力指数越高，则免疫力状态越好，需注意周遭环境有害物质影响，正常人一般状态指数为60"
            in 0..39 -> "免疫力指数越高，则免疫力状态越好，指数低于40时，表示您的免疫力状态已经要特别注意，很容易受外界污染物或细菌、病毒等感染而生病，需赶紧调节饮食、情绪与补充睡眠、稳定血压等，让身体免疫力恢复平衡。"
            else -> "免疫力指数越高，则免疫力状态越好，指数于60分以上，属于正常人一般状态。"
        }

        val immunityComment1color = owner.activity.findViewById<TextView>(R.id.immunity_comment1)
        // The headline is green from 70 up, black for 60–69, yellow for 50–59 and red for 0–49.
        // Out-of-range values are black.
        immunityComment1color.setTextColor(when (immunity) {
            in 95..999, in 85..94, in 75..84, in 70..74 -> Color.rgb(35, 200, 0)
            in 65..69, in 60..64 -> Color.rgb(0, 0, 0)
            in 55..59, in 50..54 -> Color.rgb(218, 200, 0)
            in 40..49, in 0..39 -> Color.rgb(255, 0, 0)
            else -> Color.rgb(0, 0, 0)
        })

        val immunityComment2color = owner.activity.findViewById<TextView>(R.id.immunity_comment2)
        // The explanation is grey except below 50, where it turns red along with the headline.
        immunityComment2color.setTextColor(when (immunity) {
            in 95..999, in 85..94, in 75..84, in 70..74, in 65..69, in 60..64, in 55..59, in 50..54 -> Color.rgb(68, 68, 68)
            in 40..49, in 0..39 -> Color.rgb(255, 0, 0)
            else -> Color.rgb(68, 68, 68)
        })

        // 心率
        val mHeartbeat = owner.activity.findViewById<TextView>(R.id.heartbeat)
        // Each label appends its value to the text the view already holds, the layout's caption.
        // Running this method again on the same views would append a second value.
        mHeartbeat.text = "${owner.activity.findViewById<TextView>(R.id.heartbeat).text}：$heartbeat" + "次"
        // 脉率
        val mHeartbeatdev100 = owner.activity.findViewById<TextView>(R.id.heartbeatdev100)
        mHeartbeatdev100.text = "${owner.activity.findViewById<TextView>(R.id.heartbeatdev100).text}：$pulse" + "次/分"
        // 呼吸频率
        val mRespiratoryRate = owner.activity.findViewById<TextView>(R.id.respiratory_rate)
        mRespiratoryRate.text = "${owner.activity.findViewById<TextView>(R.id.respiratory_rate).text}：$respiratoryRate" + "次/分"
        // 压力
        val mStress = owner.activity.findViewById<TextView>(R.id.stress)
        // Only stress levels 1–5 get a suffix. Any other value leaves the caption without a colon
        // or value.
        when (stress) {
            1 -> mStress.text = "${mStress.text}：低"
            2 -> mStress.text = "${mStress.text}：较低"
            3 -> mStress.text = "${mStress.text}：中等"
            4 -> mStress.text = "${mStress.text}：较高"
            5 -> mStress.text = "${mStress.text}：高"
        }
        // 情绪状态
        val mMood = owner.activity.findViewById<TextView>(R.id.mood)
        // Mood uses bands of 20 over 1–100; for example, 55 shows "平衡状态". Values of 0 or above 100
        // leave the caption bare.
        when (mood) {
            in 1..20 -> mMood.text = "${mMood.text}：平静状态"
            in 21..40 -> mMood.text = "${mMood.text}：放松状态"
            in 41..60 -> mMood.text = "${mMood.text}：平衡状态"
            in 61..80 -> mMood.text = "${mMood.text}：积极状态"
            in 81..100 -> mMood.text = "${mMood.text}：兴奋状态"
        }
        val mR2R1200_600 = owner.activity.findViewById<TextView>(R.id.r2r1200_600)
        // Slight abnormal counts add the 1200 and 600 buckets. Severe counts add the 2000 and 300
        // buckets below. The arrhythmia share uses all four buckets.
        mR2R1200_600.text = "${owner.activity.findViewById<TextView>(R.id.r2r1200_600).text}：${r2r1200 + r2r600}次 轻微异常次数"

        val mR2R2000_300 = owner.activity.findViewById<TextView>(R.id.r2r2000_300)
        mR2R2000_300.text = "${owner.activity.findViewById<TextView>(R.id.r2r2000_300).text}：${r2r2000 + r2r300}次 严重异常次数"
        // 心律失常占比
        val mArrhythmiaRate = owner.activity.findViewById<TextView>(R.id.arrhythmia_rate)
        // Arrhythmia share with one decimal place: slight plus severe abnormal intervals over
        // heartbeat, times 1000, rounded, then integer-divided by 10. Example: 7 abnormal of 80
        // beats gives 87.5, rounded to 88, so "8%". The integer division drops the decimal. No
        // abnormal intervals shows 0%; heartbeat 0 with abnormal intervals turns the float into
        // Infinity before roundToInt.
        mArrhythmiaRate.text = if (r2r1200 + r2r600 + r2r2000 + r2r300 == 0) "：0%" else "：" + (r2r1200 + r2r600 + r2r2000 + r2r300).toFloat().div(heartbeat).times(1000).roundToInt().div(10).toString() + "%"

        // userInfo must be non-null here, and again for sex below.
        val birthday = userInfo!!.birthday

        var age = 0
        // Age is the current year minus the first four characters of the birthday read as a
        // number. It is computed only when the birthday is longer than four characters. Otherwise
        // the page shows age 0.
        if (birthday.isNotEmpty()) {
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            if (birthday!!.length > 4) {
                val birthdayYear = birthday.substring(0, 4)
                age = currentYear - birthdayYear.toInt()
            }

        }

        // 心脏年龄
        val mHeartage = owner.activity.findViewById<TextView>(R.id.heartage)
        mHeartage.text = "${owner.activity.findViewById<TextView>(R.id.heartage).text}：$heartage" + "分"

        val mSystolic = owner.activity.findViewById<TextView>(R.id.systolic)
        mSystolic.text = "${owner.activity.findViewById<TextView>(R.id.systolic).text}：$systolic"
        val mDiastolic = owner.activity.findViewById<TextView>(R.id.diastolic)
        mDiastolic.text = "${owner.activity.findViewById<TextView>(R.id.diastolic).text}：$diastolic"
        val bloodPressureScaleImageView = owner.activity.findViewById<BloodPressureScaleImageView>(R.id.mBloodPressureScaleImageView)
        val bloodPressureScaleImageView2 = owner.activity.findViewById<BloodPressureScaleImageView>(R.id.mBloodPressureScaleImageView2)
        bloodPressureScaleImageView.setImage(R.drawable.bar3part)
        // Only the systolic scale gets an explicit 85–135 range here. The diastolic scale gets an
        // image and progress but no range call.
        bloodPressureScaleImageView.setRange(85f, 135f)
        bloodPressureScaleImageView.setProgress(systolic.toFloat())
        bloodPressureScaleImageView2.setImage(R.drawable.bar3part)
        bloodPressureScaleImageView2.setProgress(diastolic.toFloat())

        // 显示手机号
        if (!isFollow()) { //不是通过关注知情人访达
            val user = getUserinfo()!!
            val txt = owner.activity.findViewById<TextView>(R.id.phonenumber)
            txt.text = user.mobile
        } else { //是通过关注知情人访达
            val txt = owner.activity.findViewById<TextView>(R.id.phonenumber)
            txt.text = currentFollow?.nickname
        }

        val mSex = owner.activity.findViewById<TextView>(R.id.sex)
        // Only sex code 1 maps to 男. Every other value, including 0 or unknown, shows 女.
        mSex.text = if (userInfo!!.sex == 1) "男" else "女"
        val mUserAge = owner.activity.findViewById<TextView>(R.id.user_age)
        mUserAge.text = "$age"

        val mDateTime = owner.activity.findViewById<TextView>(R.id.date_and_time)
        mDateTime.text = "$createDate"

        // Heartbeat 30 is the split. At or above 30, the heartbeatjieyu note is hidden. Below 30,
        // the respiratory and pulse comments are hidden here, and the wei and immunity comments
        // are hidden later. Their text is still set below, but hidden views stay hidden.
        if (heartbeat >= 30) {
            val mHeartbeatjieyu = owner.activity.findViewById<TextView>(R.id.heartbeatjieyu)
            mHeartbeatjieyu.visibility = View.GONE
        } else {
            val mRespiratoryRateComment = owner.activity.findViewById<TextView>(R.id.respiratory_rate_comment)
            mRespiratoryRateComment.visibility = View.GONE
            val mHeartbeatdev100Comment = owner.activity.findViewById<TextView>(R.id.heartbeatdev100_comment)
            mHeartbeatdev100Comment.visibility = View.GONE
        }

        // The respiratory ladder runs: 8 or less is too low (red), 9–11 resting, 12–24 normal,
        // 25–45 exercise, and above 45 too high (red). Example: 18 gives the normal-state text in
        // grey.
        if (respiratoryRate > 8) {
            if (respiratoryRate > 11) {
                if (respiratoryRate > 24) {
                    val mRespiratoryRateComment = owner.activity.findViewById<TextView>(R.id.respiratory_rate_comment)
                    if (respiratoryRate > 45) {
                        mRespiratoryRateComment.text = "您的此次检测呼吸频率过高"
                        owner.activity.findViewById<TextView>(R.id.respiratory_rate_comment).setTextColor(Color.rgb(255, 55, 45))
                    } else {
                        mRespiratoryRateComment.text = "您的此次检测属于正常人运动状态"
                        owner.activity.findViewById<TextView>(R.id.respiratory_rate_comment).setTextColor(Color.rgb(68, 68, 68))
                    }
                } else {
                    val mRespiratoryRateComment = owner.activity.findViewById<TextView>(R.id.respiratory_rate_comment)
                    mRespiratoryRateComment.text = "您的此次检测属于正常人一般状态"
                    owner.activity.findViewById<TextView>(R.id.respiratory_rate_comment).setTextColor(Color.rgb(68, 68, 68))
                }
            } else {
                val mRespiratoryRateComment = owner.activity.findViewById<TextView>(R.id.respiratory_rate_comment)
                mRespiratoryRateComment.text = "您的此次检测属于正常人休息状态"
                owner.activity.findViewById<TextView>(R.id.respiratory_rate_comment).setTextColor(Color.rgb(68, 68, 68))
            }
        } else {
            val mRespiratoryRateComment = owner.activity.findViewById<TextView>(R.id.respiratory_rate_comment)
            mRespiratoryRateComment.text = "您的此次检测呼吸频率过低"
            owner.activity.findViewById<TextView>(R.id.respiratory_rate_comment).setTextColor(Color.rgb(255, 55, 45))
        }



        // A pulse below 40 or above 160 gets a warning text. Otherwise the comment is hidden.
        // Setting text never makes a view visible again after the heartbeat check hid it.
        if (pulse < 40) {
            val mHeartbeatdev100Comment = owner.activity.findViewById<TextView>(R.id.heartbeatdev100_comment)
            mHeartbeatdev100Comment.text = "您的此次检测心跳频率过低，属于不正常现象，请即时咨询专业医疗人员来预防相关疾病！"
        } else if (pulse > 160) {
            val mHeartbeatdev100Comment = owner.activity.findViewById<TextView>(R.id.heartbeatdev100_comment)
            mHeartbeatdev100Comment.text = "您的此次检测心跳频率过高，属于不正常现象，请即时咨询专业医疗人员来预防相关疾病！"
        } else {
            val mHeartbeatdev100Comment = owner.activity.findViewById<TextView>(R.id.heartbeatdev100_comment)
            mHeartbeatdev100Comment.visibility = View.GONE
        }

        if (heartbeat < 30) {
            val mWeiComment = owner.activity.findViewById<TextView>(R.id.wei_comment)
            mWeiComment.visibility = View.GONE
        }

        // Low pressure wins first, when systolic is 85 or less or diastolic is 60 or less, even if
        // the other value is high. Example: 140/55 shows the low-pressure warning. 140/85 reaches
        // the final branch with the high-pressure warning in red. 120/80 passes the outer test and
        // shows the good result in grey.
        if (systolic <= 85 || systolic >= 135 || diastolic >= 90 || diastolic <= 60) {
            if (systolic <= 85 || diastolic <= 60) {
                val mWeiComment = owner.activity.findViewById<TextView>(R.id.wei_comment)
                mWeiComment.text = "此次检测有厥证虚劳趋势，体内阴阳调和失衡。\n请严防注意发生低血压症状！"
                owner.activity.findViewById<TextView>(R.id.wei_comment).setTextColor(Color.rgb(255, 55, 45))
            } else if (systolic < 135 && diastolic < 90) {
                val mWeiComment = owner.activity.findViewById<TextView>(R.id.wei_comment)
                mWeiComment.text = "此次检测您的脉压数值异常，建议您保持良好情绪状态。\n再次进行检测。"
                owner.activity.findViewById<TextView>(R.id.wei_comment).setTextColor(Color.rgb(68, 68, 68))
            } else {
                val mWeiComment = owner.activity.findViewById<TextView>(R.id.wei_comment)
                mWeiComment.text = "此次检测有肝阳上亢趋势，体内阴阳调和失衡。\n请严防注意发生高血压症状！"
                owner.activity.findViewById<TextView>(R.id.wei_comment).setTextColor(Color.rgb(255, 55, 45))
            }
        } else {
            val mWeiComment = owner.activity.findViewById<TextView>(R.id.wei_comment)
            mWeiComment.text = "此次检测数值良好，体内阴阳调和正常。\n请继续维持！"
            owner.activity.findViewById<TextView>(R.id.wei_comment).setTextColor(Color.rgb(68, 68, 68))
        }


        // This completes the below-30 heartbeat handling by hiding both immunity comments. The
        // score and scale are still filled.
        if (heartbeat < 30) {
            immunityComment1.visibility = View.GONE
            immunityComment2.visibility = View.GONE
        }

        // The immunity scale gets its image before its progress. Its number label replaces the
        // text instead of appending to a caption.
        val mImmunityScaleImageView = owner.activity.findViewById<ImmunityScaleImageView>(R.id.immunityScaleImageView)
        mImmunityScaleImageView.setImage(R.drawable.bar4part)
        owner.activity.findViewById<ImmunityScaleImageView>(R.id.immunityScaleImageView).setProgress(immunity.toFloat())
        owner.activity.findViewById<TextView>(R.id.immunitynumber).text = "：$immunity" + "分"

        // The task starts only after every view has been filled. It receives this consumer and
        // runs on a new plain thread, not on the UI thread.
        val thread = Thread(ReplayDetectionSuccessTask(this))
        thread.start()

    }

    /**
     * A failed request closes the activity through the alert's callback, so no partial report is
     * left on screen.
     */
    override fun onError(code: Int, msg: String) {
        owner.activity.showErrorAlert(msg) {
            owner.activity.finish()
        }
    }

}
