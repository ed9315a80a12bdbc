/*
 * Shows the current clock time and the current lunar two-hour period, with a title, text and
 * picture tied to that period, refreshed once a second. onCreateView inflates the layout and
 * caches its views in lateinit fields. onViewCreated fills them once through setContent, then
 * starts a background thread that posts setContent to the UI thread every second. setContent reads
 * the clock, asks the lunar library for the hour branch, and picks one of twelve when branches to
 * set the views. beforeTimeZhi is the only state kept between calls, and it decides when
 * lunarHealthView is invalidated.
 */
package com.caltetix.biobridge.fan.analysis.lunar.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.analysis.lunar.LunarHealthView
import com.nlf.calendar.Lunar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A simple [Fragment] subclass.
 */
class LunarHealthFragment : Fragment() {

    /**
     * Inflated layout that every view field below is looked up in, so none of these lateinit
     * fields may be read before onCreateView has run.
     */
    lateinit var root: View

    lateinit var nowTime:TextView

    lateinit var clockString:TextView

    lateinit var meridianTittle:TextView

    lateinit var meridianTextTittle:TextView

    lateinit var meridianText:TextView

    lateinit var meridianImg: ImageView

    lateinit var lunarHealthView: LunarHealthView

    /**
     * Hour branch from the previous setContent call, compared with the new one to decide whether
     * lunarHealthView needs redrawing.
     */
    var beforeTimeZhi = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View?{
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_show_lunar_health, container, false)
        // Each id must exist in fragment_show_lunar_health with a matching view type, because
        // setContent writes to these fields without any checks.
        nowTime = root.findViewById(R.id.nowTime)
        clockString = root.findViewById(R.id.clockString)
        meridianTittle = root.findViewById(R.id.meridianTittle)
        meridianTextTittle = root.findViewById(R.id.meridianTextTittle)
        meridianText = root.findViewById(R.id.meridianText)
        meridianImg = root.findViewById(R.id.meridianImg)
        lunarHealthView = root.findViewById(R.id.lunarHealthView)
        return root
    }

    /**
     * After detach the fragment's context becomes null, which ends the loop in
     * runLunarHealthFragmentView at its next check.
     */
    override fun onDetach() {
        super.onDetach()
        Thread.interrupted()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Called once directly so the views show current values before the refresh thread's first
        // tick.
        setContent()
        runLunarHealthFragmentView()

    }

    // Refreshes the content once a second while the fragment is attached
    private fun runLunarHealthFragmentView(){

        // No reference to this thread is kept, so the loop condition is the only thing that ends
        // it.
        Thread{
            while (context != null) {
                // setContent touches views, so it is posted to the UI thread. When activity is
                // null the post is skipped, but the thread still sleeps and checks context again.
                activity?.runOnUiThread {
                    setContent()
                }
                // The sleep follows the post, which gives roughly one update per second, not
                // updates aligned to exact second boundaries.
                Thread.sleep(1000)
            }
        }.start()
    }

    @SuppressLint("SimpleDateFormat")
    private fun setContent(){

        val calendar = Calendar.getInstance()

        // Twenty-four-hour pattern, for example 23:05:09, shown in nowTime.
        val df = SimpleDateFormat("HH:mm:ss",Locale.getDefault())

        val xsNowTimeString: String = df.format(Date(calendar.timeInMillis))
        var clockChinaString = ""


        // Taken from the same Calendar read as the formatted string, so the time shown and the
        // lunar hour refer to one instant.
        val date: Date = calendar.time
        val lunar = Lunar.fromDate(date)

        // getTimeZhi is also called again when saving the new value, so both calls are expected to
        // return the same result for the same lunar object.
        clockChinaString = lunar.timeZhi

        // The view is redrawn only when the value from getTimeZhi differs from the last one seen,
        // so it redraws once per change rather than every second.
        if(clockChinaString != beforeTimeZhi){
            lunarHealthView.invalidate() //view重绘

            beforeTimeZhi = lunar.timeZhi
        }
        // These log the TextView objects themselves, not their text, through the project's logd
        // helper.
        fan.zhang.utils.logd("nowTime是$nowTime")
        fan.zhang.utils.logd("clockString是$clockString")
        //设置视图内容
        nowTime.text = xsNowTimeString
        // Appends 時 to the branch, so 子 is shown as 子時.
        clockString.text = "${clockChinaString}時"

        // There is one case for each of the twelve hour branches and no else. Any other value
        // leaves all four views showing what they held before.
        when{
            // Each case sets the same four views: short title, heading with its hour range,
            // description and image. Here 子 covers 11 pm to 1 am by its heading.
            clockChinaString == "子" -> {
                meridianTittle.text = "胆经"
                meridianTextTittle.text = "子时(夜晚11-1时)|胆经"
                meridianText.text = "中医古人认为：" +
                        "肝之余气，泻于胆，聚而成精，" +
                        "胆为中正之官，五脏六腑决定于胆气以壮胆，邪不能侵胆气虚则怯，" +
                        "气短，谋虑而不能决断，因而可知胆的重要性。\"" +
                        "胆需要新陈代谢，人在子时入眠，胆方能完成代谢。" +
                        "这个时候心脏功能最弱，如果有心脏病人备好救心丸。"
                // This runs on every one-second tick, so the same drawable is set again until the
                // branch changes.
                meridianImg.setImageResource(R.drawable.gallbladder)
            }
            clockChinaString == "丑" -> {
                meridianTittle.text = "肝经"
                meridianTextTittle.text = "丑时(夜晚1-3时)|肝经"
                meridianText.text = "这时为肝修复的最佳时间，废弃的血液需要淘汰，新鲜血液需要产生。\"" +
                        "此时必须进入深睡状态，让肝脏得到充足能量，如不入睡，肝还在输出能量支持人的思维和行动，" +
                        "就无法完成新陈代谢，易患肝病。"
                meridianImg.setImageResource(R.drawable.liver)
            }
            clockChinaString == "寅" -> {
                meridianTittle.text = "肺经"
                meridianTextTittle.text = "寅时(夜晚3-5时)|肺经"
                meridianText.text = "此时肺经最旺，大地阴阳从此刻转化，由阴转阳，" +
                        "人体此时也进入阳盛阴衰之时。\"" +
                        "这时肝脏把血液提供给肺，通过肺送往全身，人体需要大量呼吸氧气，" +
                        "肺病、哮喘病人在寅时服药比白天常规服药效果好。"
                meridianImg.setImageResource(R.drawable.lung)
            }
            clockChinaString == "卯" -> {
                meridianTittle.text = "大肠经"
                meridianTextTittle.text = "卯时(白天5-7时)|大肠经"
                meridianText.text = "这时起床，大肠经旺盛，大肠蠕动频繁，吸收食物中水分与营养，适合排泻，便前一杯温水，有助于排便顺畅。"
                meridianImg.setImageResource(R.drawable.largeintestine)
            }
            clockChinaString == "辰" -> {
                meridianTittle.text = "胃经"
                meridianTextTittle.text = "辰时(白天7-9时)|胃经"
                meridianText.text = "此时不断分泌胃酸，一定要吃早餐，每一天这时胃经最佳，开始工作，是人体的发电系统，如果饿久了， " +
                        "就会有胃溃疡、胃炎、十二指肠炎、胆囊炎等危险！"
                meridianImg.setImageResource(R.drawable.stomach)

            }
            clockChinaString == "巳" -> {
                meridianTittle.text = "脾经"
                meridianTextTittle.text = "巳时(白天9-11时)|脾经"
                meridianText.text = "此时脾经最旺，宜多喝水，脾是消化、吸收、 排泄的总调度，是后天之本。\"" +
                        "建议可摄取适量薏米、红豆、山药粥。\"人体水分补充建议为一整天2000ml毫升水约5瓶矿泉水，别喝任何的饮料。"
                meridianImg.setImageResource(R.drawable.spleen)


            }
            // 午 spans 11 am to 1 pm by its heading, the daytime mirror of 子.
            clockChinaString == "午"-> {
                meridianTittle.text = "心经"
                meridianTextTittle.text = "午时(白天11-1时)|心经"
                meridianText.text = "黄帝内经中十二时辰经络养生中提到，中午此时心经最旺，心脏推动血液运行，宜养神、养气、养筋。\"" +
                        "建议午睡片刻，对于养心大有好处，可使下午乃至晚上精力充沛。\"※午睡不能超过 30分左右，会夺觉，容易引起晚上失眠。"
                meridianImg.setImageResource(R.drawable.lunarheart)






            }
            clockChinaString == "未"-> {
                meridianTittle.text = "小肠经"
                meridianTextTittle.text = "未时(白天1-3时)|小肠经"
                meridianText.text = "此时小肠经最旺，人体进行一天的营养调整，如小肠有热，人体就会打咯排气。\"" +
                        "故午餐下午1：00之前 吃，营养物质都吸收进入人体。"
                meridianImg.setImageResource(R.drawable.smallintestine)

            }
            clockChinaString == "申"-> {
                meridianTittle.text = "膀胱经"
                meridianTextTittle.text = "申时(白天3-5时)|膀胱经"
                meridianText.text = "此时膀胱经最旺，膀胱最活跃适合多喝水，膀胱会把水液排出体外，若膀胱有热可致膀胱咳，即咳而遗尿，切忌这个时候一定不要憋尿，会得“尿潴留”。"
                meridianImg.setImageResource(R.drawable.bladder)

            }
            clockChinaString == "酉"-> {
                meridianTittle.text = "肾经"
                meridianTextTittle.text = "酉时(夜晚5-7时)|肾经"
                meridianText.text = "肾为先天之根，经过申时的人体会自动泻火排毒，肾在酉时进入贮藏精华的时辰。" +
                        "这是一个男人的时刻，对于肾功能有问题的人而这个时候按摩肾经效果最为明显。"
                meridianImg.setImageResource(R.drawable.kidney)

            }
            clockChinaString == "戌"-> {
                meridianTittle.text = "心包经"
                meridianTextTittle.text = "戌时(夜晚7-9时)|心包经"
                meridianText.text = "此刻適合创造安然入眠的条件，平和心态，这时心脑颈神经器官系统最活跃，心脏欠好的人最好这时候敲心包经，成效最佳。"
                // Uses the same lunarheart image as the 午 case.
                meridianImg.setImageResource(R.drawable.lunarheart)



            }
            // Final case, which covers 9 pm to 11 pm. At 11 pm the library's branch moves to 子 and
            // the first case takes over.
            clockChinaString == "亥"-> {
                meridianTittle.text = "三焦"
                meridianTextTittle.text = "亥时(夜晚9-11时)|三焦"
                meridianText.text = "此时是人体最大的腑三焦经运行，主持诸气、疏通水道，亥时三焦通百脉。" +
                        "三焦分为上焦(以胸腔横膈膜为分界)、中焦(胸腔与肚脐之间)、下焦(肚脐以下)，" +
                        "建议进行休养生息。对身板十分有益，"
                meridianImg.setImageResource(R.drawable.sanjiao)




            }
        }




    }


}
