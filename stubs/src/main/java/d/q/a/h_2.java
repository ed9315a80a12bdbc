// Stand-in for lunar-java's Solar under its obfuscated name d.q.a.h_2 (cn.6tail:lunar, not
// served): a Gregorian date. a(Date) = fromDate, f = getLunar, a() = getCalendar, b = getDay,
// h = getMonth, o = getYear.
package d.q.a;

import java.util.Calendar;
import java.util.Date;

public class h_2 {
    private final Calendar calendar;

    private h_2(Date date) {
        calendar = Calendar.getInstance();
        calendar.setTime(date);
    }

    public static h_2 a(Date date) {
        return new h_2(date);
    }

    public e_2 f() {
        return e_2.a(calendar.getTime());
    }

    public Calendar a() {
        return (Calendar) calendar.clone();
    }

    public int b() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int h() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int o() {
        return calendar.get(Calendar.YEAR);
    }
}
