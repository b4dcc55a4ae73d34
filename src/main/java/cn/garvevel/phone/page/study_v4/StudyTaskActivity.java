/*
 * Drives a study-task screen built around a month calendar that can only select days from the
 * start of 2015 up to today. Selecting a day posts that date to the server as findDate in
 * year-month-day form with two-digit month and day. If the reply flags isToday as 1, a today panel
 * shows word, phrase and sentence sections, each with a due-count card and per-course lesson rows
 * that open the matching study activity. Otherwise, a second panel shows only three reviewed
 * counts. The view fields are bound once in initView, which onCreate runs after setContentView and
 * before initCalendar. Every later load rebinds those same views and shows only one of the two
 * panels.
 */
package cn.garvevel.phone.page.study_v4;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.page.study_v4.phrase.StudyPhraseActivity;
import cn.garvevel.phone.page.study_v4.sentence.StudySentenceActivity;
import cn.garvevel.phone.page.study_v4.word.StudyWordActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.util.StatusBarUtil;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.util.List;
import java.util.Map;

/**
 * The activity is itself the listener for the toolbar-area buttons and for calendar selection, so
 * both callbacks below read and write the same view fields.
 */
public class StudyTaskActivity extends BaseActivity implements View.OnClickListener, CalendarView.OnCalendarSelectListener {

    private Toolbar toolbar;
    /**
     * Header text for the selected day, written unpadded as year年month月day日. For month 3 and day 5
     * it shows 3月5日, while the request string for the same day uses 03 and 05.
     */
    private TextView dateMonthDay;
    /**
     * Tapping this frame scrolls the calendar back to today. toCurrentDay inside it shows today's
     * day number, set once at startup.
     */
    private FrameLayout toCurrent;
    private TextView toCurrentDay;
    /**
     * The two arrow icons page the calendar one month back or forward through onClick.
     */
    private AliFontIconView scrollToPre;
    private AliFontIconView scrollToNext;
    private CalendarLayout  calendarLayout;
    private CalendarView calendarView;
    /**
     * Panel shown for days other than today. It holds only the three reviewed counts and is hidden
     * whenever the today panel is shown.
     */
    private LinearLayout studyTaskOther;
    private TextView wordReviewNumOther;
    private TextView phraseReviewNumOther;
    private TextView sentenceReviewNumOther;
    // 单词
    private LinearLayout studyTaskToday;
    /**
     * The word section of the today panel, recoloured on each load. The card, icon, title, count
     * and button turn green when nothing is due and orange otherwise.
     */
    private CardView wordStatBg;
    private AliFontIconView wordStatIcon;
    private TextView wordStatTitle;
    /**
     * Shows "(todaySum+overdueSum)". For example, 3 due today and 2 overdue gives "(3+2)".
     */
    private TextView wordStat;
    private AliFontIconView wordTodaySumIcon;
    private TextView wordTodaySum;
    /**
     * The section-wide review button. It is clickable only in the orange state and has its
     * listener removed in the green state.
     */
    private TextView toStudyWord;
    private LinearLayout wordCourseListTitle;
    /**
     * Container that is refilled with one inflated card per course each time the word section is
     * bound in the orange state.
     */
    private LinearLayout wordCourseList;
    // 词组
    private CardView phraseStatBg;
    private AliFontIconView phraseStatIcon;
    private TextView phraseStatTitle;
    private TextView phraseStat;
    private AliFontIconView phraseTodaySumIcon;
    private TextView phraseTodaySum;
    private TextView toStudyPhrase;
    private LinearLayout phraseCourseListTitle;
    private LinearLayout phraseCourseList;
    // 句子
    private CardView sentenceStatBg;
    private AliFontIconView sentenceStatIcon;
    private TextView sentenceStatTitle;
    private TextView sentenceStat;
    private AliFontIconView sentenceTodaySumIcon;
    private TextView sentenceTodaySum;
    private TextView toStudySentence;
    private LinearLayout sentenceCourseListTitle;
    private LinearLayout sentenceCourseList;

    /**
     * Looks up every view by id, so it needs the content view to be set first. Each cast assumes
     * the layout declares that view type, and a different type throws ClassCastException here. The
     * ids are used exactly as spelled in the layout resources.
     */
    private void initView() {
        dateMonthDay = (TextView)findViewById(R.id.dateMonthDay);
        toCurrent = (FrameLayout)findViewById(R.id.toCurrent);
        toCurrentDay = (TextView)findViewById(R.id.toCurrentDay);
        scrollToPre = (AliFontIconView)findViewById(R.id.scrollToPre);
        scrollToNext = (AliFontIconView)findViewById(R.id.scrollToNext);
        calendarLayout = (CalendarLayout)findViewById(R.id.mCalendarLayout);
        calendarView = (CalendarView)findViewById(R.id.mCalendarView);
        studyTaskOther = (LinearLayout)findViewById(R.id.studyTaskOther);
        wordReviewNumOther = (TextView)findViewById(R.id.wordReviewNumOhter);
        phraseReviewNumOther = (TextView)findViewById(R.id.phraseReviewNumOhter);
        sentenceReviewNumOther = (TextView)findViewById(R.id.sentenceReviewNumOhter);
        // 单词
        wordStatBg = (CardView)findViewById(R.id.wordReviewStatBg);
        studyTaskToday = (LinearLayout)findViewById(R.id.studyTaskToday);
        wordStatIcon = (AliFontIconView)findViewById(R.id.wordReviewStatIoc);
        wordStatTitle =(TextView)findViewById(R.id.wordReviewStatTitle);
        wordStat =(TextView)findViewById(R.id.wordReviewStat);
        wordTodaySumIcon = (AliFontIconView)findViewById(R.id.wordTodaySumIoc);
        wordTodaySum = (TextView)findViewById(R.id.wordTodaySum);
        toStudyWord = (TextView)findViewById(R.id.toStudyWord);
        wordCourseListTitle = (LinearLayout)findViewById(R.id.wordCourseListTitle);
        wordCourseList = (LinearLayout)findViewById(R.id.wordCourseList);
        // 词组
        phraseStatBg = (CardView)findViewById(R.id.phraseReviewStatBg);
        studyTaskToday = (LinearLayout)findViewById(R.id.studyTaskToday);
        phraseStatIcon = (AliFontIconView)findViewById(R.id.phraseReviewStatIoc);
        phraseStatTitle =(TextView)findViewById(R.id.phraseReviewStatTitle);
        phraseStat =(TextView)findViewById(R.id.phraseReviewStat);
        phraseTodaySumIcon = (AliFontIconView)findViewById(R.id.phraseTodaySumIoc);
        phraseTodaySum = (TextView)findViewById(R.id.phraseTodaySum);
        toStudyPhrase = (TextView)findViewById(R.id.toStudyPhrase);
        phraseCourseListTitle = (LinearLayout)findViewById(R.id.phraseCourseListTitle);
        phraseCourseList = (LinearLayout)findViewById(R.id.phraseCourseList);
        // 句子
        sentenceStatBg = (CardView)findViewById(R.id.sentenceReviewStatBg);
        studyTaskToday = (LinearLayout)findViewById(R.id.studyTaskToday);
        sentenceStatIcon = (AliFontIconView)findViewById(R.id.sentenceReviewStatIoc);
        sentenceStatTitle =(TextView)findViewById(R.id.sentenceReviewStatTitle);
        sentenceStat =(TextView)findViewById(R.id.sentenceReviewStat);
        sentenceTodaySumIcon = (AliFontIconView)findViewById(R.id.sentenceTodaySumIoc);
        sentenceTodaySum = (TextView)findViewById(R.id.sentenceTodaySum);
        toStudySentence = (TextView)findViewById(R.id.toStudySentence);
        sentenceCourseListTitle = (LinearLayout)findViewById(R.id.sentenceCourseListTitle);
        sentenceCourseList = (LinearLayout)findViewById(R.id.sentenceCourseList);
        // Only these three views get the activity as click listener, and onClick tells them apart
        // by id. The study buttons get their own listeners later, inside the bind methods.
        toCurrent.setOnClickListener(this);
        scrollToPre.setOnClickListener(this);
        scrollToNext.setOnClickListener(this);
    }

    /**
     * Sets up the status bar in two steps. The app's own StatusBarUtil prepares the placeholder
     * view fake_status_bar, and the separate com.jaeger library is then used to colour the bar.
     * The toolbar's navigation icon just finishes this activity.
     */
    private void initStatusBarAndToolbar(){
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyTaskActivity.this.finish();
            }
        });
        // 设置状态栏样式
        com.jaeger.library.StatusBarUtil.setColor(this,getResources().getColor(R.color.green),0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
    }

    /* 查询是否今日：询任务 */
    private void loadStudyTask(String findDate) {
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("study/studyTask"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("findDate", findDate)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Failures go to the base class's handleRequestError with no first
                        // argument. Neither panel is touched, so whatever was shown for the
                        // previous day stays on screen.
                        StudyTaskActivity.this.handleRequestError(null, response);
                    }
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> httpResp) {
                        Resp<Map<String, Object>> resp = httpResp.body();
                        // Only a reply code of "0" is acted on. Any other code is ignored, again
                        // leaving the previous panel unchanged.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> map = resp.getData();
                            // A null or empty data map is skipped too, so every later key lookup
                            // runs only on a non-empty map.
                            if (map != null && map.size() > 0) {
                                // Numbers in the map arrive as boxed Double, so each one is
                                // unboxed as double and then truncated to int. For example, 1.0
                                // becomes 1. If isToday is missing, unboxing null throws
                                // NullPointerException, and a non-Double value throws
                                // ClassCastException.
                                int isToday = (int)((double)(map.get("isToday")));
                                // An isToday value of 1 selects the detailed today panel. Any
                                // other value, including 0, selects the reviewed-count panel.
                                if (isToday == 1) {
                                    showTodayStat(map);
                                }
                                else {
                                    showReviewCounts(map);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Runs after initView because it writes dateMonthDay and toCurrentDay. It fills both texts
     * with today's date and registers this activity for selection callbacks before restricting the
     * selectable range.
     */
    private void initCalendar(){

        dateMonthDay.setText(calendarView.getCurYear()+"年"+calendarView.getCurMonth()+"月"+calendarView.getCurDay()+"日");
        toCurrentDay.setText(String.valueOf(calendarView.getCurDay()));
        calendarView.setOnCalendarSelectListener(this);
        // 可选日期范围：2015-01-01 至今天
        calendarView.setRange(2015, 1, 1,calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());
        String strYearMonth = calendarView.getCurYear() + "" +"-" + (calendarView.getCurMonth() < 10 ? ("0" + calendarView.getCurMonth()) : calendarView.getCurMonth());
        String strYearMonthDay = strYearMonth+"-"+(calendarView.getCurDay() < 10 ? ("0" + calendarView.getCurDay()) : calendarView.getCurDay());
    }

    /**
     * The order here matters. The content view must exist before any findViewById call, and
     * initCalendar uses fields that initView assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.study_task_v4);
        initStatusBarAndToolbar();
        initView();
        initCalendar();
    }

    /**
     * The isClick flag is not consulted, so every selection callback the calendar delivers updates
     * the header and starts a request. This includes selections from arrow scrolling or returning
     * to today. Month and day below 10 get a leading zero: month 3 and day 5 give "-03-05", while
     * month 12 stays "12". The padding ternary yields either a String or an int, and both
     * concatenate the same way.
     */
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        dateMonthDay.setText(calendar.getYear()+"年"+calendar.getMonth()+"月"+calendar.getDay()+"日");
        String strYearMonth = calendar.getYear() + "" +"-" + (calendar.getMonth() < 10 ? ("0" + calendar.getMonth()) : calendar.getMonth());
        String strYearMonthDay = strYearMonth+"-"+(calendar.getDay() < 10 ? ("0" + calendar.getDay()) : calendar.getDay());
        loadStudyTask(strYearMonthDay);
    }

    /**
     * Days outside the range set in initCalendar are ignored. The header keeps its text and no
     * request is made.
     */
    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    /**
     * Dispatches the three buttons wired in initView by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toCurrent:
                // If the year picker is open, it is closed first, so the month grid is what
                // scrolls back to today.
                if (calendarView.isYearSelectLayoutVisible()) {
                    calendarView.closeYearSelectLayout();
                }
                calendarView.scrollToCurrent();
                break;
            case R.id.scrollToPre:
                // The true argument asks the calendar to animate the page change. The same applies
                // to scrollToNext below.
                calendarView.scrollToPre(true);
                break;
            case R.id.scrollToNext:
                calendarView.scrollToNext(true);
                break;
        }
    }

    /**
     * Swaps to the reviewed-count panel and writes the three counts. Each count is a Double
     * truncated to int, so 12.0 shows as "已复习12个". A missing key throws NullPointerException on
     * unboxing.
     */
    private void showReviewCounts(Map<String, Object> map) {

        studyTaskOther.setVisibility(View.VISIBLE);
        studyTaskToday.setVisibility(View.GONE);

        // 非今日：显示已复习数量
        wordReviewNumOther.setText("已复习" + (int)((double)(map.get("wordReviewNum"))) + "个");
        phraseReviewNumOther.setText("已复习" + (int)((double)(map.get("phraseReviewNum"))) + "个");
        sentenceReviewNumOther.setText("已复习" + (int)((double)(map.get("sentenceReviewNum"))) + "个");
    }

    /**
     * Binds the word section from the "wordReviewStat" map and the "wordCourseList" list. The
     * section is green with no actions when both sums are zero. Otherwise it is orange with a
     * review button and one card per course, each listing its lessons by progress. The phrase and
     * sentence methods below follow the same steps with their own keys and target activities.
     */
    private void bindWordStat(Map<String, Object> map) {

        Map<String, Object> reviewStat =  (Map<String, Object>)(map.get("wordReviewStat"));
        // Both sums come from the nested stat map. If "wordReviewStat" is absent, reviewStat is
        // null and this line throws, which also stops the phrase and sentence binding in
        // showTodayStat.
        int todaySum = (int)((double)(reviewStat.get("todaySum")));
        int overdueSum = (int)((double)(reviewStat.get("overdueSum")));
        wordStat.setText("(" + todaySum + "+" + overdueSum + ")");
        wordTodaySum.setText(todaySum + "");

        // Both sums must be zero for the green state. A day with 0 due today but 1 overdue is
        // still orange.
        if (todaySum == 0 && overdueSum == 0) {
            // 绿色
            wordStatBg.setCardBackgroundColor(Color.parseColor("#DEF6EA"));
            wordStatIcon.setTextColor(getResources().getColor(R.color.green));
            wordStatIcon.setText(R.string.right_bg);
            wordStatTitle.setTextColor(getResources().getColor(R.color.green));
            wordStat.setTextColor(getResources().getColor(R.color.green));
            wordTodaySumIcon.setTextColor(getResources().getColor(R.color.green));
            wordTodaySum.setTextColor(getResources().getColor(R.color.green));
            toStudyWord.setTextColor(getResources().getColor(R.color.green));
            toStudyWord.setText("无任务");
            toStudyWord.setBackgroundColor(getResources().getColor(R.color.transparent));
            // Clearing the listener matters because the same button may have been given one during
            // an earlier orange load.
            toStudyWord.setOnClickListener(null);
            // The course list is only hidden here, not emptied. Rows from an earlier load stay
            // inside it until the next orange load clears them.
            wordCourseListTitle.setVisibility(View.GONE);
            wordCourseList.setVisibility(View.GONE);
        }
        else {
            // 橙色
            wordStatBg.setCardBackgroundColor(Color.parseColor("#FFF0E1"));
            wordStatIcon.setTextColor(Color.parseColor("#F99B61"));
            wordStatIcon.setText(R.string.star_answer);
            wordStatTitle.setTextColor(Color.parseColor("#F99B61"));
            wordStat.setTextColor(Color.parseColor("#F99B61"));
            wordTodaySumIcon.setTextColor(Color.parseColor("#F99B61"));
            wordTodaySum.setTextColor(Color.parseColor("#F99B61"));
            toStudyWord.setTextColor(getResources().getColor(R.color.white));
            toStudyWord.setText("复习");
            toStudyWord.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
            // The section-wide review opens StudyWordActivity with pageCode 1 and no course or
            // plan id. The per-lesson buttons below add those ids.
            toStudyWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(StudyTaskActivity.this, StudyWordActivity.class);
                    intent.putExtra("pageCode", 1);
                    startActivity(intent);
                }
            });

            wordCourseListTitle.setVisibility(View.VISIBLE);
            wordCourseList.setVisibility(View.VISIBLE);
            // Each date selection rebinds this section, so old course cards must be removed first.
            // Without this, cards from every earlier load would pile up.
            wordCourseList.removeAllViews();

            // A missing or empty course list leaves the container visible but empty.
            List<Map<String, Object>> list = (List<Map<String, Object>>)(map.get("wordCourseList"));
            if (list != null && list.size() > 0) {
                for (Map<String, Object> item : list) {
                    // Inflating with no parent means the item root's layout_ attributes are not
                    // applied. The container's default layout params are used when the card is
                    // added.
                    View studyTaskCourse = LayoutInflater.from(this).inflate(R.layout.study_task_01_v4, null);

                    TextView courseName = (TextView)studyTaskCourse.findViewById(R.id.courseName);
                    courseName.setText(item.get("courseName") + "");
                    LinearLayout studyPlan = (LinearLayout)studyTaskCourse.findViewById(R.id.studyPlan);
                    // Each course's lessons are read from its "wordPlan" list. A course without
                    // one still gets a card, just with no lesson rows.
                    List<Map<String, Object>> planList = (List<Map<String, Object>>)(item.get("wordPlan"));
                    if (planList != null && planList.size() > 0) {
                        // plan is final so the anonymous click listeners can capture it. They read
                        // studyCourseId and planId from it only when tapped.
                        for (final Map<String, Object> plan : planList) {
                            View studyTaskPlan = LayoutInflater.from(this).inflate(R.layout.study_task_02_v4, null);

                            AliFontIconView bookMarkStatIoc = (AliFontIconView)studyTaskPlan.findViewById(R.id.bookMarkStatIoc);
                            CardView bookMarkBg = (CardView)studyTaskPlan.findViewById(R.id.bookMarkBg);
                            TextView bookmark = (TextView)studyTaskPlan.findViewById(R.id.bookmark);
                            TextView progressNew = (TextView)studyTaskPlan.findViewById(R.id.progressNew);
                            TextView toStudy = (TextView)studyTaskPlan.findViewById(R.id.toStudy);

                            // Progress is truncated, not rounded. A value of 99.6 becomes 99 and
                            // takes the orange branch, and only a value of exactly 100 after
                            // truncation takes the green branch.
                            int progress = (int)((double)(plan.get("progressNew")));
                            // A progress of 0 means not yet started. The row is grey, shows "未学"
                            // instead of a percentage, and still offers the study button.
                            if (progress == 0) {
                                bookMarkStatIoc.setTextColor(Color.parseColor("#949494"));
                                bookMarkStatIoc.setText(R.string.progress);
                                bookMarkBg.setCardBackgroundColor(Color.parseColor("#F7F7F7"));
                                bookmark.setTextColor(Color.parseColor("#949494"));
                                bookmark.setText(plan.get("lessonTitle") + "");
                                progressNew.setTextColor(Color.parseColor("#949494"));
                                progressNew.setText("未学");
                                toStudy.setText("学习");
                                toStudy.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                                toStudy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(StudyTaskActivity.this, StudyWordActivity.class);
                                        intent.putExtra("pageCode", 1);
                                        // The ids are passed as strings. A Double of 42.0 is
                                        // truncated to 42 and sent as "42". A missing id throws
                                        // NullPointerException at tap time, not while the list is
                                        // built.
                                        intent.putExtra("studyCourseId", (int)((double)(plan.get("studyCourseId"))) + "");
                                        intent.putExtra("planId", (int)((double)(plan.get("planId"))) + "");
                                        startActivity(intent);
                                    }
                                });
                            }
                            else if (progress == 100) {
                                bookMarkStatIoc.setTextColor(getResources().getColor(R.color.green));
                                bookMarkStatIoc.setText(R.string.right_bg);
                                bookMarkBg.setCardBackgroundColor(Color.parseColor("#F7F7F7"));
                                bookmark.setTextColor(getResources().getColor(R.color.green));
                                bookmark.setText(plan.get("lessonTitle") + "");
                                progressNew.setTextColor(getResources().getColor(R.color.green));
                                progressNew.setText(progress + "%");
                                toStudy.setText("无任务");
                                toStudy.setBackgroundColor(getResources().getColor(R.color.transparent));
                                toStudy.setOnClickListener(null);
                            }
                            else {
                                bookMarkStatIoc.setTextColor(Color.parseColor("#F99B61"));
                                bookMarkStatIoc.setText(R.string.star_answer);
                                bookMarkBg.setCardBackgroundColor(Color.parseColor("#FFF0E1"));
                                bookmark.setTextColor(Color.parseColor("#F99B61"));
                                bookmark.setText(plan.get("lessonTitle") + "");
                                progressNew.setTextColor(Color.parseColor("#F99B61"));
                                progressNew.setText(progress + "%");
                                toStudy.setText("学习");
                                toStudy.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                                toStudy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(StudyTaskActivity.this, StudyWordActivity.class);
                                        intent.putExtra("pageCode", 1);
                                        intent.putExtra("studyCourseId", (int)((double)(plan.get("studyCourseId"))) + "");
                                        intent.putExtra("planId", (int)((double)(plan.get("planId"))) + "");
                                        startActivity(intent);
                                    }
                                });
                            }

                            // The lesson row goes into its course card, and the card is added to
                            // the section only after all its rows.
                            studyPlan.addView(studyTaskPlan);
                        }
                    }
                    wordCourseList.addView(studyTaskCourse);
                }
            }
        }
    }

    /**
     * Same flow as bindWordStat, reading "phraseReviewStat", "phraseCourseList" and each course's
     * "phrasePlan". Every button here opens StudyPhraseActivity.
     */
    private void bindPhraseStat(Map<String, Object> map) {

        Map<String, Object> reviewStat =  (Map<String, Object>)(map.get("phraseReviewStat"));
        int todaySum = (int)((double)(reviewStat.get("todaySum")));
        int overdueSum = (int)((double)(reviewStat.get("overdueSum")));
        phraseStat.setText("(" + todaySum + "+" + overdueSum + ")");
        phraseTodaySum.setText(todaySum + "");

        // Green only when both phrase sums are zero. For example, "(0+0)" shows no task and hides
        // the phrase course list.
        if (todaySum == 0 && overdueSum == 0) {
            // 绿色
            phraseStatBg.setCardBackgroundColor(Color.parseColor("#DEF6EA"));
            phraseStatIcon.setTextColor(getResources().getColor(R.color.green));
            phraseStatIcon.setText(R.string.right_bg);
            phraseStatTitle.setTextColor(getResources().getColor(R.color.green));
            phraseStat.setTextColor(getResources().getColor(R.color.green));
            phraseTodaySumIcon.setTextColor(getResources().getColor(R.color.green));
            phraseTodaySum.setTextColor(getResources().getColor(R.color.green));
            toStudyPhrase.setTextColor(getResources().getColor(R.color.green));
            toStudyPhrase.setText("无任务");
            toStudyPhrase.setBackgroundColor(getResources().getColor(R.color.transparent));
            toStudyPhrase.setOnClickListener(null);
            phraseCourseListTitle.setVisibility(View.GONE);
            phraseCourseList.setVisibility(View.GONE);
        }
        else {
            // 橙色
            phraseStatBg.setCardBackgroundColor(Color.parseColor("#FFF0E1"));
            phraseStatIcon.setTextColor(Color.parseColor("#F99B61"));
            phraseStatIcon.setText(R.string.star_answer);
            phraseStatTitle.setTextColor(Color.parseColor("#F99B61"));
            phraseStat.setTextColor(Color.parseColor("#F99B61"));
            phraseTodaySumIcon.setTextColor(Color.parseColor("#F99B61"));
            phraseTodaySum.setTextColor(Color.parseColor("#F99B61"));
            toStudyPhrase.setTextColor(getResources().getColor(R.color.white));
            toStudyPhrase.setText("复习");
            toStudyPhrase.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
            // The review button sends pageCode 1 without ids, while the lesson buttons below also
            // send studyCourseId and planId.
            toStudyPhrase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(StudyTaskActivity.this, StudyPhraseActivity.class);
                    intent.putExtra("pageCode", 1);
                    startActivity(intent);
                }
            });

            phraseCourseListTitle.setVisibility(View.VISIBLE);
            phraseCourseList.setVisibility(View.VISIBLE);
            // Clears the phrase cards from any earlier date before rebuilding, as in the word
            // section.
            phraseCourseList.removeAllViews();

            List<Map<String, Object>> list = (List<Map<String, Object>>)(map.get("phraseCourseList"));
            if (list != null && list.size() > 0) {
                for (Map<String, Object> item : list) {
                    View studyTaskCourse = LayoutInflater.from(this).inflate(R.layout.study_task_01_v4, null);

                    TextView courseName = (TextView)studyTaskCourse.findViewById(R.id.courseName);
                    courseName.setText(item.get("courseName") + "");
                    LinearLayout studyPlan = (LinearLayout)studyTaskCourse.findViewById(R.id.studyPlan);
                    List<Map<String, Object>> planList = (List<Map<String, Object>>)(item.get("phrasePlan"));
                    if (planList != null && planList.size() > 0) {
                        for (final Map<String, Object> plan : planList) {
                            View studyTaskPlan = LayoutInflater.from(this).inflate(R.layout.study_task_02_v4, null);

                            AliFontIconView bookMarkStatIoc = (AliFontIconView)studyTaskPlan.findViewById(R.id.bookMarkStatIoc);
                            CardView bookMarkBg = (CardView)studyTaskPlan.findViewById(R.id.bookMarkBg);
                            TextView bookmark = (TextView)studyTaskPlan.findViewById(R.id.bookmark);
                            TextView progressNew = (TextView)studyTaskPlan.findViewById(R.id.progressNew);
                            TextView toStudy = (TextView)studyTaskPlan.findViewById(R.id.toStudy);

                            // The same truncation applies here: 0 is grey, exactly 100 is green,
                            // and anything else is orange.
                            int progress = (int)((double)(plan.get("progressNew")));
                            if (progress == 0) {
                                bookMarkStatIoc.setTextColor(Color.parseColor("#949494"));
                                bookMarkStatIoc.setText(R.string.progress);
                                bookMarkBg.setCardBackgroundColor(Color.parseColor("#F7F7F7"));
                                bookmark.setTextColor(Color.parseColor("#949494"));
                                bookmark.setText(plan.get("lessonTitle") + "");
                                progressNew.setTextColor(Color.parseColor("#949494"));
                                progressNew.setText("未学");
                                toStudy.setText("学习");
                                toStudy.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                                toStudy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(StudyTaskActivity.this, StudyPhraseActivity.class);
                                        intent.putExtra("pageCode", 1);
                                        intent.putExtra("studyCourseId", (int)((double)(plan.get("studyCourseId"))) + "");
                                        intent.putExtra("planId", (int)((double)(plan.get("planId"))) + "");
                                        startActivity(intent);
                                    }
                                });
                            }
                            else if (progress == 100) {
                                bookMarkStatIoc.setTextColor(getResources().getColor(R.color.green));
                                bookMarkStatIoc.setText(R.string.right_bg);
                                bookMarkBg.setCardBackgroundColor(Color.parseColor("#F7F7F7"));
                                bookmark.setTextColor(getResources().getColor(R.color.green));
                                bookmark.setText(plan.get("lessonTitle") + "");
                                progressNew.setTextColor(getResources().getColor(R.color.green));
                                progressNew.setText(progress + "%");
                                toStudy.setText("无任务");
                                toStudy.setBackgroundColor(getResources().getColor(R.color.transparent));
                                toStudy.setOnClickListener(null);
                            }
                            else {
                                bookMarkStatIoc.setTextColor(Color.parseColor("#F99B61"));
                                bookMarkStatIoc.setText(R.string.star_answer);
                                bookMarkBg.setCardBackgroundColor(Color.parseColor("#FFF0E1"));
                                bookmark.setTextColor(Color.parseColor("#F99B61"));
                                bookmark.setText(plan.get("lessonTitle") + "");
                                progressNew.setTextColor(Color.parseColor("#F99B61"));
                                progressNew.setText(progress + "%");
                                toStudy.setText("学习");
                                toStudy.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                                toStudy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(StudyTaskActivity.this, StudyPhraseActivity.class);
                                        intent.putExtra("pageCode", 1);
                                        // Ids are sent as truncated integer strings, read from the
                                        // captured plan map when the button is tapped.
                                        intent.putExtra("studyCourseId", (int)((double)(plan.get("studyCourseId"))) + "");
                                        intent.putExtra("planId", (int)((double)(plan.get("planId"))) + "");
                                        startActivity(intent);
                                    }
                                });
                            }

                            studyPlan.addView(studyTaskPlan);
                        }
                    }
                    phraseCourseList.addView(studyTaskCourse);
                }
            }
        }
    }

    /**
     * Same flow as bindWordStat, reading "sentenceReviewStat", "sentenceCourseList" and each
     * course's "sentencePlan". Every button here opens StudySentenceActivity.
     */
    private void bindSentenceStat(Map<String, Object> map) {

        Map<String, Object> reviewStat =  (Map<String, Object>)(map.get("sentenceReviewStat"));
        int todaySum = (int)((double)(reviewStat.get("todaySum")));
        int overdueSum = (int)((double)(reviewStat.get("overdueSum")));
        sentenceStat.setText("(" + todaySum + "+" + overdueSum + ")");
        sentenceTodaySum.setText(todaySum + "");

        // Both sentence sums must be zero for the green, no-task state.
        if (todaySum == 0 && overdueSum == 0) {
            // 绿色
            sentenceStatBg.setCardBackgroundColor(Color.parseColor("#DEF6EA"));
            sentenceStatIcon.setTextColor(getResources().getColor(R.color.green));
            sentenceStatIcon.setText(R.string.right_bg);
            sentenceStatTitle.setTextColor(getResources().getColor(R.color.green));
            sentenceStat.setTextColor(getResources().getColor(R.color.green));
            sentenceTodaySumIcon.setTextColor(getResources().getColor(R.color.green));
            sentenceTodaySum.setTextColor(getResources().getColor(R.color.green));
            toStudySentence.setTextColor(getResources().getColor(R.color.green));
            toStudySentence.setText("无任务");
            toStudySentence.setBackgroundColor(getResources().getColor(R.color.transparent));
            toStudySentence.setOnClickListener(null);
            sentenceCourseListTitle.setVisibility(View.GONE);
            sentenceCourseList.setVisibility(View.GONE);
        }
        else {
            // 橙色
            sentenceStatBg.setCardBackgroundColor(Color.parseColor("#FFF0E1"));
            sentenceStatIcon.setTextColor(Color.parseColor("#F99B61"));
            sentenceStatIcon.setText(R.string.star_answer);
            sentenceStatTitle.setTextColor(Color.parseColor("#F99B61"));
            sentenceStat.setTextColor(Color.parseColor("#F99B61"));
            sentenceTodaySumIcon.setTextColor(Color.parseColor("#F99B61"));
            sentenceTodaySum.setTextColor(Color.parseColor("#F99B61"));
            toStudySentence.setTextColor(getResources().getColor(R.color.white));
            toStudySentence.setText("复习");
            toStudySentence.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
            toStudySentence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(StudyTaskActivity.this, StudySentenceActivity.class);
                    intent.putExtra("pageCode", 1);
                    startActivity(intent);
                }
            });

            sentenceCourseListTitle.setVisibility(View.VISIBLE);
            sentenceCourseList.setVisibility(View.VISIBLE);
            // Removes the sentence cards left from the previous load so only this date's courses
            // are shown.
            sentenceCourseList.removeAllViews();

            List<Map<String, Object>> list = (List<Map<String, Object>>)(map.get("sentenceCourseList"));
            if (list != null && list.size() > 0) {
                for (Map<String, Object> item : list) {
                    View studyTaskCourse = LayoutInflater.from(this).inflate(R.layout.study_task_01_v4, null);

                    TextView courseName = (TextView)studyTaskCourse.findViewById(R.id.courseName);
                    courseName.setText(item.get("courseName") + "");
                    LinearLayout studyPlan = (LinearLayout)studyTaskCourse.findViewById(R.id.studyPlan);
                    List<Map<String, Object>> planList = (List<Map<String, Object>>)(item.get("sentencePlan"));
                    if (planList != null && planList.size() > 0) {
                        for (final Map<String, Object> plan : planList) {
                            View studyTaskPlan = LayoutInflater.from(this).inflate(R.layout.study_task_02_v4, null);

                            AliFontIconView bookMarkStatIoc = (AliFontIconView)studyTaskPlan.findViewById(R.id.bookMarkStatIoc);
                            CardView bookMarkBg = (CardView)studyTaskPlan.findViewById(R.id.bookMarkBg);
                            TextView bookmark = (TextView)studyTaskPlan.findViewById(R.id.bookmark);
                            TextView progressNew = (TextView)studyTaskPlan.findViewById(R.id.progressNew);
                            TextView toStudy = (TextView)studyTaskPlan.findViewById(R.id.toStudy);

                            // Sentence lessons use the same thresholds: 0 is grey with a study
                            // button, 100 is green without one, and anything else is orange.
                            int progress = (int)((double)(plan.get("progressNew")));
                            if (progress == 0) {
                                bookMarkStatIoc.setTextColor(Color.parseColor("#949494"));
                                bookMarkStatIoc.setText(R.string.progress);
                                bookMarkBg.setCardBackgroundColor(Color.parseColor("#F7F7F7"));
                                bookmark.setTextColor(Color.parseColor("#949494"));
                                bookmark.setText(plan.get("lessonTitle") + "");
                                progressNew.setTextColor(Color.parseColor("#949494"));
                                progressNew.setText("未学");
                                toStudy.setText("学习");
                                toStudy.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                                toStudy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(StudyTaskActivity.this, StudySentenceActivity.class);
                                        intent.putExtra("pageCode", 1);
                                        intent.putExtra("studyCourseId", (int)((double)(plan.get("studyCourseId"))) + "");
                                        intent.putExtra("planId", (int)((double)(plan.get("planId"))) + "");
                                        startActivity(intent);
                                    }
                                });
                            }
                            else if (progress == 100) {
                                bookMarkStatIoc.setTextColor(getResources().getColor(R.color.green));
                                bookMarkStatIoc.setText(R.string.right_bg);
                                bookMarkBg.setCardBackgroundColor(Color.parseColor("#F7F7F7"));
                                bookmark.setTextColor(getResources().getColor(R.color.green));
                                bookmark.setText(plan.get("lessonTitle") + "");
                                progressNew.setTextColor(getResources().getColor(R.color.green));
                                progressNew.setText(progress + "%");
                                toStudy.setText("无任务");
                                toStudy.setBackgroundColor(getResources().getColor(R.color.transparent));
                                toStudy.setOnClickListener(null);
                            }
                            else {
                                bookMarkStatIoc.setTextColor(Color.parseColor("#F99B61"));
                                bookMarkStatIoc.setText(R.string.star_answer);
                                bookMarkBg.setCardBackgroundColor(Color.parseColor("#FFF0E1"));
                                bookmark.setTextColor(Color.parseColor("#F99B61"));
                                bookmark.setText(plan.get("lessonTitle") + "");
                                progressNew.setTextColor(Color.parseColor("#F99B61"));
                                progressNew.setText(progress + "%");
                                toStudy.setText("学习");
                                toStudy.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                                toStudy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(StudyTaskActivity.this, StudySentenceActivity.class);
                                        intent.putExtra("pageCode", 1);
                                        // planId is converted from Double to an integer string
                                        // before being put in the intent, matching the other two
                                        // sections.
                                        intent.putExtra("studyCourseId", (int)((double)(plan.get("studyCourseId"))) + "");
                                        intent.putExtra("planId", (int)((double)(plan.get("planId"))) + "");
                                        startActivity(intent);
                                    }
                                });
                            }

                            studyPlan.addView(studyTaskPlan);
                        }
                    }
                    sentenceCourseList.addView(studyTaskCourse);
                }
            }
        }
    }

    /**
     * Shows the today panel and binds its three sections in a fixed order: word, then phrase, then
     * sentence. The sections read separate keys, but an exception in an earlier one stops the
     * later ones, since they run in sequence on the same thread.
     */
    private void showTodayStat(Map<String, Object> map) {

        studyTaskOther.setVisibility(View.GONE);
        studyTaskToday.setVisibility(View.VISIBLE);

        bindWordStat(map);
        bindPhraseStat(map);
        bindSentenceStat(map);
    }
}
