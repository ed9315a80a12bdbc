// Stand-in for lunar-java (cn.6tail:lunar, not served by the registry at any version tried):
// the Chinese lunar date of a moment, worked out from the sun's and moon's positions (Meeus's
// low-precision solar longitude and mean-phase new-moon series) in China time (UTC+8): months
// start on new-moon days, month 11 holds the winter solstice, and in a 13-month year the first
// month without a principal solar term is the leap month. Lunar carries the hour branch and the
// day's other values the app reads (solar terms, lunar month and day in Chinese, week day, the
// day's stem (天干), the clash (冲) of the day and the direction of the day's sha (煞)).
package com.nlf.calendar;

import java.util.Calendar;
import java.util.Date;

public class Lunar {
    protected static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    protected static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    /** Solar terms by index k, at the sun's apparent longitude 15k degrees. */
    protected static final String[] JIE_QI = {"春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑",
            "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒",
            "立春", "雨水", "惊蛰"};
    private static final String[] MONTH = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGIT = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final String[] ANIMAL = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    /** The sha's direction by the day's branch: 申子辰 south, 巳酉丑 east, 寅午戌 north, 亥卯未 west. */
    private static final String[] SHA = {"南", "东", "北", "西", "南", "东", "北", "西", "南", "东", "北", "西"};

    /** China time, in days east of UTC. */
    private static final double ZONE = 8.0 / 24;
    private static final double SYNODIC_MONTH = 29.530588861;
    /** Julian day (TT) of the new moon of 2000-01-06, number 0 of Meeus's series. */
    private static final double NEW_MOON_0 = 2451550.09766;
    /** TT - UT, about 69 s this century. */
    private static final double DELTA_T = 69.0 / 86400;

    /** The moment, in the default time zone. */
    protected final Calendar calendar;
    /** Julian day number of the civil date. */
    protected final int dayNumber;
    protected final int month;
    protected final int day;
    protected final boolean leapMonth;

    public Lunar() {
        this(new Date());
    }

    protected Lunar(Date date) {
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        dayNumber = dayNumber(year, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        int k = (int) Math.floor((dayNumber - NEW_MOON_0) / SYNODIC_MONTH);
        int monthStart = newMoonDay(k + 1);
        if (monthStart > dayNumber) {
            monthStart = newMoonDay(k);
        }
        int a11 = month11(year);
        int b11 = a11;
        if (a11 >= monthStart) {
            a11 = month11(year - 1);
        } else {
            b11 = month11(year + 1);
        }
        day = dayNumber - monthStart + 1;
        int diff = (int) Math.floor((monthStart - a11) / 29.0);
        int m = diff + 11;
        boolean leap = false;
        if (b11 - a11 > 365) {
            int leapDiff = leapMonthOffset(a11);
            if (diff >= leapDiff) {
                m = diff + 10;
                leap = diff == leapDiff;
            }
        }
        month = m > 12 ? m - 12 : m;
        leapMonth = leap;
    }

    public static Lunar fromDate(Date date) {
        return new Lunar(date);
    }

    /** The double hour's branch index: 0 (子, 23:00-00:59) to 11 (亥). */
    public int getTimeZhiIndex() {
        return ((calendar.get(Calendar.HOUR_OF_DAY) + 1) / 2) % 12;
    }

    public String getTimeZhi() {
        return ZHI[getTimeZhiIndex()];
    }

    /** The stem-branch of the lunar year, e.g. "辛丑" (the year turns at the lunar new year). */
    public String getYearInGanZhi() {
        int year = calendar.get(Calendar.YEAR);
        // Lunar months 11 and 12 falling in January or February belong to the year before.
        if (month >= 11 && calendar.get(Calendar.MONTH) <= Calendar.FEBRUARY) {
            year--;
        }
        int index = ((year - 4) % 60 + 60) % 60;
        return GAN[index % 10] + ZHI[index % 12];
    }

    /** The day's branch index: 0 (子) to 11 (亥). */
    public int getDayZhiIndex() {
        return dayGanZhiIndex() % 12;
    }

    /**
     * The branch index of the solar-term month: 2 (寅) from 立春, 3 (卯) from 惊蛰, and so on; the
     * day of a term already belongs to the month it opens.
     */
    public int getMonthZhiIndex() {
        double longitude = sunLongitude(dayStart(dayNumber + 1));
        return ((int) Math.floor(((longitude - 315) % 360 + 360) % 360 / 30) + 2) % 12;
    }

    /** Index 0..59 of the day in the sexagenary cycle (0 = 甲子). */
    protected int dayGanZhiIndex() {
        return (dayNumber + 49) % 60;
    }

    /** The solar term whose moment falls on this day (China time), or "". */
    public String getJieQi() {
        int start = (int) Math.floor(sunLongitude(dayStart(dayNumber)) / 15);
        int end = (int) Math.floor(sunLongitude(dayStart(dayNumber + 1)) / 15);
        return start == end ? "" : JIE_QI[end];
    }

    /** The first solar term after this day. */
    public JieQi getNextJieQi() {
        return new JieQi(JIE_QI[nextJieQiIndex()], Solar.fromDate(new Date(nextJieQiMillis())));
    }

    /** Day of the lunar month, 1 to 30. */
    public int getDay() {
        return day;
    }

    public String getMonthInChinese() {
        return (leapMonth ? "闰" : "") + MONTH[month - 1];
    }

    public String getDayInChinese() {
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

    public String getWeekInChinese() {
        return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public String getDayGan() {
        return GAN[dayGanZhiIndex() % 10];
    }

    /** The clashing stem-branch and its animal, e.g. "(壬子)鼠". */
    public String getDayChongDesc() {
        int index = dayGanZhiIndex();
        int zhi = (index % 12 + 6) % 12;
        return "(" + GAN[(index % 10 + 4) % 10] + ZHI[zhi] + ")" + ANIMAL[zhi];
    }

    public String getDaySha() {
        return SHA[dayGanZhiIndex() % 12];
    }

    /** Index of the first solar term after this day. */
    protected int nextJieQiIndex() {
        return ((int) Math.floor(sunLongitude(dayStart(dayNumber + 1)) / 15) + 1) % 24;
    }

    /** The moment of the first solar term after this day, in milliseconds since 1970. */
    protected long nextJieQiMillis() {
        double target = nextJieQiIndex() * 15;
        double jd = dayStart(dayNumber + 1);
        for (int i = 0; i < 6; i++) {
            double gap = ((target - sunLongitude(jd)) % 360 + 360) % 360;
            if (i > 0 && gap > 180) {
                gap -= 360;
            }
            jd += gap / 360 * 365.2422;
        }
        return Math.round((jd - 2440587.5) * 86400000);
    }

    /** Julian day number of a Gregorian date. */
    protected static int dayNumber(int year, int month, int day) {
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    /** Julian day (UT) of 00:00 China time on the day with this day number. */
    private static double dayStart(int dayNumber) {
        return dayNumber - 0.5 - ZONE;
    }

    /** The sun's apparent longitude in degrees, 0 to 360. */
    private static double sunLongitude(double jd) {
        // A truncated solar series with a fixed DELTA_T, so a term close to a midnight can land on
        // the neighbouring day compared with lunar-java.
        double t = (jd + DELTA_T - 2451545.0) / 36525;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
        return (lambda % 360 + 360) % 360;
    }

    /** Julian day (UT) of new moon number k (k = 0: 2000-01-06). */
    private static double newMoon(int k) {
        double t = k / 1236.85;
        double t2 = t * t;
        double jde = NEW_MOON_0 + SYNODIC_MONTH * k + 0.00015437 * t2 - 0.00000015 * t2 * t;
        double e = 1 - 0.002516 * t - 0.0000074 * t2;
        double m = Math.toRadians(2.5534 + 29.1053567 * k - 0.0000014 * t2);
        double mp = Math.toRadians(201.5643 + 385.81693528 * k + 0.0107582 * t2 + 0.00001238 * t2 * t);
        double f = Math.toRadians(160.7108 + 390.67050284 * k - 0.0016118 * t2 - 0.00000227 * t2 * t);
        double omega = Math.toRadians(124.7746 - 1.56375588 * k + 0.0020672 * t2);
        // Keeps only the largest periodic terms and no planetary corrections, so a new moon close
        // to midnight China time can start a month a day off from lunar-java.
        jde += -0.40720 * Math.sin(mp)
                + 0.17241 * e * Math.sin(m)
                + 0.01608 * Math.sin(2 * mp)
                + 0.01039 * Math.sin(2 * f)
                + 0.00739 * e * Math.sin(mp - m)
                - 0.00514 * e * Math.sin(mp + m)
                + 0.00208 * e * e * Math.sin(2 * m)
                - 0.00111 * Math.sin(mp - 2 * f)
                - 0.00057 * Math.sin(mp + 2 * f)
                + 0.00056 * e * Math.sin(2 * mp + m)
                - 0.00042 * Math.sin(3 * mp)
                + 0.00042 * e * Math.sin(m + 2 * f)
                + 0.00038 * e * Math.sin(m - 2 * f)
                - 0.00024 * e * Math.sin(2 * mp - m)
                - 0.00017 * Math.sin(omega);
        return jde - DELTA_T;
    }

    /** Day number (China time) of new moon number k. */
    private static int newMoonDay(int k) {
        return (int) Math.floor(newMoon(k) + 0.5 + ZONE);
    }

    /** Day number on which the lunar month holding the winter solstice of the year begins. */
    private static int month11(int year) {
        int k = (int) Math.floor((dayNumber(year, 12, 31) - NEW_MOON_0) / SYNODIC_MONTH);
        int start = newMoonDay(k);
        if (sunLongitude(dayStart(start)) >= 270) {
            start = newMoonDay(k - 1);
        }
        return start;
    }

    /** Months after month 11 (starting on a11) until the first one without a principal term. */
    private static int leapMonthOffset(int a11) {
        int k = (int) Math.floor((a11 - NEW_MOON_0) / SYNODIC_MONTH + 0.5);
        int i = 1;
        int arc = (int) Math.floor(sunLongitude(dayStart(newMoonDay(k + i))) / 30);
        int last;
        do {
            last = arc;
            i++;
            arc = (int) Math.floor(sunLongitude(dayStart(newMoonDay(k + i))) / 30);
        } while (arc != last && i < 14);
        return i - 1;
    }
}
