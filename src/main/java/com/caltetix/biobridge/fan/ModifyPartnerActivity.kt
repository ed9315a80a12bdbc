/*
 * Edits an existing partner profile. initView copies name, sex, birthday, height, weight and
 * mobile from the intent extras into the on-screen fields. addListener wires pickers and clear
 * buttons that write their results back into those same views, so the views are the only shared
 * state. The formats the pickers write (a slash-separated date, plain numbers for height and
 * weight) are exactly what commitModifyPartner parses when it sends the request with the "id"
 * extra. On success it sets RESULT_OK, broadcasts "action.refreshPartner" and finishes; on failure
 * or completion it restores the commit button.
 */
package com.caltetix.biobridge.fan

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import cn.qqtheme.framework.picker.DatePicker
import cn.qqtheme.framework.picker.OptionPicker
import cn.qqtheme.framework.util.ConvertUtils
import com.caltetix.biobridge.CVFaceRecognizeActivity
import com.caltetix.biobridge.CustomSubscribeProgressDialog
import com.caltetix.biobridge.CustomSubscribeConsumer
import com.caltetix.biobridge.R
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.zhange
import com.caltetix.biobridge.fan.customview.ColorFilterImageView
import com.caltetix.biobridge.fan.customview.TableInputViewKt.isEmpty
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.picker.BirthdayPickerListener
import com.caltetix.biobridge.fan.picker.OptionPickerListener
import com.caltetix.biobridge.fan.picker.showHeightRulerDialog
import com.caltetix.biobridge.fan.picker.showWeightRulerDialog
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.views.BadNetworkToast
import fan.zhang.utils.logd
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import java.net.UnknownHostException
import java.util.Calendar
import org.jetbrains.anko.sdk27.coroutines.onClick

class ModifyPartnerActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_modify_partner

    override fun initView() {
        val mName = findViewById<TextView>(R.id.mUserNameModifyPartnerEditText)
        val mSex = findViewById<TextView>(R.id.mSexModifyPartnerEditText)
        val mBirthday = findViewById<TextView>(R.id.mBirthdayModifyPartnerEditText)
        val mHeight = findViewById<TextView>(R.id.mHeightModifyPartnerEditText)
        val mWeight = findViewById<TextView>(R.id.mWeightModifyPartnerEditText)
        val mMobile = findViewById<TextView>(R.id.mMobileModifyPartnerEditText)

        // The non-null assertion throws if the activity was started without extras. Missing keys
        // read as null for strings and 0 or 0f for numbers.
        val bundle = this.intent.extras!!
        val name = bundle.getString("name")
        val birthday = bundle.getString("birthday")
        val sex = bundle.getInt("sex")
        val height = bundle.getInt("height")
        val weight = bundle.getFloat("weight")
        val mobile = bundle.getString("mobile")
        mName.text = name
        mBirthday.text = birthday
        // Only sex code 1 shows "男"; any other value, including a missing extra read as 0, shows
        // "女". commitModifyPartner maps "男" back to 1 and anything else to 2.
        mSex.text = if (sex == 1) "男" else "女"
        mHeight.text = height.toString()
        // A float prints with a decimal part, so 60f shows as "60.0", which toFloat later parses
        // back unchanged.
        mWeight.text = weight.toString()
        mMobile.text = mobile
    }

    override fun initData() {

    }

    override fun addListener() {
        // 退出
        findViewById<ColorFilterImageView>(R.id.mModifyPartnerBackView).onClick {
            // The back icon goes through the overridden onBackPressed, so it also reports
            // RESULT_CANCELED.
            this@ModifyPartnerActivity.onBackPressed()
        }
        // 出生年月的选择
        findViewById<ConstraintLayout>(R.id.mBirthdayModifyPartnerLayout).onClick {
            val listener = object : DatePicker.OnYearMonthDayPickListener {
                override fun onDatePicked(year: String?, month: String?, day: String?) {
                    // Writes the picked parts joined by "/", the same shape the split below and
                    // the "-" replacement in commitModifyPartner expect.
                    findViewById<TextView>(R.id.mBirthdayModifyPartnerEditText).text = "$year/$month/$day"
                }
            }
            // A part that is not a number makes toInt throw; the catch swallows it, so no picker
            // opens for malformed birthday text.
            try {
                val old = findViewById<TextView>(R.id.mBirthdayModifyPartnerEditText).text
                val dateString = old.split("/")
                // Text such as "Y/M/D" gives three parts and preselects that date; empty or
                // differently shaped text falls to the default branch.
                if (dateString.count() == 3) {
                    val oldYear = dateString[0].toInt()
                    val oldMonth = dateString[1].toInt()
                    val oldDay = dateString[2].toInt()


                    val ddd = DatePicker(this@ModifyPartnerActivity)
                    val display = windowManager.defaultDisplay
                    val lp = ddd.window.attributes
                    // Stretches the dialog to the full display width before it is shown.
                    lp.width = display.width
                    ddd.window.attributes = lp
                    ddd.setCanceledOnTouchOutside(true) //设置是否点击窗口以外解除Dialog
                    ddd.setUseWeight(true)
                    ddd.setAnimationStyle(R.style.Animation_CustomPopup) //设置弹窗样式
                    ddd.setTopPadding(ConvertUtils.toPx(this@ModifyPartnerActivity, 10f))
                    val cal = Calendar.getInstance()

                    val currentYear = cal.get(Calendar.YEAR)
                    // Calendar months are zero-based, hence the +1 before passing to the picker.
                    val currentMonth = cal.get(Calendar.MONTH) + 1
                    val currentDay = cal.get(Calendar.DAY_OF_MONTH)

                    // 设置选择器的取值范围
                    ddd.setRangeEnd(currentYear - 15, currentMonth, currentDay)
                    // With current year Y the selectable range runs from Y−100 to Y−15, both on
                    // today's month and day.
                    ddd.setRangeStart(currentYear - 100, currentMonth, currentDay)
                    // A stored year of 1970 is not preselected; the wheel starts at Y−40 instead,
                    // the same default used when there is no parsable date.
                    if (oldYear == 1970) {
                        ddd.setSelectedItem(currentYear - 40, currentMonth, currentDay)
                    } else {
                        ddd.setSelectedItem(oldYear, oldMonth, oldDay)
                    }
                    ddd.setResetWhileWheel(false)
                    ddd.setOnDatePickListener(BirthdayPickerListener(listener))

                    ddd.show()
                } else {
                    // Same dialog setup as above, but always preselects Y−40 because there is no
                    // previous date to show.
                    val ddd = DatePicker(this@ModifyPartnerActivity)
                    val display = windowManager.defaultDisplay
                    val lp = ddd.window.attributes
                    lp.width = display.width
                    ddd.window.attributes = lp
                    ddd.setCanceledOnTouchOutside(true) //设置是否点击窗口以外解除Dialog
                    ddd.setUseWeight(true)
                    ddd.setAnimationStyle(R.style.Animation_CustomPopup) //设置弹窗样式
                    ddd.setTopPadding(ConvertUtils.toPx(this@ModifyPartnerActivity, 10f))
                    val cal = Calendar.getInstance()

                    val currentYear = cal.get(Calendar.YEAR)
                    val currentMonth = cal.get(Calendar.MONTH) + 1
                    val currentDay = cal.get(Calendar.DAY_OF_MONTH)

                    // 设置选择器的取值范围
                    ddd.setRangeEnd(currentYear - 15, currentMonth, currentDay)
                    ddd.setRangeStart(currentYear - 100, currentMonth, currentDay)

                    ddd.setSelectedItem(currentYear - 40, currentMonth, currentDay)
                    ddd.setResetWhileWheel(false)
                    ddd.setOnDatePickListener(BirthdayPickerListener(listener))

                    ddd.show()
                }
            } catch (e: Exception) {
                // do nothing
            }
        }

        // 身高选择器
        findViewById<ConstraintLayout>(R.id.mHeightModifyPartnerLayout).onClick {
            val tv = findViewById<TextView>(R.id.mHeightModifyPartnerEditText).text

            // Empty text defaults the ruler to 150. Non-numeric text throws here, because this
            // handler has no catch.
            val h = if (tv.isNotEmpty()) {
                tv.toString().toInt()
            } else {
                150
            }
            // The ruler callback's string replaces the field text, which commitModifyPartner later
            // parses with toInt.
            showHeightRulerDialog(h) {
                findViewById<TextView>(R.id.mHeightModifyPartnerEditText).text = it
            }
        }

        // 体重选择器
        findViewById<ConstraintLayout>(R.id.mWeightModifyPartnerLayout).onClick {
            val old = findViewById<TextView>(R.id.mWeightModifyPartnerEditText).text

            // Empty text defaults the ruler to 50f.
            val w = if (old.isNotEmpty()) {
                old.toString().toFloat()
            } else {
                50f
            }
            showWeightRulerDialog(w) {
                findViewById<TextView>(R.id.mWeightModifyPartnerEditText).text = it
            }
        }

        // 选择性别
        findViewById<ConstraintLayout>(R.id.mSexModifyPartnerLayout).onClick {
            val listener = object : OptionPicker.OnOptionPickListener() {
                override fun onOptionPicked(position: Int, item: String?) {
                    // The options are fixed to "男" and "女", so the sex field only ever receives
                    // one of those two strings from here.
                    findViewById<TextView>(R.id.mSexModifyPartnerEditText).text = item.toString()
                }
            }
            OptionPicker(this@ModifyPartnerActivity, arrayOf("男", "女")).apply {
                val display = windowManager.defaultDisplay
                val lp = window.attributes
                lp.width = display.width
                window.attributes = lp
                setOnOptionPickListener(OptionPickerListener(listener))
                setAnimationStyle(R.style.Animation_CustomPopup)
            }.show()
        }
        // 姓名编辑
        findViewById<EditText>(R.id.mUserNameModifyPartnerEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The clear icon is shown only while the name has text, so it hides again after
                // the clear button empties the field.
                findViewById<ImageView>(R.id.mUserNameModifyPartnerClearView).visibility =
                        if (p0?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        findViewById<ImageView>(R.id.mUserNameModifyPartnerClearView).onClick {
            // setText fires afterTextChanged, which hides the clear icon.
            findViewById<EditText>(R.id.mUserNameModifyPartnerEditText).setText("")
        }
        // 手机号码
        findViewById<EditText>(R.id.mMobileModifyPartnerEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Same show-or-hide rule as the name field's clear icon.
                findViewById<ImageView>(R.id.mMobileModifyPartnerClearView).visibility =
                        if (p0?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        findViewById<ImageView>(R.id.mMobileModifyPartnerClearView).onClick {
            findViewById<EditText>(R.id.mMobileModifyPartnerEditText).setText("")
        }
        // commit
        findViewById<Button>(R.id.mModifyPartnerCommitView).onClick {
            // Fields are checked in order: name, sex, height, weight. Only the first empty one is
            // reported; birthday and mobile are not checked before submitting.
            if (isEmpty(findViewById<EditText>(R.id.mUserNameModifyPartnerEditText))) {
                Toast.makeText(this@ModifyPartnerActivity, "请输入姓名或代号", Toast.LENGTH_SHORT).show()
            } else if (isEmpty(findViewById<TextView>(R.id.mSexModifyPartnerEditText))) {
                Toast.makeText(this@ModifyPartnerActivity, "请选择性别", Toast.LENGTH_SHORT).show()
            } else if (isEmpty(findViewById<TextView>(R.id.mHeightModifyPartnerEditText))) {
                Toast.makeText(this@ModifyPartnerActivity, "请选择当前身高", Toast.LENGTH_SHORT).show()
            } else if (isEmpty(findViewById<TextView>(R.id.mWeightModifyPartnerEditText))) {
                Toast.makeText(this@ModifyPartnerActivity, "请选择当前体重", Toast.LENGTH_SHORT).show()
            } else {
                commitModifyPartner()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun commitModifyPartner() {
        // Relabels, disables and dims the button so it cannot be pressed again while the request
        // runs. The error and completion handlers undo all three changes.
        findViewById<Button>(R.id.mModifyPartnerCommitView).text = "正在提交"
        findViewById<Button>(R.id.mModifyPartnerCommitView).isClickable = false
        findViewById<Button>(R.id.mModifyPartnerCommitView).alpha = 0.5f
        val name = findViewById<EditText>(R.id.mUserNameModifyPartnerEditText).text.trim().toString()
        // Turns the picker's "Y/M/D" into "Y-M-D" for the request.
        val birthday = findViewById<TextView>(R.id.mBirthdayModifyPartnerEditText).text.toString().replace("/", "-")
        // The earlier validation only checks for empty fields, so non-numeric text would make
        // toFloat or toInt throw here.
        val weight = findViewById<TextView>(R.id.mWeightModifyPartnerEditText).text.toString().toFloat()
        val height = findViewById<TextView>(R.id.mHeightModifyPartnerEditText).text.toString().toInt()
        // A true value is sent as sex code 1 and false as 2 in the request below.
        val sex = findViewById<TextView>(R.id.mSexModifyPartnerEditText).text == "男"
        val mobile = findViewById<EditText>(R.id.mMobileModifyPartnerEditText).text.trim().toString()

        val bundle = this.intent.extras!!
        // getInt returns 0 when the "id" extra is missing.
        val id = bundle.getInt("id")
        val beginTime = System.currentTimeMillis()
        // holds the loading dialog shown while the request is running
        val dialog = Ref.ObjectRef<ProgressDialog?>()
        dialog.element = null
        // The request is subscribed on the io scheduler and its results are observed on the main
        // thread, because every callback below touches views.
        val disposable = newApiService().modifyPartner(birthday, height, name, if (sex) 1 else 2, weight, mobile, id)
                .doOnSubscribe(CustomSubscribeProgressDialog("正在更新资料", this, dialog))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(CustomSubscribeConsumer(object : BaseConsumer<ResponseData<Any>>() {
                    override fun onSuccess(t: ResponseData<Any>, isCache: Boolean) {
                        // Logs the elapsed time in seconds; for example, 1500 ms logs as 1.5s.
                        logd("修改體驗用戶信息成功耗時${((System.currentTimeMillis() - beginTime) / 1000f)}s")
                        Toast.makeText(this@ModifyPartnerActivity, t.msg, Toast.LENGTH_SHORT).show()

                        // The result is set before finish so the calling screen receives
                        // RESULT_OK; the broadcast tells any registered receiver to reload
                        // partners.
                        this@ModifyPartnerActivity.setResult(Activity.RESULT_OK)

                        val intent = Intent()
                        intent.action = "action.refreshPartner"
                        sendBroadcast(intent)
                        this@ModifyPartnerActivity.finish()
                    }

                    override fun onError(code: Int, msg: String) {
                        // Shows the server's message in an alert.
                        this@ModifyPartnerActivity.showErrorAlert(msg)
                    }

                }), Consumer<Throwable> {
                    // Reports and logs the throwable, and shows a network toast only for
                    // UnknownHostException. It then dismisses the dialog and restores the button
                    // to "更新". The try keeps an exception in this cleanup from escaping; it is
                    // logged instead.
                    try {
                        postException(it)

                        zhange("请求发生异常" + it.javaClass + "：" + it.message)

                        if (it is UnknownHostException) {
                            BadNetworkToast.show("网络连接不可用")
                        }

                        dialog.element?.dismiss()
                        findViewById<Button>(R.id.mModifyPartnerCommitView).isClickable = true
                        findViewById<Button>(R.id.mModifyPartnerCommitView).text = "更新"
                        findViewById<Button>(R.id.mModifyPartnerCommitView).alpha = 1f
                    } catch (e: Exception) {
                        zhange(e.message)
                    }
                }, Action {
                    // On normal completion, dismisses the dialog and restores the button the same
                    // way the error handler does.
                    try {
                        dialog.element?.dismiss()
                        findViewById<Button>(R.id.mModifyPartnerCommitView).isClickable = true
                        findViewById<Button>(R.id.mModifyPartnerCommitView).text = "更新"
                        findViewById<Button>(R.id.mModifyPartnerCommitView).alpha = 1f
                    } catch (e: Exception) {
                        zhange(e.message)
                    }
                })
        // Registers the subscription with this activity's addDisposable.
        addDisposable(disposable)
        val self: Any = this
        if (self is CVFaceRecognizeActivity) {
            self.addDisposable(disposable)
        }
    }

    override fun onBackPressed() {
        // Reports RESULT_CANCELED to the caller before closing.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
