// Stand-in for com.haibin:calendarview (haibin CalendarView): a plain month grid (week bar + 6 rows of days,
// each with its scheme text or lunar day) and a month picker for the year select layout.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private final Calendar current;
    private Calendar selected;
    private int shownYear, shownMonth, yearPageYear;
    private int minKey = 0, maxKey = Integer.MAX_VALUE;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearListener;
    private final LinearLayout monthPage, yearPage;
    private final TextView[] dayCells = new TextView[42];
    private final TextView[] monthCells = new TextView[12];
    private final TextView yearTitle;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * Only LinearLayout reads attrs. None of the calendar's own XML attributes, such as colours,
     * week start or a custom month view class, take effect here, unlike the library, which applies
     * them when the view is built.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        current = of(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
        selected = current;
        monthPage = page();
        LinearLayout weekBar = row(monthPage);
        for (String w : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            cell(weekBar, w);
        }
        // The grid has no swipe handling, unlike the library, which pages months by swiping.
        // Months change only through scrollToPre, scrollToNext, scrollToCurrent or a month picked
        // in the year layout.
        for (int i = 0; i < dayCells.length; i++) {
            LinearLayout row = i % 7 == 0 ? row(monthPage) : (LinearLayout) dayCells[i - 1].getParent();
            dayCells[i] = cell(row, "");
            dayCells[i].setOnClickListener(v -> onDayClick((Calendar) v.getTag()));
        }
        yearPage = page();
        yearPage.setVisibility(GONE);
        LinearLayout bar = row(yearPage);
        // The library pages the year layout by swiping. Here the ‹ and › cells page it instead,
        // and each press reports the new year to the year listener.
        cell(bar, "‹").setOnClickListener(v -> pageYear(-1));
        yearTitle = cell(bar, "");
        cell(bar, "›").setOnClickListener(v -> pageYear(1));
        for (int i = 0; i < monthCells.length; i++) {
            final int month = i + 1;
            monthCells[i] = cell(i % 4 == 0 ? row(yearPage) : (LinearLayout) monthCells[i - 1].getParent(), month + "月");
            monthCells[i].setOnClickListener(v -> {
                closeYearSelectLayout();
                moveTo(yearPageYear, month);
            });
        }
        showMonth(current.getYear(), current.getMonth());
    }

    public int getCurYear() {
        return current.getYear();
    }

    public int getCurMonth() {
        return current.getMonth();
    }

    public int getCurDay() {
        return current.getDay();
    }

    /** The current selection is reported to a new listener at once (not as a click). */
    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
        if (listener != null && inRange(selected)) {
            listener.onCalendarSelect(selected, false);
        }
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        minKey = key(minYear, minYearMonth, minYearDay);
        maxKey = key(maxYear, maxYearMonth, maxYearDay);
        render();
    }

    /** Marks the days of the map; keys are {@link Calendar#toString()}. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates;
        render();
    }

    public void scrollToCurrent() {
        select(of(current.getYear(), current.getMonth(), current.getDay()), false);
    }

    /**
     * smoothScroll is ignored and the month switches at once, whereas the library animates the
     * page change when it is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        moveTo(shownYear, shownMonth - 1);
    }

    public void scrollToNext(boolean smoothScroll) {
        moveTo(shownYear, shownMonth + 1);
    }

    public boolean isYearSelectLayoutVisible() {
        return yearPage.getVisibility() == VISIBLE;
    }

    public void showYearSelectLayout(int year) {
        yearPageYear = year;
        yearTitle.setText(String.valueOf(year));
        monthPage.setVisibility(GONE);
        yearPage.setVisibility(VISIBLE);
    }

    public void closeYearSelectLayout() {
        yearPage.setVisibility(GONE);
        monthPage.setVisibility(VISIBLE);
    }

    private void pageYear(int delta) {
        showYearSelectLayout(yearPageYear + delta);
        if (yearListener != null) {
            yearListener.onYearChange(yearPageYear);
        }
    }

    /** Shows another month and selects today in the current month, else its 1st (kept inside the range). */
    private void moveTo(int year, int month) {
        if (month < 1) {
            year--;
            month = 12;
        } else if (month > 12) {
            year++;
            month = 1;
        }
        int day = year == current.getYear() && month == current.getMonth() ? current.getDay() : 1;
        int k = key(year, month, day);
        if (k < minKey) {
            if (minKey / 100 != key(year, month, 0) / 100) return;
            day = minKey % 100;
        } else if (k > maxKey) {
            if (maxKey / 100 != key(year, month, 0) / 100) return;
            day = maxKey % 100;
        }
        select(of(year, month, day), false);
    }

    private void onDayClick(Calendar day) {
        if (!inRange(day)) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        select(day, true);
    }

    private void select(Calendar day, boolean isClick) {
        selected = day;
        showMonth(day.getYear(), day.getMonth());
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, isClick);
        }
    }

    private void showMonth(int year, int month) {
        shownYear = year;
        shownMonth = month;
        render();
    }

    private void render() {
        java.util.Calendar c = new GregorianCalendar(shownYear, shownMonth - 1, 1);
        c.add(java.util.Calendar.DATE, 1 - c.get(java.util.Calendar.DAY_OF_WEEK));
        for (TextView cell : dayCells) {
            Calendar day = of(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
            Calendar scheme = schemes == null ? null : schemes.get(day.toString());
            cell.setTag(day);
            cell.setText(day.getDay() + "\n" + (scheme != null && scheme.getScheme() != null ? scheme.getScheme() : day.getLunar()));
            cell.setTextColor(day.getMonth() != shownMonth || !inRange(day) ? Color.LTGRAY
                    : scheme != null ? scheme.getSchemeColor() : Color.DKGRAY);
            cell.setBackgroundColor(day.toString().equals(selected.toString()) ? 0x332196F3 : Color.TRANSPARENT);
            c.add(java.util.Calendar.DATE, 1);
        }
    }

    private boolean inRange(Calendar day) {
        int k = key(day.getYear(), day.getMonth(), day.getDay());
        return k >= minKey && k <= maxKey;
    }

    private static int key(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    private static Calendar of(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    private LinearLayout page() {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(VERTICAL);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return page;
    }

    private LinearLayout row(LinearLayout page) {
        LinearLayout row = new LinearLayout(getContext());
        page.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(LinearLayout row, String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        cell.setText(text);
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }
}
