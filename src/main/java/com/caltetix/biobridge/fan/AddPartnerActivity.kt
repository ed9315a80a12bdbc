/*
 * Screen for adding a partner record: name, sex, birthday, height, weight and mobile are filled in
 * through text fields and picker dialogs, then sent with addPartner. The text fields are the only
 * state: each picker callback writes its choice back into a field, reopening a picker parses that
 * field to preselect the current value, and the commit path reads and converts the same fields
 * again. The activity finishes with RESULT_OK after a successful submit, or with RESULT_CANCELED
 * when the user backs out.
 */
package com.caltetix.biobridge.fan

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import cn.qqtheme.framework.picker.DatePicker
import cn.qqtheme.framework.picker.OptionPicker
import com.caltetix.biobridge.R
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.fan.customview.TableInputViewKt.isEmpty
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.picker.showBirthdayPicker
import com.caltetix.biobridge.fan.picker.showHeightRulerDialog
import com.caltetix.biobridge.fan.picker.showOptionPicker
import com.caltetix.biobridge.fan.picker.showWeightRulerDialog
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.showErrorAlert
import fan.zhang.utils.logd
import kotlinx.android.synthetic.main.activity_add_partner.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.toast

/**
 * Each handler is registered in addListener. initData and initView are left empty because the form
 * needs no preloaded data.
 */
class AddPartnerActivity : BaseActivity() {

    override val layoutId: Int
        get() = R.layout.activity_add_partner

    override fun addListener() {
        mAddPartnerBackView.onClick {
            onBackPressed()
        }
        mBirthdayAddPartnerLayout.onClick {
            val datePickerListener = object : DatePicker.OnYearMonthDayPickListener {
                override fun onDatePicked(
                        year: String?,
                        month: String?,
                        day: String?
                ) {
                    mBirthdayAddPartnerEditText.text = "${year}/${month}/${day}"
                }
            }

            // Any exception thrown while parsing or opening the picker is caught, so the tap
            // simply does nothing.
            try {
                val currentBirthday = mBirthdayAddPartnerEditText.text
                val birthdays = currentBirthday.split("/")
                // A previous pick such as "1990/05/12" splits into three parts, and the picker
                // opens preset to 1990, 5 and 12. Any other shape, including an empty field, falls
                // through to the call with no preselected date.
                if (birthdays.size == 3) {
                    val yearSelect = birthdays[0].toInt()
                    val monthSelect = birthdays[1].toInt()
                    val daySelect = birthdays[2].toInt()
                    showBirthdayPicker(
                            yearSelect,
                            monthSelect,
                            daySelect,
                            datePickerListener
                    )
                } else {
                    showBirthdayPicker(onDatePickerListener = datePickerListener)
                }
            } catch (e: Exception) {
            }

        }
        mHeightAddPartnerLayout.onClick {
            val defaultHeight = mHeightAddPartnerEditText.text
            // An empty field opens the ruler at 150. Otherwise the ruler starts at the height
            // already shown in the field.
            val heightCurrent = if (defaultHeight.isNotEmpty()) {
                defaultHeight.toString().toInt()
            } else 150
            showHeightRulerDialog(
                    heightCurrent
            ) { heightSelected ->
                mHeightAddPartnerEditText.text = heightSelected
            }
        }
        mWeightAddPartnerLayout.onClick {
            val defaultWeight = mWeightAddPartnerEditText.text
            // An empty field opens the ruler at 50. The value is parsed as a Float because weights
            // can have decimals.
            val weightCurrent = if (defaultWeight.isNotEmpty()) {
                defaultWeight.toString().toFloat()
            } else 50f
            showWeightRulerDialog(
                weightCurrent
            ) { weightSelected ->
                mWeightAddPartnerEditText.text = weightSelected
            }
        }
        mSexAddPartnerLayout.onClick {
            // The order of these labels matters: commitAddPartner sends 1 only when the field
            // equals the first label, and 2 in every other case.
            val sexOptional = arrayOf("男", "女")
            val sexListener = object : OptionPicker.OnOptionPickListener() {
                override fun onOptionPicked(
                        index: Int,
                        item: String?
                ) {
                    mSexAddPartnerEditText.text = "$item"
                }
            }
            showOptionPicker(sexOptional, sexListener)
        }
        // The clear icon is shown only while the name field has text. The same visibility pattern
        // is repeated for the mobile field below.
        mUserNameAddPartnerEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(content: Editable?) {
                mUserNameAddPartnerClearView.visibility =
                        if (content != null && content.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
            ) {
            }

            override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
            ) {
            }
        })
        mUserNameAddPartnerClearView.onClick {
            mUserNameAddPartnerEditText.setText("")
        }
        mMobileAddPartnerEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(content: Editable?) {
                mMobileAddPartnerClearView.visibility =
                        if (content != null && content.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
            ) {
            }

            override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
            ) {
            }
        })
        mMobileAddPartnerClearView.onClick {
            mMobileAddPartnerEditText.setText("")
        }
        // The checks run in order, so only the first missing field is reported. Birthday and
        // mobile are not checked and can be submitted empty.
        mAddPartnerCommitView.onClick {
            if (isEmpty(mUserNameAddPartnerEditText)
            ) {
                toast("请输入姓名或代号")
            } else if (isEmpty(mSexAddPartnerEditText)
            ) {
                toast("请选择性别")
            } else if (isEmpty(mHeightAddPartnerEditText)
            ) {
                toast("请选择当前身高")
            } else if (isEmpty(mWeightAddPartnerEditText)
            ) {
                toast("请选择当前体重")
            } else {
                commitAddPartner()
            }
        }
    }

    override fun initData() {
    }

    override fun initView() {
    }

    /**
     * The back arrow also calls this method, so both ways of leaving the screen report
     * RESULT_CANCELED.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun commitAddPartner() {
        // The button is greyed out and made unclickable before the request starts, so it cannot be
        // tapped again while a submit is in flight.
        mAddPartnerCommitView.text = "正在提交"
        mAddPartnerCommitView.isClickable = false
        mAddPartnerCommitView.alpha = 0.5f
        val username = mUserNameAddPartnerEditText.text.trim().toString()

        // A picked date "1990/05/12" is sent as "1990-05-12". An unset birthday is sent as an
        // empty string.
        val birthday = mBirthdayAddPartnerEditText.text
            .toString()
            .replace("/", "-")
        val weight = mWeightAddPartnerEditText.text
            .toString()
            .toFloat()
        val height = mHeightAddPartnerEditText.text
            .toString()
            .toInt()
        // The value is 1 only for an exact match with the first option label in the sex picker.
        val sex =
            if (mSexAddPartnerEditText.text == "男") 1 else 2
        val mobile = mMobileAddPartnerEditText.text.trim().toString()
        // This start time is used only to log how long the request took once it succeeds.
        val requestTime = System.currentTimeMillis()
        val apiService = newApiService()
        apiService.addPartner(
                birthday,
                height,
                username,
                sex,
                weight,
                mobile
        )
            .customSubscribe(
                this@AddPartnerActivity,
                "正在提交资料",
                object : BaseConsumer<ResponseData<Any>>() {
                    override fun onSuccess(
                            result: ResponseData<Any>,
                            byCache: Boolean
                    ) {
                        // For example, a response arriving 1234 ms after the start time is logged
                        // as 1.234s.
                        val consumeTime = System.currentTimeMillis() - requestTime
                        logd("新增體驗用戶成功耗時${consumeTime.toFloat() / 1000}s")
                        Toast.makeText(
                            this@AddPartnerActivity,
                            result.msg,
                            Toast.LENGTH_SHORT
                        ).show()
                        // Setting RESULT_OK before finishing lets the launching screen tell a
                        // saved partner apart from the RESULT_CANCELED set by onBackPressed.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onError(
                            code: Int,
                            message: String
                    ) {
                        // On an error the activity stays open with the user's input intact, so
                        // they can submit again after the button is restored.
                        this@AddPartnerActivity.showErrorAlert(message)
                    }
                }) {
                // Re-enable the commit button once the request completes or fails
                mAddPartnerCommitView.isClickable = true
                mAddPartnerCommitView.text = "提交"
                mAddPartnerCommitView.alpha = 1f
            }
    }

}
