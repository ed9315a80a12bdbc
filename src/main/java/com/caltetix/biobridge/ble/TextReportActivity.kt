/*
 * Shows a text health report passed as a JSON string in the "data" intent extra, beside a meridian
 * panel picked by the current two-hour period of the Chinese calendar, and can download the report
 * as a PDF and share it. initData fills the user info from the stored profile, sets the meridian
 * panel and creates progressDialog. addListener wires the back, share and font-size buttons and
 * parses the JSON on a worker thread, posting the built text back through runOnUiThread.
 * downloadPDF requests the PDF, and saveFile streams it into the public Downloads folder on
 * another thread before opening a share chooser. isCancelDownloadPDF is the state shared between
 * the dialog's cancel button and that copy loop.
 */
package com.caltetix.biobridge.ble

import android.content.Intent
import android.os.Environment
import android.support.v4.content.FileProvider
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import com.caltetix.biobridge.ApiService
import com.caltetix.biobridge.R
import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.downloadFile
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.FollowField
import com.caltetix.biobridge.fan.PartnerField
import com.caltetix.biobridge.fan.dialog.DownloadProgressDialog
import com.caltetix.biobridge.fan.PartnerFieldKt.getCurrentPartner
import com.caltetix.biobridge.fan.getReportDate
import com.caltetix.biobridge.fan.isFollow
import com.caltetix.biobridge.fan.PartnerFieldKt.isPartner
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.fan.shared.isLogined
import com.caltetix.biobridge.isNotEmpty
import com.caltetix.biobridge.showErrorAlert
import com.nlf.calendar.Lunar
import org.jetbrains.anko.sdk27.coroutines.onClick
import okhttp3.ResponseBody
import org.jetbrains.anko.find
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import kotlin.concurrent.thread

/**
 * Each TextView is looked up again with find whenever it is needed; the view references are not
 * kept in fields.
 */
class TextReportActivity : BaseActivity() {

    /**
     * Pixel text sizes captured in addListener before any resizing, one for each of the four
     * resizable views. lessSize uses them as floors so text never shrinks below its laid-out size.
     */
    var sizeInit = 0.0f
    var sizeInit2 = 0.0f
    var sizeInit3 = 0.0f
    var sizeInit4 = 0.0f

    /**
     * Sends the file through a chooser with a wildcard MIME type and a content URI from
     * FileProvider, using the package name as the authority and granting read permission to the
     * receiving app. Any exception, including getUriForFile rejecting a path outside the
     * provider's configured roots, is swallowed, so nothing is shown to the user.
     */
    private fun SharePdf(file: File) {
        try {
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.type = "*/*"
            share.putExtra(Intent.EXTRA_SUBJECT, "分享健康报告")
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@TextReportActivity, packageName.toString(), file))
            val chooser = Intent.createChooser(share, "将健康报告分享到...")
            startActivity(chooser)
        } catch (e: Exception) {
        }
    }

    /**
     * Rewrites the suggestion text only when the subject's sex is 1 and the text contains 宮. It
     * splits on 状况, drops the one section containing 宮 and renumbers every later section down by
     * one. Example: "A。状况1：x。状况2宮z。状况3：y。" gives the header "A", then "状况1：x"; section 2 is
     * skipped; section 3 becomes "状况2：y". Any other input is returned unchanged.
     */
    private fun replace(str: String): String {
        // Sex comes from the current partner while a partner is being viewed, otherwise from the
        // logged-in user.
        val sex = if (isPartner()) {
            getCurrentPartner()?.sex
        } else {
            getUserinfo()?.sex
        }

        var jingmaiIndex: Int? = null
        val result = StringBuilder()

        if (sex != null && str.contains("宮") && sex == 1) {
            val array = str.split("状况")

            // The split always yields at least one element. The header line is array[0] without
            // its final character.
            result.append("${array[0].subSequence(0, array[0].lastIndex)}\n")

            for (i in 1 until array.count()) {
                if (array[i].contains("宮")) {
                    jingmaiIndex = i
                } else {
                    // Keeps the text from the first colon (ASCII or full-width) onward, and from
                    // the start if there is none. lastIndex excludes the final character of each
                    // item.
                    val colon = array[i].indexOfAny(charArrayOf(':', '：')).coerceAtLeast(0)
                    if (jingmaiIndex != null && jingmaiIndex < i) {
                        result.append("状况${i - 1}${array[i].substring(colon, array[i].lastIndex)}\n")
                    } else {
                        result.append("状况${i}${array[i].substring(colon, array[i].lastIndex)}\n")
                    }
                }
            }

            // The header line is always appended above, so when the branch runs the rewritten text
            // is returned, and str comes back only when the condition at the top fails.
            if (result.isNotEmpty()) {
                return result.toString()
            }

        }

        return str
    }


    /**
     * Runs on the thread started in downloadPDF and copies the body in 16 KiB chunks, adding each
     * chunk's byte count to the dialog progress, whose max is the content length. After every
     * chunk it checks isCancelDownloadPDF. A cancel closes the streams and dismisses the dialog
     * itself, and the finally block then skips sharing.
     */
    private fun saveFile(body: ResponseBody?) {

        var `is`: InputStream? = null
        var fos: FileOutputStream? = null
        var file: File? = null
        try {
            // The name is fixed, so every download targets the same path, and FileOutputStream
            // truncates whatever is already there.
            file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "健康报告.pdf")

            if (file.exists()) {
                file.deleteOnExit()
            }

            file.createNewFile()
            fos = FileOutputStream(file)
            `is` = body?.byteStream()
            val data = ByteArray(16 * 1024)
            fos = FileOutputStream(file)
            while (true) {
                // read returns -1 at end of stream, which leads to the flush and the exit from the
                // loop.
                val len = `is`!!.read(data)
                if (len != -1) {
                    fos!!.write(data, 0, len)
                    progressDialog.progress += len

                    if (isCancelDownloadPDF) {
                        `is`.close()
                        fos!!.close()
                        progressDialog.dismiss()
                        break
                    }
                    continue
                }
                fos!!.flush()
                break
            }
        } catch (e: IOException) {
            e.printStackTrace()
            progressDialog.dismiss()
            showErrorAlert("保存文件失败")
        } catch (e: Exception) {
            progressDialog.dismiss()
            showErrorAlert("下载文件失败")
        } finally {
            // When the download was cancelled, the streams and dialog were already handled inside
            // the loop, so this block does nothing.
            if (!isCancelDownloadPDF) {
                `is`?.close()
                fos?.close()
                progressDialog.dismiss()
                SharePdf(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "健康报告.pdf"))
            }
        }
    }

    /**
     * Maps the earthly branch of the current time to one of twelve meridian panels. Each branch
     * sets the title, the subtitle with its hour range, the body text and the image. The 午 and 戌
     * branches share the lunarheart drawable.
     */
    private fun setContent() {
        val date = Calendar.getInstance()
        // timeZhi is expected to yield the earthly branch of the current two-hour period. Any other
        // value leaves the meridian views as laid out.
        val lunarDate = Lunar.fromDate(date.time)
        var jingMai = lunarDate.timeZhi

        val mMeridianTittle: TextView = find(R.id.mMeridianTittle)
        val mMeridianTextTittle: TextView = find(R.id.mMeridianTextTittle)
        val mMeridianText: TextView = find(R.id.mMeridianText)
        val mMeridianImg: ImageView = find(R.id.mMeridianImg)
        when (jingMai) {
            "子" -> {//11:00-1:00
                mMeridianTittle.text = "胆经"
                mMeridianTextTittle.text = "子时(夜晚11-1时)|胆经"
                mMeridianText.text ="中医古人认为：肝之余气，泻于胆，聚而成精，胆为中正之官，五脏六腑决定于胆气以壮胆，邪不能侵胆气虚则怯，气短，谋虑而不能决断，因而可知胆的重要性。\"胆需要新陈代谢，人在子时入眠，胆方能完成代谢。这个时候心脏功能最弱，如果有心脏病人备好救心丸。"
                mMeridianImg.setImageResource(R.drawable.gallbladder)
            }
            "丑" -> {//1:00-3:00
                mMeridianTittle.text = "肝经"
                mMeridianTextTittle.text = "丑时(夜晚1-3时)|肝经"
                mMeridianText.text = "这时为肝修复的最佳时间，废弃的血液需要淘汰，新鲜血液需要产生。\"此时必须进入深睡状态，让肝脏得到充足能量，如不入睡，肝还在输出能量支持人的思维和行动，就无法完成新陈代谢，易患肝病。"
                mMeridianImg.setImageResource(R.drawable.liver)
            }
            "寅" -> {//3:00-5:00
                mMeridianTittle.text = "肺经"
                mMeridianTextTittle.text = "寅时(夜晚3-5时)|肺经"
                mMeridianText.text = "此时肺经最旺，大地阴阳从此刻转化，由阴转阳，人体此时也进入阳盛阴衰之时。\"这时肝脏把血液提供给肺，通过肺送往全身，人体需要大量呼吸氧气，肺病、哮喘病人在寅时服药比白天常规服药效果好。"
                mMeridianImg.setImageResource(R.drawable.lung)
            }
            "卯" -> {//5:00-7:00
                mMeridianTittle.text = "大肠经"
                mMeridianTextTittle.text = "卯时(白天5-7时)|大肠经"
                mMeridianText.text = "这时起床，大肠经旺盛，大肠蠕动频繁，吸收食物中水分与营养，适合排泻，便前一杯温水，有助于排便顺畅。"
                mMeridianImg.setImageResource(R.drawable.largeintestine)
            }
            "辰" -> {//7:00-9:00
                mMeridianTittle.text = "胃经"
                mMeridianTextTittle.text = "辰时(白天7-9时)|胃经"
                mMeridianText.text = "此时不断分泌胃酸，一定要吃早餐，每一天这时胃经最佳，开始工作，是人体的发电系统，如果饿久了， 就会有胃溃疡、胃炎、十二指肠炎、胆囊炎等危险！"
                mMeridianImg.setImageResource(R.drawable.stomach)
            }
            "巳" -> {//9:00-11:00
                mMeridianTittle.text = "脾经"
                mMeridianTextTittle.text = "巳时(白天9-11时)|脾经"
                mMeridianText.text = "此时脾经最旺，宜多喝水，脾是消化、吸收、 排泄的总调度，是后天之本。\"建议可摄取适量薏米、红豆、山药粥。\"人体水分补充建议为一整天2000ml毫升水约5瓶矿泉水，别喝任何的饮料。"
                mMeridianImg.setImageResource(R.drawable.spleen)
            }
            "午" -> {//11:00-1:00
                mMeridianTittle.text = "心经"
                mMeridianTextTittle.text = "午时(白天11-1时)|心经"
                mMeridianText.text = "黄帝内经中十二时辰经络养生中提到，中午此时心经最旺，心脏推动血液运行，宜养神、养气、养筋。\"建议午睡片刻，对于养心大有好处，可使下午乃至晚上精力充沛。\"※午睡不能超过 30分左右，会夺觉，容易引起晚上失眠。"
                mMeridianImg.setImageResource(R.drawable.lunarheart)
            }
            "未" -> {//1:00-3:00
                mMeridianTittle.text = "小肠经"
                mMeridianTextTittle.text = "未时(白天1-3时)|小肠经"
                mMeridianText.text = "此时小肠经最旺，人体进行一天的营养调整，如小肠有热，人体就会打咯排气。\"故午餐下午1：00之前 吃，营养物质都吸收进入人体。"
                mMeridianImg.setImageResource(R.drawable.smallintestine)
            }
            "申" -> {
                mMeridianTittle.text = "膀胱经"
                mMeridianTextTittle.text = "申时(白天3-5时)|膀胱经"
                mMeridianText.text = "此时膀胱经最旺，膀胱最活跃适合多喝水，膀胱会把水液排出体外，若膀胱有热可致膀胱咳，即咳而遗尿，切忌这个时候一定不要憋尿，会得“尿潴留”。"
                mMeridianImg.setImageResource(R.drawable.bladder)
            }
            "酉" -> {//5:00-7:00
                mMeridianTittle.text = "肾经"
                mMeridianTextTittle.text = "酉时(夜晚5-7时)|肾经"
                mMeridianText.text = "肾为先天之根，经过申时的人体会自动泻火排毒，肾在酉时进入贮藏精华的时辰。这是一个男人的时刻，对于肾功能有问题的人而这个时候按摩肾经效果最为明显。"
                mMeridianImg.setImageResource(R.drawable.kidney)
            }
            "戌" -> {//7:00-9:00
                mMeridianTittle.text = "心包经"
                mMeridianTextTittle.text = "戌时(夜晚7-9时)|心包经"
                mMeridianText.text = "此刻適合创造安然入眠的条件，平和心态，这时心脑颅神经器官系统最活跃，心脏欠好的人最好这时候敲心包经，成效最佳。"
                mMeridianImg.setImageResource(R.drawable.lunarheart)
            }
            "亥" -> {//9:00-11:00
                mMeridianTittle.text = "三焦"
                mMeridianTextTittle.text = "亥时(夜晚9-11时)|三焦"
                mMeridianText.text = "此时是人体最大的腑三焦经运行，主持诸气、疏通水道，亥时三焦通百脉。三焦分为上焦(以胸腔横膈膜为分界)、中焦(胸腔与肚脐之间)、下焦(肚脐以下)，建议进行休养生息。对身板十分有益，"
                mMeridianImg.setImageResource(R.drawable.sanjiao)
            }

        }
    }

    /**
     * Layout resource holding every view that is looked up with find in this activity.
     */
    override val layoutId: Int = R.layout.activity_text_report

    override fun initView() {

    }

    private var beforeTimeZhi: String = ""
    /**
     * Besides wiring the buttons, it records the starting text sizes and builds the report from
     * the "data" extra.
     */
    override fun addListener() {
        val mTextReportBackView = find<ImageView>(R.id.mTextReportBackView)
        mTextReportBackView.onClick {
            finish()
        }

        val str = intent.getStringExtra("data")

        var mTextReportTextView = find<TextView>(R.id.mTextReportTextView)
        // textSize is in pixels, which is why every later setTextSize call passes COMPLEX_UNIT_PX;
        // mixing in sp would rescale the value.
        sizeInit = mTextReportTextView.textSize
        var mTextReportContentTitleView = find<TextView>(R.id.mTextReportContentTitleView)
        sizeInit2 = mTextReportContentTitleView.textSize

        var mTextReportContentEnTitleView = find<TextView>(R.id.mTextReportContentEnTitleView)
        sizeInit3 = mTextReportContentEnTitleView.textSize
        var mTextReportUserInfoTextView = find<TextView>(R.id.mTextReportUserInfoTextView)
        sizeInit4 = mTextReportUserInfoTextView.textSize
        /***
         * 下载PDF 分享
         */
        val sharePDF: ImageView = find(R.id.sharePDF)
        sharePDF.onClick {
            downloadPDF()
        }
        val moreSize: ImageView = find(R.id.moreSize)
        // Each tap adds 5 px to all four views independently, with no upper bound. Example: 42 px
        // becomes 47 px, then 52 px.
        moreSize.onClick {
            var mTextReportTextView = find<TextView>(R.id.mTextReportTextView)
            var size = mTextReportTextView.textSize + 5f
            mTextReportTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)


            var mTextReportContentTitleView = find<TextView>(R.id.mTextReportContentTitleView)
            var size2 = mTextReportContentTitleView.textSize + 5f
            mTextReportContentTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2)


            var mTextReportContentEnTitleView = find<TextView>(R.id.mTextReportContentEnTitleView)
            var size3 = mTextReportContentEnTitleView.textSize + 5f
            mTextReportContentEnTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size3)

            var mTextReportUserInfoTextView = find<TextView>(R.id.mTextReportUserInfoTextView)
            var size4 = mTextReportUserInfoTextView.textSize + 5f
            mTextReportUserInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size4)

        }


        val lessSize: ImageView = find(R.id.lessSize)
        // Each tap subtracts 5 px, clamped to the size captured on entry. Example: with a start of
        // 42 px, 44 px would become 39 px and is raised back to 42 px.
        lessSize.onClick {
            var mTextReportTextView = find<TextView>(R.id.mTextReportTextView)
            var size = mTextReportTextView.textSize - 5f
            if (size < sizeInit) {
                size = sizeInit
            }
            mTextReportTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)


            var mTextReportContentTitleView = find<TextView>(R.id.mTextReportContentTitleView)
            var size2 = mTextReportContentTitleView.textSize - 5f
            if (size2 < sizeInit2) {
                size2 = sizeInit2
            }
            mTextReportContentTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2)


            var mTextReportContentEnTitleView = find<TextView>(R.id.mTextReportContentEnTitleView)
            var size3 = mTextReportContentEnTitleView.textSize - 5f
            if (size3 < sizeInit3) {
                size3 = sizeInit3
            }
            mTextReportContentEnTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size3)

            var mTextReportUserInfoTextView = find<TextView>(R.id.mTextReportUserInfoTextView)
            var size4 = mTextReportUserInfoTextView.textSize - 5f
            if (size4 < sizeInit4) {
                size4 = sizeInit4
            }
            mTextReportUserInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size4)
        }

        // When the extra is missing, nothing is parsed and no error is shown, so only the profile
        // info from initData stays visible.
        if (str != null) {
            var builder = StringBuilder()
            var userInfoBuilder = StringBuilder()
            // Only checks the braces. Malformed JSON, or JSON with no acus array, is caught inside
            // the worker thread and reported as a format error.
            if (str.startsWith("{") && str.endsWith("}")){
                // Parsing runs off the main thread. The builders are filled here and read only
                // inside runOnUiThread, after this thread has finished appending.
                thread {
                    try {
                    val jsonObject = JSONObject(str)
                    val mobile = jsonObject.optString("mobile")
                    val sex = jsonObject.optString("sex")
                    val age = jsonObject.optInt("age")
                    val dateAt = jsonObject.optString("dateAt")
                    // This replaces the profile-based info written in initData. Missing keys give
                    // "" from optString and 0 from optInt.
                    userInfoBuilder.append("姓名：${mobile}\n性别：${sex}\n年龄：${age}\n分析日期：$dateAt")

                    val notice = jsonObject.optString("notice")

                    val acusArray = jsonObject.optJSONArray("acus")
                    val jingluoCount = acusArray.length()
                    for (jingluoIndex in 0 until jingluoCount) {
                        // Entries that are not objects contribute no text, but each one still adds
                        // the blank separator line below.
                        val aObj = acusArray.optJSONObject(jingluoIndex)
                        if (aObj != null) {
                            val title = aObj.optString("title")
                            builder.append("$title\n\n")

                            val contentArray = aObj.optJSONArray("contents")
                            if (contentArray != null) {
                                val countentCount = contentArray.length()
                                for (contIndex in 0 until countentCount) {
                                    val content = contentArray.optString(contIndex)
                                    builder.append("$content\n")
                                }
                            }
                        }
                        builder.append("\n")
                    }

                    val suggest = jsonObject.optString("suggest")
                    val replace = replace(suggest)

                    builder.append(replace)
                    builder.append("\n")
                    builder.append("\n")
                    // The final text order is each acus section, then the rewritten suggestion,
                    // then the notice.
                    builder.append("$notice\n\n")
                    runOnUiThread {
                        mTextReportTextView.text = builder.toString()

                        mTextReportUserInfoTextView.text = userInfoBuilder.toString()
                    }
                    } catch (e: Exception) {
                        runOnUiThread {
                            showErrorAlert("文字报告格式错误") {
                                finish()
                            }
                        }
                    }
                }
            } else {
                // The alert closes the activity through its callback, so a reply without braces
                // never shows an empty report.
                showErrorAlert("文字报告格式错误") {
                    finish()
                }
            }
        }
    }

    /**
     * Set to true by the dialog's cancel button, read by saveFile's loop and its finally block,
     * and reset to false before each download starts.
     */
    var isCancelDownloadPDF: Boolean = false
    /**
     * The report date always goes in the query. A partner id takes priority over a follow id, and
     * with neither the request carries only the date.
     */
    fun downloadPDF() {
        val isLogin = isLogined()
        var url = StringBuilder()
        url.append(BiobridgeSystem.getNowUrl() + "api/CreatRecentAucResultForPdf?date=" + getReportDate())

        if (isPartner()) {
            url.append("&partnerId=${PartnerField.partnerId}")
        } else if (isFollow()) {
            url.append("&followId=${FollowField.followId}")
        }

        val service: ApiService = downloadFile(isLogin)
        service.downloadFile(url.toString()).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (t.message != null) {
                    showErrorAlert("获取报告失败")
                } else {
                    showErrorAlert("获取报告失败")
                }
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // OkHttp reports -1 when the length is unknown, so such a response falls
                        // into the no-data alert instead of starting a download.
                        var loadingTotal = response.body()?.contentLength()?.toInt() ?: 0
                        if (loadingTotal > 0) {

                            progressDialog.show()
                            progressDialog.setMessage("正在下载报告")
                            progressDialog.setConfirmButtonText("取 消")
                            // The max is in bytes, matching the per-chunk byte counts that
                            // saveFile adds, so progress reaches max when the copy completes.
                            progressDialog.max = loadingTotal
                            progressDialog.progress = 0
                            progressDialog.setOnConfirmListener {
                                isCancelDownloadPDF = true
                            }

                            // Reset before the thread starts so a cancel left from an earlier
                            // download does not stop this one.
                            isCancelDownloadPDF = false
                            thread(start = true) {
                                saveFile(response.body())
                            }
                        } else {
                            showErrorAlert("无法获取报告，没有报告数据")
                        }
                    } else {
                        showErrorAlert("无法获取报告，没有报告数据")
                    }
                } else {
                    showErrorAlert("获取报告失败")
                }
            }
        })
    }

    /**
     * Fills the user info from the stored profile. Sex 1 shows 男, and any other value, including
     * null, shows 女. Age is the current year minus the first four characters of the birthday, but
     * only when the birthday is longer than four characters, so a four-character value gives 0.
     * Without a profile, the text is left as laid out.
     */
    override fun initData() {
        var mTextReportUserInfoTextView = find<TextView>(R.id.mTextReportUserInfoTextView)
        val userinfo = getUserinfo()
        var age: Int = 0
        var sex: String = ""
        var mobil: String? = ""
        var dateAt = ""
        if (userinfo != null) {
            mobil = userinfo.mobile

            sex = if (userinfo.sex != null && userinfo.sex == 1) {
                "男"
            } else {
                "女"
            }

            val birthday = userinfo.birthday
            val calendar = Calendar.getInstance()
            // Calendar.MONTH is zero-based, hence the +1. The parts are not zero-padded.
            dateAt = "${calendar.get(Calendar.YEAR)}/${(calendar.get(Calendar.MONTH) + 1)}/${calendar.get(Calendar.DATE)}"

            age = if (birthday.isNotEmpty()) {
                if (birthday!!.length > 4) {
                    calendar.get(Calendar.YEAR) - (birthday.substring(0, 4)).toInt()
                } else {
                    0
                }
            } else {
                0
            }

            mTextReportUserInfoTextView.text = "姓名：$mobil\n性别：$sex\n年龄：$age\n分析日期：$dateAt"
        }

        // The panel reflects the time at creation and is not refreshed while the activity stays
        // open.
        setContent()

        // Created here because later steps depend on it: downloadPDF's response handler and
        // saveFile both use this dialog.
        progressDialog = DownloadProgressDialog(this)
    }

    /**
     * lateinit, so any access before initData assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var progressDialog: DownloadProgressDialog
}
