/*
 * Collects a registering user's birthday, sex, height and weight through pickers and submits them.
 * The launching intent supplies the country id, country name, mobile number, password and SMS
 * code, which initView stores in fields for registerUser to reuse later. The commit button works
 * in two stages. The first press locks the inputs for review, and a second press calls
 * confirmCommit. When opened from the NFC binding page, one press with the checkbox ticked is
 * enough. confirmCommit parses the fields and asks for confirmation through an alert that wraps
 * ConfirmCommitAction. checkData and getUserAge turn the values into a validation message or an
 * age.
 */
package com.caltetix.biobridge.fan

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import cn.qqtheme.framework.picker.DatePicker
import cn.qqtheme.framework.picker.NumberPicker
import cn.qqtheme.framework.picker.OptionPicker
import com.caltetix.biobridge.R
import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.fan.customview.TableCommitView
import com.caltetix.biobridge.fan.customview.TableInputView
import com.caltetix.biobridge.fan.datas.CountryData
import com.caltetix.biobridge.fan.shared.getToken
import com.caltetix.biobridge.isNullOrEmpty
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.showCustomAlert
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.startActivity
import com.caltetix.biobridge.zhangw
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import fan.zhang.utils.logd
import io.reactivex.disposables.Disposable
import java.util.Calendar
import org.jetbrains.anko.sdk27.coroutines.onClick

class WriteDetailInformationActivity : BaseActivity() {

    private lateinit var mCountries: List<CountryData>
    private var mCountryNames: Array<String?>? = null

    var countryId = 0
    private var chineseName = ""
    var mSelectedCountry: CountryData? = null

    private var mobile: String = ""
    private var password: String = ""
    private var smsCode: String = ""
    /**
     * Stays null until something assigns it; the recommend-country click uses null to decide
     * between calling requestCountries and showing the picker.
     */
    private var mPicker: OptionPicker? = null
    /**
     * Read from the "fromBindNFCPage" extra, default false. When true, the NFC description is
     * shown, the commit button is relabelled, and the review stage is replaced by a required
     * checkbox.
     */
    var mFromBindPage = false

    override fun initData() {
    }

    override val layoutId: Int
        get() = R.layout.activity_write_detail_information

    override fun initView() {
        // The intent must carry every one of these keys. A missing string extra yields null, and
        // storing that null in these non-null String fields fails.
        val bundle = intent.extras
        countryId = bundle.getInt("countryId")
        chineseName = bundle.getString("chineseName")
        mobile = bundle.getString("mobile")
        password = bundle.getString("password")
        smsCode = bundle.getString("smsCode")
        // The country field is made read-only and shows chineseName. Because canChangeValue is
        // false, resetEditViewStatus also leaves it untouched.
        findViewById<TableInputView>(R.id.mRegisterCountryValueView).canChangeValue = false
        findViewById<TableInputView>(R.id.mRegisterCountryValueView).setBgStatus(false)
        findViewById<TableInputView>(R.id.mRegisterCountryValueView).setText(chineseName)
        mFromBindPage = intent.getBooleanExtra("fromBindNFCPage", false)
        if (mFromBindPage) {
            findViewById<LinearLayout>(R.id.mNfcDescLayout).visibility = View.VISIBLE
            findViewById<TableCommitView>(R.id.mCommitView).text = "下一步"
        }
        requestCountries()
    }

    private fun requestCountries() {
    }

    private fun confirmCommit() {
        // The picker writes year/month/day with slashes, so a value such as "1990/5/3" becomes
        // "1990-5-3" here.
        val birthday = findViewById<TableInputView>(R.id.mBirthdayValueView).text.replace("/", "-")

        // "男" maps to 1; any other text, including "女", maps to 2.
        val sex = when (findViewById<TableInputView>(R.id.mSexValueView).text) {
            "男" -> 1
            else -> 2
        }

        // toInt and toFloat throw on non-numeric text. This runs only after the commit handler has
        // confirmed both fields are non-empty, and the pickers write integer strings: "72" becomes
        // 72.0f for weight.
        val height = findViewById<TableInputView>(R.id.mHeightValueView).text.toInt()
        val weight = findViewById<TableInputView>(R.id.mWeightValueView).text.toFloat()

        // The recommend phone number passed on from here is always empty.
        val recommendPhoneNumber = ""

        // Confirming hands the parsed values to ConfirmCommitAction. The second button's empty
        // lambda leaves the form as it is.
        showCustomAlert("确认所填资料是否正确?",
                "确认提交", "重新填写",
                ConfirmCommitAction(this, birthday, height, sex, weight, recommendPhoneNumber), {})
    }

    override fun onDestroy() {
        // A fetch subscription still active at destruction is disposed, so its result no longer
        // reaches this activity.
        if (mFetchFaceDataDisposable != null && !mFetchFaceDataDisposable!!.isDisposed) {
            zhangw("用户放弃了注册前的fetchData")
            mFetchFaceDataDisposable!!.dispose()
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Every back press shows this alert instead of leaving at once. The lambda opens
        // LoginActivity and then finishes this screen.
        showCustomAlert("尚未完成注册，是否取消注册",
                "返回注册", "取消注册") {
            startActivity(LoginActivity::class.java)
            finish()
            super.onBackPressed()
        }
    }

    private var mFetchFaceDataDisposable: Disposable? = null

    /**
     * 通过年月日判断用户当前年龄
     * @param birthday 用户注册时自己填写的生日时间
     * @return age，若返回21，则为用户21岁
     */
    private fun getUserAge(birthday: String?): Int? {
        var age: Int?
        logd("註冊的birthday是" + birthday)
        if (birthday == null) return null
        birthday.let {
            // Reads fixed character positions, expecting "yyyy-MM-dd": "1990-05-03" gives year
            // 1990, month 5 and day 3. A shorter string or non-digits at those positions throws
            // instead of returning null.
            val yearBirth = Integer.parseInt(it.substring(0, 4))
            val monthBirth = Integer.parseInt(it.substring(5, 7))
            val dayOfBirth = Integer.parseInt(it.substring(8, 10))
            logd("用戶出生日期是" + yearBirth + "+" + monthBirth + "+" + dayOfBirth)
            //得到当前时间的年、月、日
            val cal = Calendar.getInstance()
            //用来得到当前年、月、日的对象
            val yearNow = cal.get(Calendar.YEAR)
            // Calendar.MONTH 从0开始，转换为与出生月份一致的1~12
            val monthNow = cal.get(Calendar.MONTH) + 1
            val dayOfNow = cal.get(Calendar.DAY_OF_MONTH)
            val cal2 = Calendar.getInstance()//用来保存出生年月日的实例对象
            // Calendar months are zero-based, so the 1–12 birth month is shifted down by one.
            cal2.set(yearBirth, monthBirth - 1, dayOfBirth)//保存出生年月日
            // A birthday after the current moment throws IllegalArgumentException, and checkData
            // does not catch it.
            if (cal.before(cal2))//如果当前时间在cal2之前，则为未出生
            {
                throw IllegalArgumentException("時間未到，尚未出生")
            }

            age = yearNow - yearBirth   //计算整岁数，会差1年
            logd("age是$age")
            // Subtracts a year if this year's birthday has not come yet. Born month 6 day 20: on
            // month 6 day 15 the year difference drops by one, while in month 7 it stands.
            if (monthNow <= monthBirth) {
                if (monthNow == monthBirth) {
                    if (dayOfNow < dayOfBirth) //本月生日还没到，则减1岁
                        age = age!! - 1
                } else                        //生日月份还没到，则减1岁
                    age = age!! - 1
            }
        }
        return age
    }


    /**
     * Runs the checks in a fixed order and returns the first failing message, or "正確" when all
     * pass. Heights 120–250, weights 30–200 and ages 15–100 pass. introducerCountry and
     * recommendPhoneNumber are not checked.
     */
    fun checkData(birthday: String?, nationality: Int?, height: Int?, sex: Int?, weight: Float?, introducerCountry: Int?, recommendPhoneNumber: String?): String {
        var returnBoolean = "正確"
        // Using let keeps a null birthday from reaching getUserAge, so age is null in that case.
        val age = birthday?.let { getUserAge(it) }
        logd("age是$age")

        if (birthday == null) {
            returnBoolean = "出生日期不能是空白"
        } else if (null == nationality) {
            returnBoolean = "国家地区不能是空白"
        } else if (height == null) {
            returnBoolean = "身高不能是空白"
        } else if (height < 120 || height > 250) {
            returnBoolean = "身高可输入范围为120~250 cm"

        } else if (sex == null) {
            returnBoolean = "请选择性别"

        } else if (sex > 2 || sex == 0) {
            returnBoolean = "性别异常，请重新确认"
        } else if (null == weight) {
            returnBoolean = "体重不能是空白"

        } else if ((weight < 30) || (weight > 200)) {
            returnBoolean = "体重可输入范围为30~200 kg"

        } else if (null == age) {
            returnBoolean = "用户年龄不正确"
        } else if (age.toInt() < 15) {
            returnBoolean = "为提高报告精准度，用户年龄须满16岁以上"

        } else if (age.toInt() > 100) {
            returnBoolean = "超过检测年龄范围之外"
        }
        return returnBoolean
    }

    /**
     * For region "CN", anything over 11 characters is rejected before parsing. Otherwise
     * libphonenumber parses the number with the code as the default region and validates it for
     * that region. A parse failure returns false.
     */
    private fun checkPhneNumber(code: String, phoneNumber: String): Boolean {
        val length: Int = phoneNumber.length

        if (code == "CN" && length > 11) {
            return false
        }
        val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
        return try {
            val phoneNumberParsed: Phonenumber.PhoneNumber = phoneUtil.parse(phoneNumber, code)
            val number: Boolean = phoneUtil.isValidNumberForRegion(phoneNumberParsed, code)
            number
        } catch (nee: NumberParseException) {
            System.err.println("NumberParseException was thrown: $nee")
            false
        }
    }


    /**
     * 该页面点击完成后的提交事件
     */
    fun registerUser(birthday: String, nationality: Int, height: Int, sex: Int, weight: Float, introducerCountry: Int, recommendPhoneNumber: String) {
        // Only the nationality and the credentials stored by initView go into the register
        // request. The profile values travel to RegisterUserCallback instead.
        newApiService(false, BiobridgeSystem.getNowUrl())
                .register(nationality, mobile, password, smsCode = smsCode)
                .customSubscribe(this, "注册中",
                        RegisterUserCallback(this, birthday, nationality, height, sex, weight, recommendPhoneNumber))
    }


    fun updateProfile(birthday: String, country: Int, height: Int, sex: Int, weight: Float, introducerCountry: Int, recommendPhoneNumber: String) {
        logd("getToken().isNullOrEmpty()是${getToken().isNullOrEmpty()}")
        // With no token, no request is sent; the error alert finishes the screen when acted on.
        if (getToken().isNullOrEmpty()) {
            showErrorAlert("注册异常，请重新操作"){
                finish()
            }
            return
        }

        newApiService().updateProfile(birthday, country, height, sex, weight, introducerCountry, recommendPhoneNumber)
                .customSubscribe(this, "正在提交贵宾资料",
                        UpdateProfileConsumer(this, birthday, country, height, weight, sex, recommendPhoneNumber))
    }


    override fun addListener() {
        // The revise link leaves the review stage. It restores the title, resets the commit status
        // to false, makes the inputs editable again and hides the revise layout.
        findViewById<TextView>(R.id.mReviseView).onClick {
            findViewById<TextView>(R.id.mInfoTitleView).text = "完善资料"
            findViewById<TableCommitView>(R.id.mCommitView).changeCommitStatus(false)
            resetEditViewStatus(false)
            findViewById<LinearLayout>(R.id.mReviseLayout).visibility = View.GONE
        }

        findViewById<TableInputView>(R.id.mBirthdayValueView).onClick {
            val picker = DatePicker(this@WriteDetailInformationActivity)
            // The chosen date is written as year/month/day, the form that confirmCommit converts
            // to dashes.
            picker.setOnDatePickListener(DatePicker.OnYearMonthDayPickListener { year, month, day ->
                findViewById<TableInputView>(R.id.mBirthdayValueView).setText("$year/$month/$day")
            })
            picker.show()
        }

        findViewById<TableInputView>(R.id.mRecommendCountryValueView).onClick {
            // Acts only when the sex view's isBgEmpty is false. While mPicker is null,
            // requestCountries is called in place of showing a picker.
            if (!findViewById<TableInputView>(R.id.mSexValueView).isBgEmpty) {
                if (mPicker == null) {
                    requestCountries()
                } else {
                    mPicker?.show()
                }
            }
        }

        //选身高
        findViewById<TableInputView>(R.id.mHeightValueView).onClick {
            val picker = NumberPicker(this@WriteDetailInformationActivity)
            // The range matches the 120~250 cm limits in checkData, so a picked height always
            // passes that check.
            picker.setRange(120, 250, 1)
            picker.setOnNumberPickListener(object : NumberPicker.OnNumberPickListener() {
                override fun onNumberPicked(index: Int, item: Number) {
                    findViewById<TableInputView>(R.id.mHeightValueView).setText(item.toString())
                }
            })
            picker.show()
        }
        //选体重
        findViewById<TableInputView>(R.id.mWeightValueView).onClick {
            val picker = NumberPicker(this@WriteDetailInformationActivity)
            // The range matches the 30~200 kg limits in checkData.
            picker.setRange(30, 200, 1)
            picker.setOnNumberPickListener(object : NumberPicker.OnNumberPickListener() {
                override fun onNumberPicked(index: Int, item: Number) {
                    findViewById<TableInputView>(R.id.mWeightValueView).setText(item.toString())
                }
            })
            picker.show()
        }

        //性别选择
        findViewById<TableInputView>(R.id.mSexValueView).onClick {
            // These two options are exactly the strings that confirmCommit maps to 1 and 2.
            val picker = OptionPicker(this@WriteDetailInformationActivity, arrayOf("男", "女"))
            picker.setOnOptionPickListener(object : OptionPicker.OnOptionPickListener() {
                override fun onOptionPicked(index: Int, item: String) {
                    findViewById<TableInputView>(R.id.mSexValueView).setText(item)
                }
            })
            picker.show()
        }

        findViewById<TableCommitView>(R.id.mCommitView).onClick {

            // Fields are checked in the order birthday, height, weight, sex. Only the first empty
            // one gets a toast, and nothing is submitted.
            if (findViewById<TableInputView>(R.id.mBirthdayValueView).isEmpty) {
                Toast.makeText(this@WriteDetailInformationActivity, "请选择您的生日", Toast.LENGTH_SHORT).show()

            } else if (findViewById<TableInputView>(R.id.mHeightValueView).isEmpty) {
                Toast.makeText(this@WriteDetailInformationActivity, "请选择您的身高", Toast.LENGTH_SHORT).show()

            } else if (findViewById<TableInputView>(R.id.mWeightValueView).isEmpty) {
                Toast.makeText(this@WriteDetailInformationActivity, "请选择您的体重", Toast.LENGTH_SHORT).show()

            } else if (findViewById<TableInputView>(R.id.mSexValueView).isEmpty) {
                Toast.makeText(this@WriteDetailInformationActivity, "请选择您的性别", Toast.LENGTH_SHORT).show()

            } else {
                //如果是NFC绑定流程
                if (mFromBindPage) {
                    //验证checkbox是否被选中
                    val isChecked = findViewById<CheckBox>(R.id.mNFCDescCheckbox).isChecked
                    if (!isChecked) {
                        Toast.makeText(this@WriteDetailInformationActivity, "请确认您已熟悉以上条款并勾选确认框", Toast.LENGTH_SHORT).show()
                    } else {
                        confirmCommit()
                    }

                } else if (!findViewById<TableCommitView>(R.id.mCommitView).mIsConfirmCommit) {
                    findViewById<TextView>(R.id.mInfoTitleView).text = "再次确认贵宾资料"
                    findViewById<LinearLayout>(R.id.mReviseLayout).visibility = View.VISIBLE
                    resetEditViewStatus(true)
                    findViewById<TableCommitView>(R.id.mCommitView).changeCommitStatus(true)

                } else {
                    confirmCommit()
                }
            }
        }
    }

    /**
     * Walks the direct children of mTableLayout. Editable TableInputViews get background status
     * !isConfirm, and EditTexts are disabled while confirming. The last index equals childCount,
     * so getChildAt returns null there; that null matches neither type check and is skipped.
     */
    private fun resetEditViewStatus(isConfirm: Boolean) {
        val mTableLayout = findViewById<RelativeLayout>(R.id.mTableLayout)
        for (index in 0..mTableLayout.childCount) {
            val childView = findViewById<RelativeLayout>(R.id.mTableLayout).getChildAt(index)

            if (childView is TableInputView && childView.canChangeValue) {
                if (!isConfirm) {
                    childView.setBgStatus(true)
                } else {
                    childView.setBgStatus(false)
                }

            } else if (childView is EditText) {
                childView.isEnabled = !isConfirm
            }
        }

    }

}
