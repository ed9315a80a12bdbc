// Stand-in for lunar-java's Solar (cn.6tail:lunar, not served): a Gregorian date.
package com.nlf.calendar;

import java.util.Calendar;
import java.util.Date;

public class Solar {
    private final Calendar calendar;

    private Solar(Date date) {
        calendar = Calendar.getInstance();
        calendar.setTime(date);
    }

    public static Solar fromDate(Date date) {
        return new Solar(date);
    }

    public Lunar getLunar() {
        return Lunar.fromDate(calendar.getTime());
    }

    public Calendar getCalendar() {
        return (Calendar) calendar.clone();
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }
}
