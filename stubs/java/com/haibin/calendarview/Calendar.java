// Stand-in for com.haibin:calendarview (haibin CalendarView): one day of the calendar, with its scheme mark.
package com.haibin.calendarview;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

public class Calendar {

    private static final String[] NUM = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] LUNAR_MONTH = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};

    private int year;
    private int month;
    private int day;
    private int schemeColor;
    private String scheme;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** 1 to 12. */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /** The extra marks are not drawn, so none is kept. */
    public void addScheme(Scheme scheme) {
    }

    /** 0 = Sunday .. 6 = Saturday. */
    public int getWeek() {
        return toJavaCalendar().get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    /** The Chinese lunar day ("初五", "廿三"), or the lunar month name on its first day ("正月"). */
    public String getLunar() {
        ChineseCalendar lunar = new ChineseCalendar(toJavaCalendar().getTime());
        int d = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (d == 1) {
            return (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + LUNAR_MONTH[lunar.get(ChineseCalendar.MONTH)] + "月";
        }
        if (d <= 10) return "初" + NUM[d];
        if (d < 20) return "十" + NUM[d - 10];
        if (d == 20) return "二十";
        if (d < 30) return "廿" + NUM[d - 20];
        return "三十";
    }

    java.util.Calendar toJavaCalendar() {
        return new GregorianCalendar(year, month - 1, day);
    }

    /** yyyyMMdd; the key of {@link CalendarView#setSchemeDate}. */
    @Override
    public String toString() {
        return year + "" + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day);
    }

    /** One extra mark of a day (the app adds an empty one next to the day's own scheme). */
    public static class Scheme {
    }
}
