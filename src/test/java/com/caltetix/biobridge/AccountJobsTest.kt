/*
 * Runs the account screens end to end under Robolectric against AppRunTest's server object:
 * registration through the login and privacy screens, password reset, the settings page behind the
 * main screen's system tab, and the mall page with its daily dialog. Tests type into views and
 * click them by id or by visible text. They then idle or advance the main looper until a dialog
 * text, a toast, a screen start or a server record shows the outcome. Pickers, alerts and rulers
 * shown in dialogs are driven by helpers that search the dialog's view tree. commitDetails keeps
 * the start of the detail form in detailStart, so the register test can hand that form's result
 * back to the register screen.
 */
package com.caltetix.biobridge

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.caltetix.biobridge.fan.LoginActivity
import com.caltetix.biobridge.fan.MainV2Activity
import com.caltetix.biobridge.fan.RegisterActivity
import com.caltetix.biobridge.fan.WebActivity
import com.caltetix.biobridge.fan.WriteDetailInformationActivity
import com.caltetix.biobridge.fan.analysis.DataBase
import com.caltetix.biobridge.fan.analysis.LineSpinner
import com.caltetix.biobridge.fan.analysis.UserSystemCenter
import com.caltetix.biobridge.fan.analysis.lunar.LunarDialog
import com.caltetix.biobridge.fan.analysis.system.SystemHomePage
import com.caltetix.biobridge.fan.customview.TableInputView
import com.caltetix.biobridge.fan.shared.getToken
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.altetor.widget.ruler.RulerWheel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Register, reset password, the settings page and the mall page, each from where the program opens it. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : AppRunTest() {

    @Before
    fun freshProfileCache() {
        // These caches outlive a single test in the process. Clearing them makes each test read
        // the user info afresh, with no event image and no settings data.
        DataBase.isFirstUserInfoFlag = true
        DataBase.eventImgUrl = null
        // The settings data is read back later through new UserSystemCenter instances, so it is
        // cleared the same way here.
        UserSystemCenter().userSystemData = null
        // as the system does at process start with the providers the manifest declares
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "com.caltetix.biobridge.com.squareup.picasso")
    }

    /** The start of the detail form (for result 100) that commitDetails went through last. */
    private var detailStart: android.content.Intent? = null

    /** Like waitFor, but the clock moves on (animations, delayed posts), 100 ms a turn. */
    private fun <T> waitTicking(what: String, done: () -> T?): T {
        // The deadline is wall-clock time, while each turn moves the Robolectric clock on by 100
        // ms. The 20 ms sleep lets work that is off the main looper go on.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            done()?.let { return it }
            // On timeout the error lists the requests the server has seen, which shows how far the
            // flow got.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; requests: ${server.requests}" }
            Thread.sleep(20)
        }
    }

    /**
     * The newest dialog that is still showing; it throws if none is showing.
     */
    private fun shownDialog(): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing }

    /** Sets each wheel of the shown picker to the given text and confirms. */
    private fun pick(vararg values: String) {
        val root = shownDialog().window!!.decorView
        // Wheels are collected depth first, so values match them in layout order: for the birthday
        // picker year, month and day.
        val wheels = mutableListOf<NumberPicker>()
        fun find(v: View) {
            if (v is NumberPicker) wheels += v else if (v is android.view.ViewGroup) (0 until v.childCount).forEach { find(v.getChildAt(it)) }
        }
        find(root)
        wheels.forEachIndexed { i, wheel ->
            val to = wheel.displayedValues?.indexOf(values[i]) ?: values[i].toInt()
            val from = wheel.value
            wheel.value = to
            shadowOf(wheel).onValueChangeListener?.onValueChange(wheel, from, to)
        }
        click(root, "确定")
    }

    private fun click(root: View, text: String) {
        // The first TextView in depth-first order whose text is exactly the given one; buttons
        // match too, since they are TextViews. If none matches, the !! below fails the test.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(root)!!.performClick()
        // Idling runs the work the click posted, before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Presses a button of the shown alert. */
    private fun alertButton(text: String) {
        // The support AlertDialog is tried first and the platform one otherwise. Only the positive
        // and negative buttons are searched, and a text found on neither fails the test.
        val alert = ShadowDialog.getShownDialogs().filterIsInstance<android.support.v7.app.AlertDialog>().lastOrNull { it.isShowing }
        if (alert != null) {
            listOf(android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE)
                .map { alert.getButton(it) }.first { it?.text?.toString() == text }.performClick()
        } else {
            val platform = ShadowDialog.getShownDialogs().filterIsInstance<android.app.AlertDialog>().last { it.isShowing }
            listOf(android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE)
                .map { platform.getButton(it) }.first { it?.text?.toString() == text }.performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The country picked, the mobile typed and 获取验证码 pressed: the captcha passes and the code is sent. */
    private fun sendCode(screen: RegisterActivity, mobile: String, country: String = "中国大陆") {
        // The country field's hint reads 请选择 once the countries have loaded, and only then is the
        // picker opened.
        waitFor("countries") { screen.findViewById<TableInputView>(R.id.mCountryValueView).hint?.toString()?.takeIf { it == "请选择" } }
        screen.findViewById<View>(R.id.mCountryValueView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        pick(country)
        screen.findViewById<EditText>(R.id.mMobileEditText).setText(mobile)
        screen.findViewById<View>(R.id.mSendMsgView).performClick()
        // After a successful send the button counts down in seconds, so a number from 55 to 60
        // shows that the countdown has started. Text that is not a number gives null, which is
        // never in the range.
        waitTicking("the countdown") { screen.findViewById<Button>(R.id.mSendMsgView).text.toString().takeIf { it.toIntOrNull() in 55..60 } }
    }

    private fun typePasswords(screen: Activity, code: String, password: String, again: String = password) {
        screen.findViewById<EditText>(R.id.mVerifyCodeEditText).setText(code)
        screen.findViewById<EditText>(R.id.mPwdEditText).setText(password)
        screen.findViewById<EditText>(R.id.mConfirmPwdEditText).setText(again)
        // The register and reset screens are both RegisterActivity with the same ids, so this
        // fills either one and presses its submit view.
        screen.findViewById<View>(R.id.mRegisterView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Login 注册 → privacy 同意 → the register screen. */
    private fun openRegister(): RegisterActivity {
        // Each openNext takes the screen that the previous click started.
        launch()
        val login = openNext(LoginActivity::class.java)
        login.findViewById<View>(R.id.mRegisterBtn).performClick()
        val privacy = openNext(PrivacyDetailActivity::class.java)
        privacy.findViewById<View>(R.id.mPrivacyAgreeView).performClick()
        return openNext(RegisterActivity::class.java)
    }

    /** The detail form filled (born 1990-05-20, 女, 165 cm, 55 kg), committed and confirmed. */
    private fun commitDetails(register: RegisterActivity): WriteDetailInformationActivity {
        // Started-for-result intents are drained until the one with request code 100. If there is
        // none, the sequence ends and first() fails.
        val intent = generateSequence { shadowOf(register).nextStartedActivityForResult }.first { it.requestCode == 100 }
        // Kept so the register test can pass the form's result back through receiveResult.
        detailStart = intent.intent
        shadowOf(app).nextStartedActivity // the same start, as the application saw it
        val detail = open(intent.intent, WriteDetailInformationActivity::class.java)
        detail.findViewById<View>(R.id.mBirthdayValueView).performClick(); shadowOf(Looper.getMainLooper()).idle()
        // Three wheels: year, month and day. 女 is stored by the server as sex 2.
        pick("1990", "05", "20")
        detail.findViewById<View>(R.id.mSexValueView).performClick(); shadowOf(Looper.getMainLooper()).idle()
        pick("女")
        detail.findViewById<View>(R.id.mHeightValueView).performClick(); shadowOf(Looper.getMainLooper()).idle()
        pick("165")
        detail.findViewById<View>(R.id.mWeightValueView).performClick(); shadowOf(Looper.getMainLooper()).idle()
        pick("55")
        detail.findViewById<View>(R.id.mCommitView).performClick(); shadowOf(Looper.getMainLooper()).idle()
        detail.findViewById<View>(R.id.mCommitView).performClick(); shadowOf(Looper.getMainLooper()).idle()
        // The confirmation question must be among the dialog texts before 确认提交 is pressed; on
        // failure the message lists all of them.
        assertTrue(dialogTexts().toString(), "确认所填资料是否正确?" in dialogTexts())
        alertButton("确认提交")
        return detail
    }

    @Test
    fun registerWithCaptchaAndSmsCodeReachesTheMainScreenAsTheNewAccount() {
        val register = openRegister()
        assertEquals("生命密码贵宾注册", register.findViewById<TextView>(R.id.registerTitleView).text.toString())
        sendCode(register, "13900000001")
        // Choosing 中国大陆 fills the country code +86, and the send ends with the 验证码已发送 toast.
        assertEquals("+86", register.findViewById<TextView>(R.id.mCountryCodeView).text.toString())
        assertEquals("验证码已发送", toast())
        // The server keeps codes per mobile and kind. Registration codes are read under kind 1,
        // and reset codes under kind 2, as the reset test shows.
        val code = server.sms.code("13900000001", 1)!!
        typePasswords(register, code, "abc123")

        val detail = commitDetails(register)
        waitFor("registered") { dialogTexts().firstOrNull { it == "恭喜！已完成注册" } }
        val account = server.accounts["13900000001"]!!
        // The account holds what the form picked: country 1, sex 2 for 女, height 165 and weight 55
        // as a float.
        assertEquals(listOf("abc123", 1, "1990-05-20", 2, 165, 55f), listOf(account.password, account.countryId, account.birthday, account.sex, account.height, account.weight))
        assertEquals(165, getUserinfo()!!.height)
        // 确定 closes the detail form; the register screen stays open to receive the form's result.
        alertButton("确定")
        assertTrue(detail.isFinishing)
        assertFalse(register.isFinishing)

        // detailStart tells which started form this result answers. The result then shows the
        // success view.
        shadowOf(register).receiveResult(detailStart, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        assertEquals(View.VISIBLE, register.findViewById<View>(R.id.mRegisterSuccessView).visibility)
        // The move to the main screen is delayed, so the clock has to tick.
        val main = waitTicking("main screen") { nextScreen() }
        val mainScreen = open(main, MainV2Activity::class.java)
        assertEquals("主页 13900000001", mainScreen.findViewById<TextView>(R.id.mMainTitleView).text.toString())
        assertTrue(getToken()!!.isNotEmpty())
    }

    @Test
    fun registerRefusesNoCountryDifferentPasswordsAWrongCodeAndAKnownMobile() {
        var register = openRegister()
        waitFor("countries") { register.findViewById<TableInputView>(R.id.mCountryValueView).hint?.toString()?.takeIf { it == "请选择" } }
        // No country has been chosen, so the send is refused with a toast and no captcha
        // registration request is made.
        register.findViewById<EditText>(R.id.mMobileEditText).setText("13900000002")
        register.findViewById<View>(R.id.mSendMsgView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请选择您所在的地区", toast())
        assertFalse(server.requests.toString(), server.requests.any { it.endsWith("api/geetest/register") })

        sendCode(register, "13900000002")
        // Passwords that differ are refused on the screen itself: a toast, and no detail form
        // started.
        typePasswords(register, server.sms.code("13900000002", 1)!!, "abc123", "abc124")
        assertEquals("两次输入的密码不一致", toast())
        assertTrue(generateSequence { shadowOf(register).nextStartedActivityForResult }.none { it.requestCode == 100 })

        // a wrong code: the server's "验证码有误" sends the user back to the register screen
        typePasswords(register, "000000", "abc123")
        // Only the server finds the wrong code, so the detail form still opens and is committed.
        var detail = commitDetails(register)
        waitFor("refusal") { dialogTexts().firstOrNull { it == "验证码有误" } }
        alertButton("确定")
        // After 确定 the next started screen is the register screen again, and it is reused below.
        val back = nextScreen()!!
        assertTrue(detail.isFinishing)
        assertFalse(server.accounts.containsKey("13900000002"))

        // a mobile already registered
        register = open(back, RegisterActivity::class.java)
        // MOBILE is already registered with PASSWORD. The refusal must leave that password in
        // place and send no profile update.
        sendCode(register, MOBILE)
        typePasswords(register, server.sms.code(MOBILE, 1)!!, "abc123")
        detail = commitDetails(register)
        waitFor("refusal") { dialogTexts().firstOrNull { it == "该手机号已注册" } }
        assertEquals(PASSWORD, server.accounts[MOBILE]!!.password)
        assertFalse(server.requests.contains("POST api/updateProfile"))
    }

    @Test
    fun resetPasswordWithTheSmsCodeChangesWhichPasswordLoginAccepts() {
        launch()
        val login = openNext(LoginActivity::class.java)
        login.findViewById<View>(R.id.mForgetPwdBtn).performClick()
        val reset = openNext(RegisterActivity::class.java)
        // Password reset reuses RegisterActivity under another title.
        assertEquals("找回密码", reset.findViewById<TextView>(R.id.registerTitleView).text.toString())
        sendCode(reset, MOBILE)
        // The reset code is kept under kind 2, and there is none under kind 1.
        assertNull(server.sms.code(MOBILE, 1))
        typePasswords(reset, server.sms.code(MOBILE, 2)!!, "newpass2")
        // A successful reset starts the login screen and finishes the reset screen.
        waitFor("back to login") { nextScreen() }.let { assertEquals(LoginActivity::class.java.name, it.component!!.className) }
        assertTrue(reset.isFinishing)

        val again = open(android.content.Intent(app, LoginActivity::class.java), LoginActivity::class.java)
        again.findViewById<EditText>(R.id.mUserNameEditText).setText(MOBILE)
        // The old password is now refused; the new one then reaches the main screen.
        again.findViewById<EditText>(R.id.mPwdEditText).setText(PASSWORD)
        again.findViewById<View>(R.id.mLoginView).performClick()
        waitFor("refusal") { dialogTexts().firstOrNull { it == "密码错误，请重新输入" } }
        again.findViewById<EditText>(R.id.mPwdEditText).setText("newpass2")
        again.findViewById<View>(R.id.mLoginView).performClick()
        assertEquals(MainV2Activity::class.java.name, waitFor("main screen") { nextScreen() }.component!!.className)
    }

    /** Drags the shown ruler by [units] ticks and confirms. */
    private fun dragRuler(units: Int) {
        val dialog = shownDialog()
        val ruler = dialog.findViewById<RulerWheel>(R.id.mDialogRulerView)
        // The drag is 8 dp per tick, so at density 1.0, 5 ticks is 40 px. Moving the finger left
        // by dx raises the value, as the checks on 170 becoming 175 show.
        val dx = units * app.resources.displayMetrics.density * 8f
        val t = SystemClock.uptimeMillis()
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500f, 10f, 0))
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 500f - dx, 10f, 0))
        // The end point is repeated a second later, so the finger rests before it lifts.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, 500f - dx, 10f, 0))
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, 500f - dx, 10f, 0))
        dialog.findViewById<View>(R.id.mRulerDialogConfirmView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun settingsShowTheProfileSaveHeightAndWeightOnceIn30DaysCheckTheVersionListBothLinesAndLogOut() {
        val main = startToMain()
        var page = enter(main, R.id.mMainSystemTab, SystemHomePage::class.java)
        val text = { id: Int -> page.findViewById<TextView>(id).text.toString() }
        // The profile has loaded once the height reads 170厘米; the other fields are then read at
        // once.
        waitFor("profile") { text(R.id.mHeightValueTextView).takeIf { it == "170厘米" } }
        assertEquals(listOf(MOBILE, "男", "1990-01-01", "60.0公斤"),
            listOf(text(R.id.mMobileValueTextView), text(R.id.mSexValueTextView), text(R.id.mBirthdayValueTextView), text(R.id.mWeightValueTextView)))

        page.findViewById<View>(R.id.mUserCenterHeightChangeView).performClick(); shadowOf(Looper.getMainLooper()).idle()
        dragRuler(5)
        page.findViewById<View>(R.id.mUserCenterWeightChangeView).performClick(); shadowOf(Looper.getMainLooper()).idle()
        dragRuler(25)
        // Five height ticks raise 170 to 175. 25 weight ticks raise 60.0 to 62.5, so one weight
        // tick is 0.1 kg.
        assertEquals(listOf("175厘米", "62.5公斤"), listOf(text(R.id.mHeightValueTextView), text(R.id.mWeightValueTextView)))
        page.findViewById<View>(R.id.mUserCenterSaveView).performClick()
        // Saving locks both fields: the tip reads 30天后可修改, the change view is hidden, and the
        // server holds 175 and 62.5.
        waitFor("lock") { text(R.id.mUserCenterHeightChangeTip).takeIf { it == "30天后可修改" } }
        assertEquals(View.GONE, page.findViewById<View>(R.id.mUserCenterHeightChangeView).visibility)
        assertEquals(listOf(175, 62.5f), server.accounts[MOBILE]!!.let { listOf(it.height, it.weight) })

        // opened again, the server's bmiUpdateable keeps the fields locked
        page = open(android.content.Intent(app, SystemHomePage::class.java), SystemHomePage::class.java)
        waitFor("profile") { text(R.id.mHeightValueTextView).takeIf { it == "175厘米" } }
        assertEquals(View.GONE, page.findViewById<View>(R.id.mUserCenterWeightChangeView).visibility)
        assertEquals("30天后可修改", text(R.id.mUserCenterWeightChangeTip))

        // the page's settings, loaded in the background (GetUserSystemDataAsyncTask)
        waitFor("the settings") { UserSystemCenter().checkUserSystemInfoData().takeIf { it } }
        // The head view opens the line chooser, whose spinner lists the domestic line and then the
        // overseas one.
        page.findViewById<View>(R.id.mSystemCenterHeadView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val spinner = page.findViewById<LineSpinner>(R.id.mSpinnerLine)
        assertEquals(listOf("国内线", "海外线"), (0 until spinner.adapter.count).map { (spinner.adapter.getItem(it) as com.caltetix.biobridge.newsdk.LineData).lineName })
        // a stored overseas line is shown selected by the list's refresh a second later
        UserSystemCenter().setOverSeaLineOpenCondition(true)
        // A stored overseas choice shows only after the list's refresh, so 1.1 s of clock is run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(1, spinner.selectedItemPosition)

        page.findViewById<View>(R.id.mAppVersionValue).performClick()
        waitFor("version check") { dialogTexts().firstOrNull { it == "目前为最新版本！" } }
        alertButton("确定")

        // Logging out goes back to login and leaves the token as an empty string.
        page.findViewById<View>(R.id.mLogoutView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        alertButton("确定")
        assertEquals(LoginActivity::class.java.name, waitFor("login screen") { nextScreen() }.component!!.className)
        assertEquals("", getToken())
    }

    @Test
    fun mallEntryOpensTheMallPageWithTheTokenAndTheDailyDialogsEventImageOpensItAgain() {
        val main = startToMain()
        val mallTab = main.findViewById<View>(R.id.mMainMallTab)
        assertEquals(View.VISIBLE, mallTab.visibility)
        val web = enter(main, R.id.mMainMallTab, WebActivity::class.java)
        // The mall address is built from the server's base URL and the account's mall token.
        val mallUrl = server.url + "mall?token=" + server.mallToken(server.accounts[MOBILE]!!)
        val view = web.findViewById<WebView>(R.id.mWebView)
        val loaded = shadowOf(view).lastLoadedUrl
        // The loaded URL adds the login token as Authorization and then a t parameter whose value
        // is not compared. The same token is also sent as an Authorization header.
        assertTrue(loaded, loaded.startsWith("$mallUrl&Authorization=${getToken()}&t="))
        assertEquals(getToken(), shadowOf(view).lastAdditionalHttpHeaders["Authorization"])
        assertEquals("商城", web.findViewById<TextView>(R.id.mWebTitleView).text.toString())

        // The daily dialog is found by its fragment tag once its view exists. By then at least one
        // notification request must have been made.
        val daily = waitFor("daily dialog") {
            (web.supportFragmentManager.findFragmentByTag("dailyDialog") as LunarDialog?)?.takeIf { it.view != null }
        }
        assertTrue(server.requests.toString(), server.requests.count { it == "GET api/notification" } >= 1)
        val tabs = daily.view!!.findViewById<android.support.design.widget.TabLayout>(R.id.lunarDialogTabs)
        assertEquals(listOf("活动", "黄历", "养生"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The event image address is kept in DataBase.eventImgUrl, which the @Before step clears.
        assertEquals(server.url + "img/event.png", DataBase.eventImgUrl)
        waitFor("the event image") { server.requests.firstOrNull { it == "GET img/event.png" } }
        val pager = daily.view!!.findViewById<ViewPager>(R.id.lunarDialogViewPager)
        assertEquals(0, pager.currentItem)
        val image = waitFor("event image") { daily.view!!.findViewById<View>(R.id.eventimage) }
        // Clicking the event image opens the mall page again, this time with the URL and
        // withHeaderToken as intent extras.
        image.performClick()
        val again = waitFor("mall page") { nextScreen() }
        assertEquals(WebActivity::class.java.name, again.component!!.className)
        assertEquals(mallUrl, again.getStringExtra("url"))
        // takeIf turns false into null, so this asserts that the extra is true.
        assertNotNull(again.getBooleanExtra("withHeaderToken", false).takeIf { it })
    }
}
