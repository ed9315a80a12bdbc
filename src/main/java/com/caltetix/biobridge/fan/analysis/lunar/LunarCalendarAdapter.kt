/*
 * Builds a pager of day pages, one per position, where position 0 is the current day and position
 * n is n days later, up to the count given to the constructor. Each instantiateItem call inflates
 * a fresh layout and binds its views into the adapter's lateinit fields. It then hands the
 * computed date to setView, which sets visibility first, then texts and colours, then the
 * background image. Because every call reassigns those fields, they point at the most recently
 * inflated page, so they must be bound before setView runs. Texts come from the nlf Lunar and
 * Solar classes, DataBase checks and a LunarCalender helper, and the fallback tips list is
 * reshuffled in place on every page.
 */
package com.caltetix.biobridge.fan.analysis.lunar

import android.content.Context
import android.graphics.Color
import android.support.v4.view.PagerAdapter
import android.support.v4.widget.NestedScrollView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.analysis.DataBase
import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar
import fan.zhang.utils.logd
import java.util.Calendar
import java.util.Collections
import java.util.Date
import org.jetbrains.anko.textColor

/**
 * PagerAdapter whose pages the ViewPager creates on demand; dayCount becomes the page count, so it
 * sets how many days ahead can be scrolled.
 */
class LunarCalendarAdapter(
    //构造器（上下文、需要在ViewPager（滚动图）里面放的布局的数量）
    val context: Context,
    dayCount: Int
) :
    PagerAdapter() {

    /**
     * Returned by getCount; a count of 0 gives an empty pager, and instantiateItem is then never
     * asked for a page.
     */
    private val testCount = dayCount

    /**
     * The page currently being filled; it is reassigned in instantiateItem and read by
     * setImgSourse to find bgImg, so setImgSourse only works after the inflate step.
     */
    private lateinit var root: NestedScrollView

    //农历日期标题
    private lateinit var lunarTittle: TextView

    //年份一开始的天干
    private lateinit var lunarYear: TextView

    /**
     * The lunar header views here are shown or hidden together by setViewVisibility, and they only
     * receive text when the DataBase text check is true.
     */
    private lateinit var lunarMonth: TextView
    private lateinit var lunarDay: TextView
    private lateinit var lunarWeek: TextView

    //下一个节气的天数
    private lateinit var nextJieQiDay: TextView

    //下一个节气的名称
    private lateinit var nextJieQi: TextView

    //今日宜忌标题
    private lateinit var toDayJiYiTittle: TextView
    /**
     * The yi, ji, chong and sha title views only get a colour here, with their wording taken from
     * the layout, while the matching Things views get their text in setViewText.
     */
    private lateinit var yiTittle: TextView
    private lateinit var yiThings: TextView
    private lateinit var jiTittle: TextView
    private lateinit var jiThings: TextView
    private lateinit var chongTittle: TextView
    private lateinit var chongThings: TextView
    private lateinit var shaTittle: TextView
    private lateinit var shaThings: TextView
    private lateinit var toDayHealthTittle: TextView
    private lateinit var firstSuggestTittle: TextView
    /**
     * Filled with index 0 of either today's solar-term pair or the shuffled dailyHealth list;
     * toDayHealth2 takes index 1 of the same source.
     */
    private lateinit var toDayHealth1: TextView//今日建议
    private lateinit var secondSuggestTittle: TextView
    private lateinit var toDayHealth2: TextView

    /**
     * When true, darkColor replaces black for every text colour in setViewText except the red and
     * black lunar header colours.
     */
    private var isBgDark = false
    /**
     * White, parsed once; used as the text colour when isBgDark is true.
     */
    private var darkColor = Color.parseColor("#ffffff")
    //其他健康说法
    private val dailyHealth = arrayListOf(
        "适量摄取紫苏叶、生姜、桂皮等，能防御风寒邪气侵扰",
        "适量摄取橄榄油、核桃、芥花油等，能促进血清素分泌，纾缓压力",
        "早晚饭后各1杯苹果醋，能帮助调节血糖",
        "风寒引起之感冒可适量摄取生姜、陈皮、紫苏叶等",
        "风燥引起之感冒可适量摄取百合、蜂蜜、麦冬、雪耳等",
        "风热引起之感冒可适量摄取罗汉果、无花果、白萝卜、菊花等",
        "泡热水澡，使全身出汗，可减轻感冒症状",
        "适量摄取南瓜、杏仁、陈皮、生姜等有助减缓寒咳症状",
        "适量摄取莲藕、白萝卜、绿豆、梨子、薏仁等有助减缓热咳症状",
        "适量摄取百合、木耳、芝麻、番茄、桑椹等有助减缓燥咳症状",
        "适量摄取巧克力、花生等，可预防心血管疾病",
        "适量摄取芦笋、小白菜等，可预防心血管疾病",
        "适度进行摇呼拉圈、骑单车，有助活络骨盆腔循环、改善肾虚",
        "手掌虎口处「合谷穴」，能舒缓女性月经来潮前一周的种种不适症状",
        "脚背第一、二趾中间「太冲穴」，能舒缓女性月经来潮前一周的种种不适症状",
        "大白菜含有叶黄素、异硫氰酸盐及萝卜硫素，适量摄取可降低癌症发生、增加肝脏解毒酵素的能力",
        "黄瓜中所含的丙醇二酸，适量摄取黄瓜可抑制糖类物质转变为脂肪，能帮助减肥",
        "胡萝卜含有β-胡萝卜素，适量摄取胡萝卜能够有效的预防皮肤对花粉的过敏症状和过敏性皮炎等过敏性疾病",
        "对于血管硬化、神经衰弱、原发性、妊娠性及更年期高血压等人群，可适量摄取芹菜，能有辅助治疗作用",
        "适量摄取葫芦瓜能降低血糖、增强机体免疫功能等功效",
        "适量摄取花生能舒缓燥咳、反胃、水肿、脚气等症状，并且有润肺化痰、滋养调气、清咽止咳等功效",
        "适量摄取木耳能抗癌、提升免疫功能、降低罹患心血管疾病的风险",
        "适量摄取莲藕可促进体内废物迅速排出、净化五脏血液，对于经常应酬、压力沉重的人来说，莲藕是极佳的营养食品",
        "患有高血脂、高血压、高血糖等人群，可适量摄取山楂改善症状",
        "适量摄取山药能促进消化、整肠健胃、消除疲劳、去痰止咳更能预防失智等功效",
        "适量摄取海带能对于高血压、高血脂、脂肪肝、肾病、痛风等疾病有预防与治疗的作用",
        "绿豆富含膳食纤维，可辅助降低血脂，减少对血管壁的压力，辅助降压，降低心血管相关疾病并发风险",
        "白菊花有平肝明目效用，因为肝阴虚造成的头晕眼花，可适量摄取白菊花泡茶喝",
        "黄菊花疏散风热、清热解毒效用好，适量摄取黄菊花泡茶喝能改善晚睡熬夜，口干口苦等「肝火大」的状况",
        "荠菜花具有凉血止血、清热利湿之功效，能治尿血、吐血、咯血、痢疾、赤白带下等症状",
        "金针花含卵磷脂、钙、磷、维生素E等多种成分，可以延缓老化、改善精神涣散、失眠、注意力不集中、记忆力减退等症状",
        "适量摄取红枣能补虚益气、养血安神、健脾和胃等功效",
        "对于消化不良或食欲不振的人群，可适量摄取乌梅以达到开胃的效果",
        "对于肾虚、肺虚、神经衰弱、气血不足等人群，可适量摄取核桃改善症状",
        "适量摄取紫菜能对因缺碘引起的「甲状腺肿大」具有良好的治疗作用",
        "土豆含淀粉、蛋白质、B族维生素、维生素C等，适量摄取能促进脾胃的消化功能",
        "菠菜富含叶酸，帮助身体代谢有害物质同半胱氨酸，适量摄取可以预防心血管疾病",
        "适量摄取枸杞能降低血糖、对抗脂肪肝和动脉粥样硬化等作用",
        "适量摄取红薯能帮助消化、预防便秘、保护视力等功效",
        "香椿，作为一味良药，《唐本草》纪载「叶煮水，可以一洗疮、疥、疽」",
        "癌症、高血压、便秘等人群，可适量摄取无花果改善症状",
        "适量摄取冬瓜能主治小腹水胀、除烦躁、化痰积、止喘咳、消痔疮、化痘疹的作用",
        "适量摄取南瓜能控制血糖、保护心脏血管、预防前列腺癌等功效",
        "每日健走7500步可提升身体机能，降低死亡率，延年益寿",
        "晚上9点到早晨5点，身体开始进行细胞分裂，把能量转为新生细胞，是人体细胞休养生息、推陈出新的时间",
        "桂圆莲子汤是缓解失眠的食补方式，适合中老年人、长期失眠者服用",
        "酸枣仁三钱捣碎，水煎，每晚睡前一小时服用，对于血虚所引起的心烦不眠或心悸不安有很好的功效",
        "龙眼肉、川丹参各三钱，以两碗水煎成半碗，睡前30分钟服用，对心血虚衰的失眠者有很好的功效",
        "习惯仰睡的人，颈椎部分最好略高，枕头压缩后的高度大概是一个拳头的高度",
        "习惯侧睡的人，脊椎最好保持水平，枕头压缩后最好是一个拳头，再加食指、中指的高度",
        "一般来说，如果睡7个小时就足够的人，正常的早起时间建议是在早上4～6点",
        "一般来说，如果睡8个小时就足够的人，正常的早起时间建议是在早上5～7点",
        "冬天宜早睡晚起、春夏宜晚睡早起、秋天宜早睡早起。\n「晚睡」不宜晚于11点，「晚起」不宜晚于7点"
    )


    /**
     * Called by the ViewPager for each page it needs. It must add the view to the container and
     * return that same view, because isViewFromObject compares the two by equality.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val ft_lunar_calendar =
            LayoutInflater.from(context).inflate(R.layout.fragment_show_lunar_calendar, container, false)
        // The cast needs the layout's root to be a NestedScrollView; any other root type throws
        // ClassCastException here.
        root = ft_lunar_calendar as NestedScrollView
        lunarTittle = root.findViewById(R.id.lunarTittle)
        lunarYear = root.findViewById(R.id.lunarYear)
        lunarMonth = root.findViewById(R.id.lunarMonth)
        lunarDay = root.findViewById(R.id.lunarDay)

        lunarWeek = root.findViewById(R.id.lunarWeek)
        nextJieQiDay = root.findViewById(R.id.nextJieQiDay)

        nextJieQi = root.findViewById(R.id.nextJieQi)
        toDayJiYiTittle = root.findViewById(R.id.toDayJiYiTittle)
        yiTittle = root.findViewById(R.id.yiTittle)
        yiThings = root.findViewById(R.id.yiThings)
        jiTittle = root.findViewById(R.id.jiTittle)
        jiThings = root.findViewById(R.id.jiThings)
        chongTittle = root.findViewById(R.id.chongTittle)
        chongThings = root.findViewById(R.id.chongThings)
        shaTittle = root.findViewById(R.id.shaTittle)
        shaThings = root.findViewById(R.id.shaThings)
        toDayHealthTittle = root.findViewById(R.id.toDayHealthTittle)
        firstSuggestTittle = root.findViewById(R.id.firstSuggestTittle)
        toDayHealth1 = root.findViewById(R.id.toDayHealth1)//今日建议
        secondSuggestTittle = root.findViewById(R.id.secondSuggestTittle)
        toDayHealth2 = root.findViewById(R.id.toDayHealth2)

        val ca = Calendar.getInstance()
        val date = ca.get(Calendar.DATE)
        // Calendar is lenient by default, so a day past the month's end rolls over: on the 30th of
        // a 31-day month, position 5 sets day 35, which becomes the 4th of the next month. The
        // time of day from getInstance is kept.
        ca.set(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), date + position)//设置表格表示的年月日
        val focusDate = ca.time   // focusDate 是日历上变化的日期
        // Must run after all the findViewById calls above, because setView writes straight into
        // those fields.
        setView(focusDate)//通过 如果今日是特殊应景日期，则显示对应文本
        container.addView(ft_lunar_calendar)
        return ft_lunar_calendar
    }


    /**
     * Removes the view returned by instantiateItem; the shared view fields are not cleared and
     * still point at whichever page was inflated last.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View?)
    }


    /**
     * The ViewPager asks for positions 0 until this count.
     */
    override fun getCount(): Int {
        return testCount
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean { //判断是否由对象生成视图
        return view == `object`
    }

    /**
     * Returns the part of str that starts four characters after the first '-' and runs to the end.
     * For "abcXY-defZW" the dash is at 5, so the result starts at 9 and is "ZW". A null str gives
     * "". Without a dash, indexOf returns -1 and the result starts at index 3.
     */
    private fun ji(str: String?) = str?.substring(str.indexOf("-") + 4, str.lastIndex + 1) ?: ""

    /**
     * Gives the two-line advice for a solar-term name; every named pair has exactly two entries,
     * so indexes 0 and 1 are both valid. Any other name returns dailyHealth itself, the shared
     * list that setViewText shuffles, not a copy. The lists are rebuilt on each call, and
     * setViewText calls this twice per page.
     */
    private fun jieeQidailyHealth(jieQi: String): ArrayList<String> {
        val liChun = arrayListOf(
            "立春的养生要力戒暴怒，更忌情怀忧郁，要逐渐晚睡早起，保持好心情，避免忧愁或情绪激动",
            "立春的饮食调养宜食辛甘发散之物，不宜食酸收之味，如枸杞子、郁金、元胡等，和辛温发散食品，如大枣、豆鼓、花生等"
        )
        val yuShui = arrayListOf(
            "雨水的养生以祛湿养脾为主，宜多吃新鲜蔬菜、水果以补充人体水份",
            "雨水的饮食调养要考虑脾胃功能的特点，可以在医师指导下选用西洋参、沙参、决明子、白菊花等"
        )
        val jingZhe = arrayListOf(
            "惊蛰的养生应注意调理起居饮食，起到预防疾病的目的，应早睡早起，散步缓行，生活上不可过于劳累",
            "惊蛰的饮食调养以保阴潜阳、清理肝脏火气食品为主，多吃含蛋白质、维生素食物，宜清淡，少食动物脂肪"
        )
        val chunFen = arrayListOf(
            "春分的养生原则是忌大热大寒，而力求中和，要保持轻松愉快、乐观向上的心态",
            "春分的饮食调养选择能够保持机体功能协调平衡的膳食，禁忌偏热、偏寒、偏升、偏降的饮食"
        )
        val qingMing = arrayListOf(
            "清明的养生重点应该放在补肾、调节阴阳处亢等方面，可适当增加一些动作柔和、动中有静的活动",
            "清明的飲食調養宜多進食一些健脾胃、祛濕濁的食品，如淮山、芡實、扁豆、土茯苓等"
        )
        val guYu = arrayListOf(
            "谷雨的养生应侧重于预防感冒、风湿及类风湿及各种过敏性疾病，因而花粉过敏者更要多加注意",
            "谷雨的饮食调养需减少高蛋白、高热量食物的摄入，以袪风湿、舒筋骨、滋阴、养血、升阳为主"
        )
        val liXia = arrayListOf(
            "立夏的养生主要就是养护心脏，调适心情，端正心态，理顺心理，应特别注意此时传染病高发，要注意饮食卫生",
            "立夏的饮食调养平时宜多吃蔬菜、水果及粗粮，可增加纤维素、维生素C和B群维生素的供给，预防动脉硬化"
        )
        val xiaoMan = arrayListOf(
            "小满的养生以未病先防为主，做好各种预防工作，防止疾病发生，要特别注意精神养生，保持心境平静",
            "小满的饮食调养要注意养心、补心，可多食百合、绿豆、淮山、冬瓜等药材、时蔬，切忌过于温热，以免损伤阴津"
        )
        val mangZhong = arrayListOf(
            "芒种的养生需特别注意因阳气旺盛，天气炎热，稍有不慎易发生如急性肠胃炎、中暑、日光性皮炎、眼疾等疾病",
            "芒种的饮食调养以去湿为主，少食油腻食物，可多食蔬菜、豆类、苦瓜、西瓜、荔枝、芒果、绿豆、赤豆等"
        )
        val xiaZhi = arrayListOf(
            "夏至的养生要神清气和，精神饱满，对冬季容易复发的慢性疾病，可适当进行食疗，起到平衡阴阳、以温胜寒作用",
            "夏至的饮食调养宜食酸味以固表，多食盐味以补心、不可过食热性之物以免助热，不可过食冷饮瓜果，以免损脾胃"
        )
        val xiaoShu = arrayListOf(
            "小暑的养生应重点突出心静，舒缓紧张的情绪，使心情舒畅、气血和缓",
            "小暑的饮食调养要同时兼顾生津止渴和养心安神，并适当消水袪湿，膳食应多样化，饮食五味酸、苦、甘、辛、咸要适宜"
        )
        val daShu = arrayListOf(
            "大暑的养生宜防暑降温，对于冬季常发作的慢性疾病，如慢性支气管炎、支气管哮喘、风湿等，是最佳的治疗时机",
            "大暑的饮食调养以清香芳香为主，清淡易消化，芳香可刺激食欲，同时进食要定时定量，注意多补充水份"
        )
        val liQiu = arrayListOf(
            "立秋的养生以清热袪湿，健脾和中为主，精神调养要做到内心宁静，身志安宁，心情舒畅，切忌悲忧伤感",
            "立秋的饮食调养可适当食用芝麻、糯米、糙米、蜂蜜、枇杷、菠萝、乳品等柔润食物，以益胃生津"
        )
        val chuShu = arrayListOf(
            "处暑的养生应转向敛神、降气、润燥、抑肺扶肝方面，以保持五障无偏的健康状态，要点是消暑清热，健脾袪湿",
            "处暑的饮食调养宜食清热安神之品，如银耳、百合、莲子、蜂蜜、海带、芹菜、菠菜、糯米、芝麻、豆类及奶类等"
        )
        val baiLu = arrayListOf(
            "白露的养生因此时气候开始转凉，天气偏于干燥以「养肺润燥」开始成为养生的重点",
            "白露的飲食调养宜多選溫而不熱、涼而不寒的滋補之物，如玉竹、桑葉、杏仁、枇杷葉等，總以不傷陰不耗陰為主"
        )
        val qiuFen = arrayListOf(
            "秋分的养生以滋阴润肺为主，并防止实者更实、虚者更虚的阴阳失衡",
            "秋分的饮食调养宜多吃一点清润、温润的食物，如芝麻、核桃、糯米、蜂蜜、乳品、雪梨、甘蔗，尽量少食辛辣食物"
        )
        val hanLu = arrayListOf(
            "寒露的养生因气温不断下降，为预防感冒，要随时更衣，并以养阴防寒为主，老人和小孩尤要注意伤寒",
            "寒露的饮食调养适当多食甘淡滋润的食品，如梨、柿子、香蕉、胡萝卜、冬瓜、藕、银耳、豆类、菌类、海带、紫菜等"
        )
        val shuangJiang = arrayListOf(
            "霜降的养生因易发痰饮宿疾，易犯风邪寒病，要加强体育锻炼，提高抵抗力，增强人体对寒冷的适应性，并减少胃病的发生",
            "霜降的饮食调养以淡补为原则，在理肺润燥的同时，注意补气血和养脾胃，宜多吃梨、苹果、橄榄、白果、芥菜、白萝卜等"
        )
        val liDong = arrayListOf(
            "立冬的养生要做到力求其静，控制情志活动，保持精神情绪的安宁，含而不露，避免烦扰，使体内阳气得以潜藏",
            "立冬的饮食调养宜多吃富寒糖、脂肪、蛋白质和维生素的食物，可多吃蔬菜，适当多吃桂圆、荔枝、胡桃肉、木耳等"
        )
        val xiaoXue = arrayListOf(
            "小雪的养生要适当减少户外活动，注意保暖，避免风邪寒气等，着重注意呼吸道疾病的产生及发作，特别是小孩与老人",
            "小雪的饮食调养宜食白萝卜、白菜、苹果、梨、枣、百合、芡实、莲子、淮山、莲藕、栗子、菱角、杞子、沙参、木耳等"
        )
        val daXue = arrayListOf(
            "大雪的养生要清燥润肺为主，应加强对脚部的保暖，须经常保持脚的清洁干燥，每天坚持步行半小时以上并用温热水洗脚",
            "大雪的饮食调养晨起可服热粥，以糯米红枣百合粥、八宝粥等为佳，日常膳食应以温软淡素、易消化为宜，忌生冷、烟酒"
        )
        val dongZhi = arrayListOf(
            "冬至的养生需注意许多宿疾最易在此时发作，故在饮食进补时要顺应体内阳气的潜藏，以敛阳护阴为根本",
            "冬至的饮食调养应以滋肾为主，味宜减咸而增苦，以养心气，饮食宜多样，适当选用高钙食品"
        )
        val xiaoHan = arrayListOf(
            "小寒的养生原则以「防寒补肾」为主，保暖工作一定要做好，须注意此时心脏病和高血压患者往往会病情加重，中风患者增多",
            "小寒的饮食调养应食补、药补相结合，以温补为宜，常用补药有人参、黄芪、冬虫夏草、首乌、枸杞子、当归等"
        )
        val daHan = arrayListOf(
            "大寒的养生以取暖御寒为养生第一要务，应固护精气、滋养阳气，将精气内蕴于肾，化生气血津液，促进脏腑生理功能",
            "大寒的饮食调养宜食黄绿色蔬菜，如胡萝卜、油菜、菠菜、栗子、花生、冬虫夏草、等温中散寒、补虚养血、润肠通便等功效食物"
        )
        // Names must match exactly, in simplified characters; any other string falls through to
        // else.
        return when (jieQi) {
            "立春" -> liChun//今日节气
            "雨水" -> yuShui
            "惊蛰" -> jingZhe
            "春分" -> chunFen
            "清明" -> qingMing
            "谷雨" -> guYu
            "立夏" -> liXia
            "小满" -> xiaoMan
            "芒种" -> mangZhong
            "夏至" -> xiaZhi
            "小暑" -> xiaoShu
            "大暑" -> daShu
            "立秋" -> liQiu
            "处暑" -> chuShu
            "白露" -> baiLu
            "秋分" -> qiuFen
            "寒露" -> hanLu
            "霜降" -> shuangJiang
            "立冬" -> liDong
            "小雪" -> xiaoXue
            "大雪" -> daXue
            "冬至" -> dongZhi
            "小寒" -> xiaoHan
            "大寒" -> daHan
            else -> dailyHealth
        }
    }

    /**
     * Picks the background for the page. Inside the festival branch only the day of month is
     * compared, never the month, so the thresholds apply to whatever month focusDate is in.
     */
    private fun setImgSourse(focusDate: Date) {
        val imgBg =
            root.findViewById<ImageView>(R.id.bgImg)

        val calendar = Calendar.getInstance()
        // Only the day of month is kept from these set calls, so chunyun is 11 and yuanxiao is 26.
        // Month index 1 is February because Calendar months count from 0.
        calendar.set(2021, 1, 11)
        val chunyun = calendar.get(Calendar.DATE)
        calendar.set(2021, 1, 26)
        val yuanxiao = calendar.get(Calendar.DATE)
        calendar.time = focusDate
        // Examples for festival dates: day 9 is below 11 and gets lunar_img_4, day 13 is chunyun +
        // 2 and gets lunar_img_2, and day 20 falls in 15 until 26 and gets lunar_img_4. Day 26
        // gets lunar_img_5, and day 28 falls to else and gets lunar_img_4.
        if (DataBase.isLunarFestival(focusDate)) {//是春运时间的Img绘制更加细节一些
            if (calendar.get(Calendar.DATE) < chunyun) {
                imgBg.setImageResource(R.drawable.lunar_img_4)
            } else {
                when {
                    calendar.get(Calendar.DATE) == chunyun -> {
                        imgBg.setImageResource(R.drawable.lunar_img_0)
                    }
                    calendar.get(Calendar.DATE) == chunyun + 1 -> {
                        imgBg.setImageResource(R.drawable.lunar_img_1)
                    }
                    calendar.get(Calendar.DATE) == chunyun + 2 -> {
                        imgBg.setImageResource(R.drawable.lunar_img_2)
                    }
                    calendar.get(Calendar.DATE) == chunyun + 3 -> {
                        imgBg.setImageResource(R.drawable.lunar_img_3)
                    }
                    calendar.get(Calendar.DATE) in (chunyun + 4 until yuanxiao) -> {
                        imgBg.setImageResource(R.drawable.lunar_img_4)
                    }

                    calendar.get(Calendar.DATE) == yuanxiao -> {
                        imgBg.setImageResource(R.drawable.lunar_img_5)
                    }

                    else -> {
                        imgBg.setImageResource(R.drawable.lunar_img_4)
                    }
                }
            }
        } else if (calendar.get(Calendar.MONTH) == 1) {

            // Reached only on non-festival dates. MONTH 1 is February and gets winter, MONTH 3 is
            // April and gets spring, and every other month also gets spring.
            imgBg.setImageResource(R.drawable.winter)
        } else if (calendar.get(Calendar.MONTH) == 3) {
            imgBg.setImageResource(R.drawable.spring)
        } else {
            imgBg.setImageResource(R.drawable.spring)
        }
    }


    /**
     * Runs three steps in a fixed order: visibility, then texts and colours, then the background.
     * setViewText and setImgSourse both read the view fields bound in instantiateItem.
     */
    private fun setView(focusDate: Date) {
        val isShowLunarCalendar = DataBase.isLunarFestivalTextShow(focusDate)
        setViewVisibility(isShowLunarCalendar)
        setViewText(isShowLunarCalendar, focusDate)
        setImgSourse(focusDate)
    }

    /**
     * Fills every text and colour on the page for focusDate. It reads today's solar term and the
     * next one from the nlf classes and works out how many days remain until the next marked day.
     * The lunar header is set only when isShowLunarCalendar is true, while the yi, ji, chong and
     * sha rows and their titles are set on every page.
     */
    private fun setViewText(isShowLunarCalendar: Boolean, focusDate: Date) {
        val mCalendar = Calendar.getInstance()
        // Here the day kept is 10, one less than in setImgSourse. yuanxiao keeps a full Date that
        // carries the current time of day, so the later checks against it compare instants, not
        // days.
        mCalendar.set(2021, 1, 10)
        val chunyun = mCalendar.get(Calendar.DATE)
        mCalendar.set(2021, 1, 26)
        val yuanxiao = mCalendar.time
        mCalendar.time = focusDate
        // Day of month of the focus date; all the day differences below are in this unit.
        val currentDay = mCalendar.get(Calendar.DATE)
        val isLunarSplId = DataBase.isLunarFestival(focusDate)
        val lcd = LunarCalender()
        // almanac and lunar2 are built by separate Solar.fromDate calls on the same date; almanac
        // feeds only the chong and sha rows.
        val almanac = Solar.fromDate(focusDate).lunar
        val solar = Solar.fromDate(focusDate)
        val lunar2 = solar.lunar
        val jie2 = lunar2.jieQi
        // A non-empty jieQi string is taken to mean that today is a solar term, and that name then
        // selects the pair from jieeQidailyHealth.
        val isJieQiToDay = if (jie2.isNotEmpty()) {
            true
        } else {
            false
        }

        //直接对原集合重新排序
        Collections.shuffle(dailyHealth)
        logd("isJieQiToDay是${isJieQiToDay}")
        logd("solar.lunar.jieQi是$jie2")
        // dailyHealth was just shuffled in place, so indexes 0 and 1 give two different tips
        // picked at random for each page; the list needs at least two entries.
        toDayHealth1.text = if (isJieQiToDay) {
            jieeQidailyHealth(jie2)[0]
        } else {
            dailyHealth[0]
        }
        // Text colour is set through textColor rather than setTextColor, and every colour change on
        // this page goes through the same call.
        toDayHealth1.textColor = if (isBgDark) {
            darkColor
        } else {
            Color.BLACK
        }

        toDayHealth2.text = if (isJieQiToDay) {
            jieeQidailyHealth(jie2)[1]
        } else {
            dailyHealth[1]
        }
        toDayHealth2.textColor = if (isBgDark) {
            darkColor
        } else {
            Color.BLACK
        }

        // The next solar term after focusDate. solar3 is its solar date and date2 its instant,
        // which is compared with yuanxiao below.
        val nextSolarTermDate = lunar2.nextJieQi
        val solar3 = nextSolarTermDate.solar
        val calendar2 = solar3.calendar
        //获取节气的日期
        val date2 = calendar2.time
        //判断是否是春节范围
        val isLunarTime = mCalendar.get(Calendar.MONTH) == 1
        // day2 is the length of the focus month and day3 the focus day; both are used when the
        // next term falls in the following month.
        val day2 = mCalendar.getActualMaximum(Calendar.DATE)
        val day3 = mCalendar.get(Calendar.DATE)
        // Days until the next marked day. In February, up to day 10 it counts to day 10, so day 7
        // gives 3. If the next term comes before the yuanxiao instant, it counts to that term's
        // day; on festival dates it counts to lunar day 15; otherwise it counts to the next term.
        // Outside February only the last two cases apply.
        val showDay: Int = if (isLunarTime) {
            when {
                chunyun + 1 > currentDay -> {
                    chunyun - currentDay
                }
                date2.before(yuanxiao) -> {
                    solar3.day - currentDay
                }
                isLunarSplId -> {
                    // Counts the days left to lunar day 15 from the current lunar day, taken from
                    // lunar2.day. Lunar day 12 gives 3.
                    15 - lunar2.day
                }
                // The term is in the same month, so this is the plain difference of days.
                solar3.month == mCalendar.get(Calendar.MONTH) + 1 -> {
                    solar3.day - currentDay
                }
                else -> {
                    // The term is in the next month, so this adds the rest of this month to the
                    // term's day: the 25th of a 28-day month with the term on the 5th gives 28 -
                    // 25 + 5 = 8.
                    day2 - day3 + solar3.day
                }
            }
        } else {
            when {
                (solar3.month == mCalendar.get(Calendar.MONTH) + 1) ->
                    solar3.day - currentDay
                else ->
                    day2 - day3 + solar3.day
            }
        }


        // Everything in this block writes the lunar header, which setViewVisibility has just made
        // visible. When the header is hidden, none of these texts or colours are updated.
        if (isShowLunarCalendar) {
            // Festival dates draw the header in black, and other dates in red.
            lunarTittle.textColor = if (isLunarSplId) {
                Color.BLACK//文本颜色
            } else {
                Color.RED//文本颜色
            }
            lunarYear.textColor = if (isLunarSplId) {
                Color.BLACK//文本颜色
            } else {
                Color.RED//文本颜色
            }
            //设置 lunarYear,显示干支年与生肖
            val shengXiao = lcd.animalsYear(mCalendar.get(Calendar.YEAR))
            // cyclical receives a 1-based month, hence the + 1 on Calendar.MONTH; getyiji below
            // does the same.
            val ganZhi = lcd.cyclical(
                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH) + 1,
                mCalendar.get(Calendar.DATE)
            )
            //农历显示
            lunarYear.text = "${ganZhi}年︵$shengXiao︶"


            lunarMonth.textColor = if (isLunarSplId) {
                Color.BLACK//文本颜色
            } else {
                Color.RED//文本颜色
            }
            //农历显示
            lunarMonth.text = "${lunar2.monthInChinese}月"
            lunarDay.textColor = if (isLunarSplId) {
                Color.BLACK//文本颜色
            } else {
                Color.RED//文本颜色
            }
            //农历显示
            lunarDay.text = "${lunar2.dayInChinese}"
            val week = lunar2.weekInChinese
            val tiangan = lunar2.dayGan
            // Takes the character of tiangan at the last index of the string from a fresh
            // Lunar().dayGan, so the two strings must line up by length.
            val tiangan2 = tiangan[Lunar().dayGan.lastIndex]
            //农历显示
            lunarWeek.text = "周$week︵$tiangan2︶"
            // showDay 0 shows 今天. Otherwise, a next term in the same year shows the day count, and
            // one in a later year shows its full date instead.
            val countDay = if (showDay == 0) {
                "今天"
            } else {
                if (solar3.year == mCalendar.get(Calendar.YEAR)) {
                    "还有${showDay}天"
                } else {
                    "近期节日：${solar3.year}年${solar3.month}月${solar3.day}日"
                }
            }
            nextJieQiDay.text = countDay
            // Festival dates stay black; otherwise a count of three days or fewer turns red.
            nextJieQiDay.textColor = if (isLunarSplId) {
                Color.BLACK//文本颜色
            } else {
                if (showDay <= 3) {
                    Color.RED//文本颜色
                } else {
                    if (isBgDark) darkColor else Color.BLACK

                }
            }

            // In February the label shows today's term if there is one, 小年 up to day 10, and 元宵
            // when the next term falls at or after the yuanxiao instant and the focus is not past
            // it. In every other February case it shows the next term's name; outside February it
            // is always the next term's name.
            val nextSolar = if (isLunarTime) {
                when {
                    isJieQiToDay -> {
                        lunar2.jieQi
                    }
                    chunyun + 1 > currentDay -> "小年"
                    !date2.before(yuanxiao) && !mCalendar.time.after(yuanxiao) -> "元宵"
                    else -> nextSolarTermDate.name
                }
            } else {
                nextSolarTermDate.name
            }
            nextJieQi.text = nextSolar
            logd("nextJieQiString是$nextSolar")
            nextJieQi.textColor = if (isLunarSplId) {
                Color.BLACK//文本颜色
            } else {
                if (showDay <= 3) {
                    Color.RED//文本颜色
                } else {
                    if (isBgDark) darkColor else Color.BLACK
                }
            }
        }
        // These titles are coloured on every page, whatever isShowLunarCalendar says.
        toDayJiYiTittle.textColor = if (isBgDark) darkColor else Color.BLACK
        yiTittle.textColor = if (isBgDark) darkColor else Color.BLACK
        jiTittle.textColor = if (isBgDark) darkColor else Color.BLACK
        chongTittle.textColor = if (isBgDark) darkColor else Color.BLACK
        shaTittle.textColor = if (isBgDark) darkColor else Color.BLACK
        toDayHealthTittle.textColor = if (isBgDark) darkColor else Color.BLACK
        firstSuggestTittle.textColor = if (isBgDark) darkColor else Color.BLACK
        secondSuggestTittle.textColor = if (isBgDark) darkColor else Color.BLACK
        // getyiji takes the 1-based month, and its result is split by yi and ji around its first
        // '-'.
        val yjStr = lcd.getyiji(
            mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1,
            mCalendar.get(Calendar.DATE)
        )
        //yi是适宜做的事件，ji是忌做的事件
        val yi = yi(yjStr)
        val ji = ji(yjStr)
        // yi and ji already return String, so toString returns the same text.
        val yiStr = yi.toString()
        val jiStr = ji.toString()
        yiThings.text = yiStr
        yiThings.textColor = if (isBgDark) darkColor else Color.BLACK
        jiThings.text = jiStr
        jiThings.textColor = if (isBgDark) darkColor else Color.BLACK
        val chongStr = almanac.dayChongDesc.toString()
        chongThings.text = chongStr
        chongThings.textColor = if (isBgDark) darkColor else Color.BLACK
        val shaStr = almanac.daySha.toString()
        shaThings.text = shaStr
        shaThings.textColor = if (isBgDark) darkColor else Color.BLACK
    }

    /**
     * INVISIBLE keeps each header view's space in the layout, so the rest of the page does not
     * shift when the header is hidden.
     */
    private fun setViewVisibility(b: Boolean) {
        //修改农历相关的View的style
        if (b) {
            lunarTittle.visibility = View.VISIBLE
            lunarYear.visibility = View.VISIBLE
            lunarMonth.visibility = View.VISIBLE
            lunarDay.visibility = View.VISIBLE
            lunarWeek.visibility = View.VISIBLE
            nextJieQiDay.visibility = View.VISIBLE
            nextJieQi.visibility = View.VISIBLE
        } else {
            lunarTittle.visibility = View.INVISIBLE
            lunarYear.visibility = View.INVISIBLE
            lunarMonth.visibility = View.INVISIBLE
            lunarDay.visibility = View.INVISIBLE
            lunarWeek.visibility = View.INVISIBLE
            nextJieQiDay.visibility = View.INVISIBLE
            nextJieQi.visibility = View.INVISIBLE
        }
    }

    /**
     * Returns the text between index 3 and the first '-', so "abcXY-defZW" gives "XY". A null str
     * gives "". The string must contain a '-' at index 3 or later, otherwise substring throws
     * StringIndexOutOfBoundsException.
     */
    private fun yi(str: String?) = str?.substring(3, str.indexOf("-")) ?: ""
}
