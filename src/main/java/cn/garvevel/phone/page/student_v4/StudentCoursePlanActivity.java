/*
 * Shows a student's course plans on a month calendar: each month's plans are fetched from the
 * server once, their days are marked on the calendar, and picking a marked day fetches that plan's
 * detail while any other day shows an empty panel with the date. Three shared collections hold the
 * state: months already fetched, the date keys that have a plan, and a date-to-plan map. All use
 * zero-padded "yyyy-MM" and "yyyy-MM-dd" strings, so keys built in initCalendar and
 * onCalendarSelect must match the server's planDate format. onCreate binds views and initCalendar
 * loads the current month; later picks go through onCalendarSelect, and the today button clears
 * state so months are fetched again.
 */
package cn.garvevel.phone.page.student_v4;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentCoursePlanActivity extends BaseActivity implements View.OnClickListener, CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {
    private TextView monthDayText;
    private TextView yearText;
    private TextView lunarText;
    private FrameLayout toCurrentLayout;
    private TextView toCurrentDayText;
    private CalendarLayout calendarLayout;
    private CalendarView calendarView;

    private RelativeLayout loadDataLayout;
    private LinearLayout hasDataLayout;
    private TextView dateTimeText;
    private TextView planTimeText;
    private TextView ptypeText;
    private TextView statusText;
    private TextView planTitleText;
    private TextView planContentText;
    private TextView signInTimeText;
    private TextView signOutTimeText;
    private TextView remarkText;

    private LinearLayout noDataLayout;
    private TextView noDateTimeText;

    /**
     * Year of the last selected day, or today's year at start; the year picker opens on this year.
     */
    private int currentYear;
    //已经查询过的课程月份
    private List<String> selectedMonths=new ArrayList<>();
    /**
     * Date keys with a plan in any fetched month, kept free of duplicates by loadMonthPlans.
     */
    private List<String> planDates=new ArrayList<>();
    /**
     * Maps each key in planDates to that day's plan summary from the month reply; its "id",
     * "color" and "font" entries are read later.
     */
    private Map<String, Object> planMap=new HashMap<>();

    private void initView(){
        monthDayText=(TextView)findViewById(R.id.dateMonthDay);
        yearText=(TextView)findViewById(R.id.dateYear);
        lunarText=(TextView)findViewById(R.id.dateLunar);
        toCurrentLayout=(FrameLayout)findViewById(R.id.toCurrent);
        toCurrentDayText=(TextView)findViewById(R.id.toCurrentDay);
        calendarLayout=(CalendarLayout)findViewById(R.id.mCalendarLayout);
        calendarView=(CalendarView)findViewById(R.id.mCalendarView);

        loadDataLayout=(RelativeLayout)findViewById(R.id.loadData);
        hasDataLayout=(LinearLayout) findViewById(R.id.hasData);
        dateTimeText=(TextView)findViewById(R.id.dateTime);
        planTimeText=(TextView)findViewById(R.id.planTime);
        ptypeText=(TextView)findViewById(R.id.ptype);
        statusText=(TextView)findViewById(R.id.status);
        planTitleText=(TextView)findViewById(R.id.planTitle);
        planContentText=(TextView)findViewById(R.id.planContent);
        signInTimeText=(TextView)findViewById(R.id.signInTime);
        signOutTimeText=(TextView)findViewById(R.id.signOutTime);
        remarkText=(TextView)findViewById(R.id.remark);

        noDataLayout=(LinearLayout)findViewById(R.id.noData);
        noDateTimeText=(TextView)findViewById(R.id.noDateTime);
        monthDayText.setOnClickListener(this);
        toCurrentLayout.setOnClickListener(this);
    }

    /**
     * Rebuilds the calendar markers from every plan fetched so far, not only the newest month,
     * then shows the selected day's detail if it has a plan, or the empty panel with that date.
     */
    private void showSchemeDates(String selectedDate){
        if(planDates==null){
            planDates=new ArrayList<>();
            planMap=new HashMap<>();
        }

        Map<String, com.haibin.calendarview.Calendar> schemeDates=new HashMap<>();
        for(String date:planDates){
            // Appending midnight lets DateUtils.toCalendar read a date-only key; Calendar.MONTH is
            // zero-based, hence the +1 before it is handed to the calendar library.
            Calendar calendar=DateUtils.toCalendar(date+" 00:00:00");
            int y=calendar.get(Calendar.YEAR);
            int m=calendar.get(Calendar.MONTH)+1;
            int d=calendar.get(Calendar.DATE);
            Map<String, Object> st=(Map<String, Object>) planMap.get(date);
            String color=(String)st.get("color");
            String font=(String)st.get("font");
            com.haibin.calendarview.Calendar schemeDate=new com.haibin.calendarview.Calendar();
            schemeDate.setYear(y);
            schemeDate.setMonth(m);
            schemeDate.setDay(d);
            // The plan's "color" must be a string Color.parseColor accepts, such as "#RRGGBB", or
            // parsing throws.
            schemeDate.setSchemeColor(Color.parseColor(color));
            schemeDate.setScheme(font);
            schemeDate.addScheme(new com.haibin.calendarview.Calendar.Scheme());
            // The library day's toString serves as the key, and the full set built from all
            // fetched months is passed to setSchemeDate below.
            schemeDates.put(schemeDate.toString(), schemeDate);
        }
        calendarView.setSchemeDate(schemeDates);
        if(planDates!=null&&planDates.contains(selectedDate)) {
            loadPlanDetail(selectedDate);
        }else{
            Calendar calendar=DateUtils.toCalendar(selectedDate + " 00:00:00");
            int m=calendar.get(Calendar.MONTH)+1;
            int d=calendar.get(Calendar.DATE);


            // Zero-pads month and day: month 3, day 7 gives "03月07日  " followed by the weekday
            // name from DateUtils.
            showNoData((m<10?("0"+m):(""+m))+"月"+(d<10?("0"+d):(""+d))+"日  "+ DateUtils.getWeekdayName(calendar.getTime()));


        }
    }

    /**
     * Fills the detail panel from one plan map; empty text fields get a fixed placeholder such as
     * "无", "未签到" or "未签退".
     */
    private void showPlanDetail(Map<String, Object> plan){
        //显示数据
        noDataLayout.setVisibility(View.GONE);
        hasDataLayout.setVisibility(View.VISIBLE);

        String planTime=""+plan.get("planTime");
        if(!TextUtils2.isBlank(planTime)){
            // planTime is expected as a date and a time separated by one space; the date becomes
            // "MM月dd日" plus the weekday and the time is shown as is. Any other shape, or a date
            // that fails to parse, leaves both texts unchanged.
            String[] times=planTime.split(" ");
            if(times.length==2){
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(times[0]+" 00:00:00");
                    String weekName= DateUtils.getWeekdayName(date);
                    String dateFormat = new SimpleDateFormat("MM月dd日").format(date);
                    dateTimeText.setText(dateFormat+" "+weekName);
                    planTimeText.setText(times[1]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // Status and title are shown as raw string conversions with no placeholder.
        statusText.setText(""+plan.get("status"));
        planTitleText.setText(""+plan.get("planTitle"));

        ptypeText.setText("课程类型：" + plan.get("ptype"));
        // Fields go through "" + value for the blank check, and a missing or null key counts as
        // blank.
        planContentText.setText("上课内容：" + (plan.get("planContent") == null || TextUtils2.isBlank("" + plan.get("planContent")) ? "无" : plan.get("planContent")));
        signInTimeText.setText("签到时间：" + (plan.get("signInTime") == null || TextUtils2.isBlank("" + plan.get("signInTime")) ? "未签到" : plan.get("signInTime")));
        signOutTimeText.setText("签退时间：" + (plan.get("signOutTime") == null || TextUtils2.isBlank("" + plan.get("signOutTime")) ? "未签退" : plan.get("signOutTime")));
        remarkText.setText("教师评语：" + (plan.get("remark") == null || TextUtils2.isBlank("" + plan.get("remark")) ? "无" : plan.get("remark")));
    }

    /**
     * Shows the empty panel and hides the detail panel; the text is the preformatted date line
     * built by the caller.
     */
    private void showNoData(String time){
        noDataLayout.setVisibility(View.VISIBLE);
        hasDataLayout.setVisibility(View.GONE);
        noDateTimeText.setText(time);
    }

    /**
     * Shows today in the header, registers this activity as select and year listener, then fetches
     * today's month with today as the selected day, e.g. month 3, day 7 of year Y gives "Y-03" and
     * "Y-03-07".
     */
    private void initCalendar(){

        currentYear = calendarView.getCurYear();
        monthDayText.setText(calendarView.getCurMonth() + "月" + calendarView.getCurDay() + "日");
        yearText.setText(currentYear+ "");
        lunarText.setText("今日");
        toCurrentDayText.setText(String.valueOf(calendarView.getCurDay()));

        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnYearChangeListener(this);

        String yearMonth=calendarView.getCurYear()+"-"+(calendarView.getCurMonth()<10?("0"+calendarView.getCurMonth()):calendarView.getCurMonth());
        loadMonthPlans(yearMonth, yearMonth+"-"+(calendarView.getCurDay()<10?("0"+calendarView.getCurDay()):calendarView.getCurDay()));
    }

    /**
     * Callers only pass dates found in planDates, so planMap has an entry; the plan id arrives as
     * a Double and is turned into an integer string, e.g. 12.0 becomes "12".
     */
    private void loadPlanDetail(String selectedDate){
        // Every request here carries the activity as its tag, so this cancels any detail or month
        // request still pending before the new one starts.
        com.lzy.okgo.OkGo.getInstance().cancelTag(StudentCoursePlanActivity.this);
        Map<String, Object> planInfo=(Map<String, Object>) planMap.get(selectedDate);
        String planId=""+((Double)planInfo.get("id")).intValue();

        // Only the loading view stays visible until the request finishes; onFinish() hides it on both
        // success and failure.
        loadDataLayout.setVisibility(View.VISIBLE);
        hasDataLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        com.lzy.okgo.request.PostRequest request= com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("student/coursePlanDetail"))
                .tag(StudentCoursePlanActivity.this)
                .params("coursePlanId", planId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        request.execute(new JsonCallback<Resp<Map<String,Object>>>(StudentCoursePlanActivity.this) {
            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp=response.body();
                Logger.d("成功-->"+resp.toString());
                // A "0" reply with no data leaves the detail panel hidden, since onFinish only
                // hides the loading view.
                if("0".equals(resp.getCode())){
                    Map<String, Object> plan=resp.getData();
                    if(plan!=null){
                        showPlanDetail(plan);
                    }
                }else{
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadDataLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.d("失败-->"+response.getException());
                handleRequestError(null, response);
            }
        });
    }

    /**
     * Fetches one month's plans, merges them into the shared state, then redraws the markers and
     * shows the selected day through showSchemeDates.
     */
    private void loadMonthPlans(final String month, final String selectedDate){
        com.lzy.okgo.request.PostRequest request= com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("student/coursePlanMonth"))
                .tag(StudentCoursePlanActivity.this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)

                .params("month", month);

        request.execute(new DialogCallback<Resp<List<Map<String,Object>>>>(StudentCoursePlanActivity.this) {
            @Override
            public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp=response.body();
                if("0".equals(resp.getCode())){
                    List<Map<String,Object>> plans=resp.getData();
                    if(plans!=null&&plans.size()>0){
                        for(int i=0; i<plans.size(); i++){
                            Map<String, Object> p=plans.get(i);
                            String date=""+p.get("planDate");
                            // A date already present keeps its first plan; later entries for the
                            // same date are skipped.
                            if(planDates==null||!planDates.contains(date)){
                                planDates.add(date);
                                planMap.put(date, p);
                            }
                        }
                    }
                    // This runs on any "0" reply, even an empty list, so the selected day still
                    // gets its empty panel.
                    showSchemeDates(selectedDate);
                    // The month is recorded only after a "0" reply, so an error or another code
                    // leaves it unrecorded and the next pick in that month fetches it again.
                    selectedMonths.add(month);
                }
            }

            @Override
            public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                handleRequestError(null, response);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_course_plan_4);
        initView();
        initCalendar();
    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        lunarText.setVisibility(View.VISIBLE);
        yearText.setVisibility(View.VISIBLE);
        monthDayText.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
        yearText.setText(String.valueOf(calendar.getYear()));
        lunarText.setText(calendar.getLunar());
        currentYear = calendar.getYear();

        // Keys are zero-padded to match planDates, e.g. month 3, day 7 gives "Y-03" and "Y-03-07".
        final String monthKey=calendar.getYear()+"-"+(calendar.getMonth()<10?("0"+calendar.getMonth()):calendar.getMonth());
        final String dateKey=monthKey+"-"+(calendar.getDay()<10?("0"+calendar.getDay()):calendar.getDay());
        if(!selectedMonths.contains(monthKey)){
            //之前没加载过需要等待加载
            Handler handler=new Handler();
            // A month not fetched yet is loaded after a 250 ms delay, and the selected day is
            // shown once that reply arrives.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMonthPlans(monthKey, dateKey);
                }
            }, 250);
        }else{
            if(planDates!=null&&planDates.contains(dateKey)) {
                loadPlanDetail(dateKey);
            }else{
                // Uses the library's week index through getWeekName here, while showSchemeDates
                // uses DateUtils for the same line.
                showNoData((calendar.getMonth()<10?("0"+calendar.getMonth()):(""+calendar.getMonth()))+"月"+(calendar.getDay()<10?("0"+calendar.getDay()):(""+calendar.getDay()))+"日  "+getWeekName(calendar.getWeek()));
            }
        }
    }

    /**
     * Maps the calendar's week index to a Chinese weekday name, with 0 as Sunday through 6 as
     * Saturday; any other value gives an empty string.
     */
    private String getWeekName(int weekDay) {
        switch (weekDay) {
            case 0:
                return "星期日";
            case 1:
                return "星期一";
            case 2:
                return "星期二";
            case 3:
                return "星期三";
            case 4:
                return "星期四";
            case 5:
                return "星期五";
            case 6:
                return "星期六";
        }
        return "";
    }


    @Override
    public void onYearChange(int year) {
        // While years are shown, the header's month-day text holds the year instead.
        monthDayText.setText(String.valueOf(year));
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if(id==R.id.dateMonthDay){
            // The first tap on a collapsed calendar only expands it; later taps toggle the year
            // picker, and opening it hides the lunar and year texts and puts the year in the
            // header.
            if (!calendarLayout.isExpand()) {
                calendarLayout.expand();
                return;
            }
            if (calendarView.isYearSelectLayoutVisible()) {
                calendarView.closeYearSelectLayout();
            } else {
                calendarView.showYearSelectLayout(currentYear);
                lunarText.setVisibility(View.GONE);
                yearText.setVisibility(View.GONE);
                monthDayText.setText(String.valueOf(currentYear));
            }
        }else if(id==R.id.toCurrent){
            // Clearing all three collections means every month is fetched again after jumping to
            // today, so the current month's plans are reloaded.
            selectedMonths.clear();
            planDates.clear();
            planMap.clear();

            if (calendarView.isYearSelectLayoutVisible()) {
                calendarView.closeYearSelectLayout();
            }
            calendarView.scrollToCurrent();
        }
    }
}
