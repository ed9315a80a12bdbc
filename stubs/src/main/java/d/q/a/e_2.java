// Stand-in for lunar-java's Lunar under its obfuscated name d.q.a.e_2 (cn.6tail:lunar, not
// served): the values of the day the app reads, on top of com.nlf.calendar.Lunar, which works out
// the lunar date. a(Date) = fromDate, Z1 = getTimeZhi, x0 = getJieQi, W0 = getNextJieQi,
// s = getDay, G0 = getMonthInChinese, E = getDayInChinese, c2 = getWeekInChinese, K = the day's
// stem (天干), u = the clash (冲) of the day, X = the direction of the day's sha (煞).
package d.q.a;

import com.nlf.calendar.Lunar;

import java.util.Calendar;
import java.util.Date;

public class e_2 extends Lunar {
    private static final String[] MONTH = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGIT = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final String[] ANIMAL = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    /** The sha's direction by the day's branch: 申子辰 south, 巳酉丑 east, 寅午戌 north, 亥卯未 west. */
    private static final String[] SHA = {"南", "东", "北", "西", "南", "东", "北", "西", "南", "东", "北", "西"};

    public e_2() {
        super();
    }

    private e_2(Date date) {
        super(date);
    }

    public static e_2 a(Date date) {
        return new e_2(date);
    }

    public String Z1() {
        return getTimeZhi();
    }

    /** The solar term on this day, or "". */
    public String x0() {
        return jieQiOfDay();
    }

    /** The first solar term after this day. */
    public JieQi W0() {
        return new JieQi(JIE_QI[nextJieQiIndex()], h_2.a(new Date(nextJieQiMillis())));
    }

    /** Day of the lunar month, 1 to 30. */
    public int s() {
        return day;
    }

    public String G0() {
        return (leapMonth ? "闰" : "") + MONTH[month - 1];
    }

    public String E() {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return DAY_TENS[day / 10] + DIGIT[day % 10];
    }

    public String c2() {
        return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public String K() {
        return GAN[dayGanZhiIndex() % 10];
    }

    /** The clashing stem-branch and its animal, e.g. "(壬子)鼠". */
    public String u() {
        int index = dayGanZhiIndex();
        int zhi = (index % 12 + 6) % 12;
        return "(" + GAN[(index % 10 + 4) % 10] + ZHI[zhi] + ")" + ANIMAL[zhi];
    }

    public String X() {
        return SHA[dayGanZhiIndex() % 12];
    }
}
