/*
 * Builds the study home screen: a sized banner of eleven bundled images, a grid of buttons that
 * each open a study activity, a four-tab bar chart of pre-test and post-test scores, and a title
 * bar that turns opaque as the page scrolls. onCreateView wires the views in a fixed order, then
 * requests the daily task list, which may raise a modal dialog. Choosing a tab recolours the tab
 * indicator and posts the tab's type to the chart endpoint; the reply feeds showBarChart. The
 * title bar and fake status bar share one alpha value, set to zero at start and then driven by the
 * scroll listener.
 */
package cn.garvevel.phone.page.study_v4;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentCoursePlanActivity;
import cn.garvevel.phone.page.study_v4.grammar.StudyGrammarActivity;
import cn.garvevel.phone.page.study_v4.grammarCourses.StudyGrammarCoursesActivity;
import cn.garvevel.phone.page.study_v4.lesson.StudyLessonPlan;
import cn.garvevel.phone.page.study_v4.letter.StudyLetterActivity;
import cn.garvevel.phone.page.study_v4.natural.StudyChildrenActivity;
import cn.garvevel.phone.page.study_v4.natural.StudyNaturalActivity;
import cn.garvevel.phone.page.study_v4.natural.StudyPictureBookActivity;
import cn.garvevel.phone.page.study_v4.oral.StudyOralActivity;
import cn.garvevel.phone.page.study_v4.phonetic.StudyPhoneticActivity;
import cn.garvevel.phone.page.study_v4.phrase.StudyPhraseActivity;
import cn.garvevel.phone.page.study_v4.read.StudyReadActivity;
import cn.garvevel.phone.page.study_v4.sentence.StudySentenceActivity;
import cn.garvevel.phone.page.study_v4.word.StudyWordActivity;
import cn.garvevel.phone.page.study_v4.write.StudyWriteActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.CircularProgress;
import cn.garvevel.phone.ui.GradationScrollView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TabUtils;
import cn.garvevel.phone.util.ToastUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.android.material.tabs.TabLayout;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.RectangleIndicator;
import com.youth.banner.util.BannerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the click listener for every study button, so onClick routes purely by view id.
 */
public class StudyHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The TAB_ values are sent as the selectType parameter of the chart request; the mapping from
     * tab position to value is in onTabSelected.
     */
    public static final int TAB_WORD = 1;

    public static final int TAB_PHRASE = 2;

    public static final int TAB_SENTENCE = 3;

    public static final int TAB_GRAMMAR = 4;

    private View rootView;

    /**
     * Its background alpha is kept equal to the title bar's, first at 0 in initTopBar and then by
     * the scroll listener.
     */
    private View fakeStatusBar;

    private TextView titleView;

    /**
     * Its bottom edge is the scroll distance over which the title background fades in.
     */
    private LinearLayout topTitleLayout;

    private GradationScrollView scrollView;

    private Banner banner;

    private RectangleIndicator bannerIndicator;

    private CardView toStudyTaskCard;

    private ImageButton topRightButton;

    private Button
            wordStudyButton,//词汇
            phraseStudyButton,//词组
            sentenceStudyButton,//句子
            lessonStudyButton,//课程
            pictureBookButton,//绘本
            grammarStudyButton,//语法专项
            grammarCoursesButton,//语法课程
            naturalStudyButton,//自然拼读
            letterStudyButton,//26个字母
            phoneticButton,//音标教学
            spokenButton,//口语练习
            readButton,//阅读
            writeButton,//写作
            phonicsButton//拼读训练
                    ;

    private TabLayout tabLayout;

    /**
     * Found in initTabs and shown or hidden by loadChart around each chart request.
     */
    private CircularProgress progressView;

    private LoadDataLayout loadDataLayout;

    /**
     * Looked up again on every showBarChart call rather than once at creation.
     */
    private BarChart barChart;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's own layout_ attributes are not resolved
        // against a container.
        rootView = inflater.inflate(R.layout.study_fragment_v4, null);
        // initTopBar has to run before initScrollListener, because the listener reads
        // topTitleLayout and fakeStatusBar on every scroll event.
        initTopBar();
        initButtons();
        initBanner();
        // initTabs finishes by selecting the first tab, so the first chart request is sent during
        // view creation.
        initTabs();
        initScrollListener();
        // Sent at every view creation, so the task dialog can reappear each time the view is
        // rebuilt.
        this.loadDailyTask();
        return rootView;
    }

    /**
     * Shows the spinner and posts the tab type; onFinish hides the spinner whether the request
     * succeeded or failed.
     */
    private void loadChart(int type, int colorId){
        progressView.setVisibility(View.VISIBLE);
        OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("study/findForChart")).tag(StudyHomeFragment.this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("selectType", type)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {

                    @Override
                    public void onFinish() {
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // Code "0" counts as success; any other code shows the server message as a
                        // toast instead.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            // A null or empty map leaves the chart as it was, still showing the
                            // previous tab's bars.
                            if (data != null && data.size() > 0) {
                                showBarChart(data,colorId);
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        ToastUtils.showShortToast(context, "加载失败!");
                    }

                });
    }

    /**
     * Sizes the banner from the screen width, sizes the enclosing frame to hold it plus fixed
     * space, and binds a local list of drawable ids as banner data.
     */
    private void initBanner() {
        banner = rootView.findViewById(R.id.mBanner);
        bannerIndicator = rootView.findViewById(R.id.mIndicator);
        int screenWidth = StatusBarUtil.getScreenWidth(activity);//用于获取宽度
        // Keeps a 1080:570 aspect ratio; multiplying before the integer division keeps precision,
        // e.g. width 720 gives 720*570/1080 = 380 px.
        int height = screenWidth * 570 / 1080;
        ViewGroup.LayoutParams lp = banner.getLayoutParams();
        lp.width = screenWidth;
        lp.height = height;
        banner.setLayoutParams(lp);
        ViewGroup.LayoutParams lp2 = ((FrameLayout) rootView.findViewById(R.id.topFl)).getLayoutParams();
        lp2.width = screenWidth;
        // The frame is the banner height plus 200dp, e.g. 380 px plus 200dp converted to pixels
        // for the device density.
        lp2.height = height + StatusBarUtil.dp2px(activity, 200.0F);
        ((FrameLayout) rootView.findViewById(R.id.topFl)).setLayoutParams(lp2);

        //设置轮播图数据
        List<Map<String, Object>> dataList = new ArrayList<>();
        Map<String, Object> obj = new HashMap<>();
        // Each entry stores a drawable resource id under imageUrl; Glide accepts that Integer as a
        // resource model in onBindView.
        obj.put("imageUrl", R.mipmap.banner_01);
        dataList.add(obj);
        obj = new HashMap<>();
        obj.put("imageUrl", R.mipmap.banner_02);
        dataList.add(obj);
        obj = new HashMap<>();
        obj.put("imageUrl", R.mipmap.banner_03);
        dataList.add(obj);
        obj = new HashMap<>();
        obj.put("imageUrl", R.mipmap.banner_04);
        dataList.add(obj);
        obj = new HashMap<>();
        obj.put("imageUrl", R.mipmap.banner_05);
        dataList.add(obj);
        obj = new HashMap<>();
        obj.put("imageUrl", R.mipmap.banner_06);
        dataList.add(obj);
        obj = new HashMap<>();
        obj.put("imageUrl", R.mipmap.banner_07);
        dataList.add(obj);
        obj = new HashMap<>();
        obj.put("imageUrl", R.mipmap.banner_08);
        dataList.add(obj);
        obj = new HashMap<>();
        obj.put("imageUrl", R.mipmap.banner_09);
        dataList.add(obj);
        obj = new HashMap<>();
        obj.put("imageUrl", R.mipmap.banner_10);
        dataList.add(obj);
        obj = new HashMap<>();
        obj.put("imageUrl", R.mipmap.banner_11);
        dataList.add(obj);

        banner.setAdapter(new BannerImageAdapter<Map<String, Object>>(dataList) {
            @Override
            public void onBindView(BannerImageHolder holder, Map<String, Object> data, int position, int size) {
                GlideApp.with(context).load(data.get("imageUrl"))
                        .placeholder(R.mipmap.default_image_rect)
                        .error(R.mipmap.default_image_rect)
                        .into(holder.imageView);
            }
        });
        // The false argument keeps the indicator view where the layout put it instead of adding it
        // inside the banner.
        banner.setIndicator(bannerIndicator, false);
        banner.setIndicatorSelectedWidth(BannerUtils.dp2px(12));
        banner.setIndicatorNormalWidth(BannerUtils.dp2px(12));
        banner.setIndicatorSpace(BannerUtils.dp2px(4));
        banner.setIndicatorRadius(5);//指示器圆角
    }

    /**
     * Reads three parallel lists from the chart response, pads them to ten slots, builds a
     * before/after pair of bars for each label, and lays the pairs out so that about six are
     * visible per screen width.
     */
    private void showBarChart(Map<String, Object> dateMap,int colorId){
        List<Double> afterScoreList;
        List<Double> beforeScoreList;
        List<String> nameArray;
        int size;
        // Expects bookmarkList, afterScoreList and beforeScoreList to be present and of equal
        // length, since entry i of each list is read together below.
        nameArray = (List<String>) dateMap.get("bookmarkList");
        afterScoreList = (List<Double>) dateMap.get("afterScoreList");
        beforeScoreList = (List<Double>) dateMap.get("beforeScoreList");

        // 补齐10个分数
        if (nameArray.size() < 10 && nameArray.size() > 0) {
            int emptyIdx = nameArray.size();
            for (int i = emptyIdx; i < 10; i++) {
                nameArray.add(i, "");
                afterScoreList.add(i, 0.0d);
                beforeScoreList.add(i, 0.0d);
            }
        }

        List<String> names = new ArrayList<>();
        List<BarEntry> values1 = new ArrayList<>();
        List<BarEntry> values2 = new ArrayList<>();
        for (int i = 0; i < nameArray.size(); i++) {
            // Concatenating with "" turns a null name into the text "null" rather than failing.
            String name = "" + nameArray.get(i);
            // Names over 10 characters keep the first 9 plus "...", e.g. an 11-character name
            // becomes 9 characters followed by "...".
            if (name.length() > 10) {
                name = name.substring(0, 9) + "...";
            }
            names.add(name);
            // Scores are cut to whole numbers (87.9 becomes 87). The x value i + 1 is only
            // provisional, because groupBars below repositions the entries.
            values1.add(new BarEntry((float) (i + 1), new Double(beforeScoreList.get(i)).intValue()));
            values2.add(new BarEntry((float) (i + 1), new Double(afterScoreList.get(i)).intValue()));
        }

        barChart = rootView.findViewById(R.id.mBarChart);

        BarDataSet d1 = new BarDataSet(values1, "学前测试");
        // Pre-test bars always use the light grey; only the post-test colour follows the selected
        // tab.
        d1.setColor(getResources().getColor(R.color.gray_light));

        BarDataSet d2 = new BarDataSet(values2, "学后测试");
        d2.setColor(getResources().getColor(colorId));

        BarData barData = new BarData();
        barData.addDataSet(d1);
        barData.addDataSet(d2);
        barChart.setData(barData);
        size=names.size();

        // One group spans (0.2 + 0.04) * 2 bars + 0.52 group space = 1.0 x unit, so with ten
        // groups and startPos 0, group i covers [i, i + 1). This is what the axis range of 0 to
        // size below depends on.
        float barWidth = 0.2f;//每个小柱子的宽度
        float spaceForBar = 0.04f;//每个小柱子之间空隙的宽度
        barData.setBarWidth(barWidth); // 设置柱子的宽度
        float groupSpace = 0.52f;//每组数据集之间的间距
        float startPos = 0;
        // groupBars has to run after setData and setBarWidth, since it lays out the bars of the
        // data sets already attached using that width.
        barData.groupBars(startPos, groupSpace, spaceForBar);

        //隐藏描述
        barChart.getDescription().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);//取消右侧Y轴
        barChart.setDoubleTapToZoomEnabled(false);//禁止双击放大
        barChart.animateY(1000);//Y轴执行动画
        barChart.setScaleYEnabled(false);//禁止纵向拉伸
        barChart.setScaleXEnabled(false);//禁止横向拉伸
        barChart.setNoDataText("暂无数据");
        XAxis xasix = barChart.getXAxis();
        // Centring puts each label under the middle of its one-unit group instead of on the group
        // boundary.
        xasix.setCenterAxisLabels(true);//设置标签居中
        xasix.setAxisMaximum(size);
        xasix.setAxisMinimum(0);
        xasix.setGranularity(1);//设置横坐标最小间隔
        xasix.setLabelCount(size, false);//一条横坐标轴上最多显示个数
        xasix.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The formatter maps a label position to names by index, which is why names must be in the
        // same order as the entries.
        xasix.setValueFormatter(new IndexAxisValueFormatter(names));
        xasix.setLabelRotationAngle(-30);//标签倾斜
        xasix.setDrawGridLines(false);//不画网格线

        AxisBase yasixLeft = barChart.getAxisLeft();
        // The y axis is fixed at 0 to 100 in steps of 20, so scores outside that range are clipped
        // rather than rescaling the axis.
        yasixLeft.setAxisMinimum(0);
        yasixLeft.setAxisMaximum(100);
        yasixLeft.setGranularity(20);

        // 按标签数横向缩放，一屏约显示6组
        Matrix m = new Matrix();
        float fx = (float) size / 6f;
        m.postScale(fx, 1f );
        // The false argument refreshes the viewport without invalidating; notifyDataSetChanged
        // then recomputes the chart from the new data.
        barChart.getViewPortHandler().refresh(m, barChart, false);

        barChart.notifyDataSetChanged();
    }

    /**
     * Fades the title bar and fake status bar from transparent to opaque over the first stretch of
     * vertical scroll.
     */
    private void initScrollListener(){
        scrollView = rootView.findViewById(R.id.mGradationScrollView);
        scrollView.setOnScrollChangedListener(new GradationScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                int mDistanceY = t;

                Log.d("onScrollChanged", "---dy-->" + t + "  mDistanceY-->" + mDistanceY);

                //滑动距离不超过标题栏底部时，背景透明度随滑动距离渐变
                int maxDis = topTitleLayout.getBottom();
                // Inside the range, alpha grows linearly: with the title bottom at 200 px and a
                // scroll of 100 px, scale is 0.5 and alpha is 127.
                if (mDistanceY <= maxDis) {
                    float scale = (float) mDistanceY / maxDis;//算出滑动距离比例
                    float alpha = (255 * scale);//得到透明度
                    // mutate() gives this view its own drawable state, so setting alpha does not
                    // change other views that share the same background resource.
                    topTitleLayout.getBackground().mutate().setAlpha((int) alpha);
                    fakeStatusBar.getBackground().mutate().setAlpha((int) alpha);
                    Log.d("onScrollChanged", "透明度：" + (int) alpha + " -->" + mDistanceY);
                } else {
                    //超出后背景完全不透明
                    topTitleLayout.getBackground().mutate().setAlpha(255);
                    fakeStatusBar.getBackground().mutate().setAlpha(255);
                    Log.d("onScrollChanged", "透明度：255");
                }

            }
        });
    }

    /**
     * Applies a tab's colour to the indicator and to a custom tab view, then loads that tab's
     * chart; colorId is a colour resource id, not a colour value.
     */
    private void selectTab(TabLayout.Tab tab,int type,int colorId){
        tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(colorId));
        // The custom view shows the tab in its colour; onTabUnselected removes it again, so only
        // the selected tab has one.
        tab.setCustomView(TabUtils.createTabView(context, tab, colorId));
        loadChart(type,colorId);
    }

    /**
     * Adds four tabs and a selection listener, then loads the first tab's chart directly.
     */
    private void initTabs(){
        tabLayout = rootView.findViewById(R.id.mTabLayout);
        progressView = rootView.findViewById(R.id.mCircularProgress);

        String[] titles = {"单词同步课","短语同步课","句子同步课","语法专项课"};
        TabLayout.Tab tab;
        for(int i = 0; i < titles.length; i++){
            tab = tabLayout.newTab();
            tab.setText(titles[i]);
            tabLayout.addTab(tab);
        }
        // Scrollable mode lets the four titles keep their natural width instead of being squeezed
        // into the screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);//可滑动
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Clearing the custom view returns the tab to its default look.
                tab.setCustomView(null);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position picks the type and colour: 0 to 3 map to word, phrase, sentence and
                // grammar; any other position does nothing.
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0://单词
                        selectTab(tab,TAB_WORD,R.color.orange);
                        break;
                    case 1://短语
                        selectTab(tab,TAB_PHRASE,R.color.blue);
                        break;
                    case 2://句子
                        selectTab(tab,TAB_SENTENCE,R.color.red);
                        break;
                    case 3://语法
                        selectTab(tab,TAB_GRAMMAR,R.color.green);
                        break;
                }

            }
        });

        //默认第一项
        TabLayout.Tab tab1 = tabLayout.getTabAt(0);
        // The listener was attached after the tabs were added, so selecting the first tab during
        // addTab never reached it; this call performs the first selection and loads its chart.
        selectTab(tab1,TAB_WORD,R.color.orange);
    }

    /**
     * Finds the header views, greets the user by name from the session, links the task card and
     * top-right button to their screens, and starts both bar backgrounds fully transparent.
     */
    private void initTopBar(){
        fakeStatusBar = rootView.findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(activity, fakeStatusBar);
        topTitleLayout = rootView.findViewById(R.id.topTitleLay);
        titleView = rootView.findViewById(R.id.title);
        toStudyTaskCard = rootView.findViewById(R.id.toStudyTask);
        topRightButton = rootView.findViewById(R.id.topRightBtn);

        // Assumes the session already holds member info; a null sname would show as "null".
        titleView.setText("你好，" + app.session.getMemberInfo().getSname() + "同学！");

        toStudyTaskCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, StudyTaskActivity.class));
            }
        });
        topRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, StudentCoursePlanActivity.class));
            }
        });

        // Starting at alpha 0 matches a scroll position of 0, so the page shows the same state the
        // scroll listener would produce at the top.
        topTitleLayout.getBackground().mutate().setAlpha(0);
        fakeStatusBar.getBackground().mutate().setAlpha(0);
    }

    /**
     * Finds the fourteen study buttons and makes this fragment their click handler; the retry
     * listener set here does nothing.
     */
    private void initButtons(){
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int type) {
            }
        });

        wordStudyButton = rootView.findViewById(R.id.toWordStudy);//词汇
        phraseStudyButton = rootView.findViewById(R.id.toPhraseStudy);//词组
        sentenceStudyButton = rootView.findViewById(R.id.toSentenceStudy);//句子
        lessonStudyButton = rootView.findViewById(R.id.toLessonStudy);//课程
        grammarStudyButton = rootView.findViewById(R.id.toStudyGrammar);//语法专项
        grammarCoursesButton = rootView.findViewById(R.id.toStudyGrammarCourses);//语法课程
        readButton = rootView.findViewById(R.id.toRead);//阅读
        writeButton = rootView.findViewById(R.id.toWrite);//写作
        letterStudyButton = rootView.findViewById(R.id.toLetterStudy);//26个字母
        naturalStudyButton = rootView.findViewById(R.id.toNaturalStudy);//自然拼读
        phoneticButton = rootView.findViewById(R.id.toPhonetic);//音标教学
        spokenButton = rootView.findViewById(R.id.toSpoken);//口语练习
        phonicsButton = rootView.findViewById(R.id.toPhonics);//拼读训练
        pictureBookButton = rootView.findViewById(R.id.toPictureBook);//绘本

        wordStudyButton.setOnClickListener(this);
        phraseStudyButton.setOnClickListener(this);
        sentenceStudyButton.setOnClickListener(this);
        lessonStudyButton.setOnClickListener(this);
        grammarStudyButton.setOnClickListener(this);
        grammarCoursesButton.setOnClickListener(this);
        readButton.setOnClickListener(this);
        writeButton.setOnClickListener(this);
        letterStudyButton.setOnClickListener(this);
        naturalStudyButton.setOnClickListener(this);
        phoneticButton.setOnClickListener(this);
        spokenButton.setOnClickListener(this);
        phonicsButton.setOnClickListener(this);
        pictureBookButton.setOnClickListener(this);
    }

    /**
     * Requests the daily task list through a DialogCallback; failures are ignored, and the dialog
     * opens only for code "0" with at least one task.
     */
    public void loadDailyTask() {
        OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl("study/dailyTask")).tag(StudyHomeFragment.this)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new DialogCallback<Resp<List<Map<String, Object>>>>(context) {
                    @Override
                    public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                    }

                    @Override
                    public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                        Resp<List<Map<String, Object>>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            List<Map<String, Object>> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                showDailyTaskDialog(data);
                            }
                        }
                    }
                });
    }

    /**
     * Shows a modal dialog, closable only by its buttons, that lists up to three tasks and offers
     * to open the task screen.
     */
    private void showDailyTaskDialog(List<Map<String, Object>> listTask){
        //显示dialog
        AlertDialog.Builder customDialog = new AlertDialog.Builder(context);
        final AlertDialog dialog = customDialog.create();
        // A transparent window background lets the rounded shape of the custom layout show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The gravity, cancel flags and layout size are set on the window after show(), and the
        // content view is replaced afterwards, so the custom layout fills the shown dialog's
        // window.
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        // Back and outside taps are both disabled, so the close, cancel and ok buttons are the
        // only ways out.
        dialog.setCancelable(false);
        // Full width with wrapped height overrides the default dialog width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Window window = dialog.getWindow();
        window.setContentView(R.layout.study_dailytask_dialog_v4);
        //关闭按钮
        AliFontIconView toCloseButton = window.findViewById(R.id.toClose);
        toCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView snameText = window.findViewById(R.id.sname);
        snameText.setText(
                Html.fromHtml(
                        TextUtils.htmlEncode(String.valueOf(app.session.getMemberInfo().getSname())) + " 同学您好，系统监测到您有未完成的学习任务，" +
                                "点击下方按钮<font color=\"#f9922d\">【查看今日任务】</font>赶快去完成您的学习任务吧！")
        );

        // Each of the three rows is shown only if the list has a non-null entry at that index;
        // extra tasks beyond three are not displayed.
        if (listTask.size() >= 1 && listTask.get(0) != null) {
            Map task = listTask.get(0);
            window.findViewById(R.id.bookmarkLay01).setVisibility(View.VISIBLE);
            ((TextView)window.findViewById(R.id.bookmark01)).setText(task.get("bookmark") + "（" + task.get("studyType") + "）");
        } else {
            window.findViewById(R.id.bookmarkLay01).setVisibility(View.GONE);
        }
        if (listTask.size() >= 2 && listTask.get(1) != null) {
            Map task = listTask.get(1);
            window.findViewById(R.id.bookmarkLay02).setVisibility(View.VISIBLE);
            ((TextView)window.findViewById(R.id.bookmark02)).setText(task.get("bookmark") + "（" + task.get("studyType") + "）");
        } else {
            window.findViewById(R.id.bookmarkLay02).setVisibility(View.GONE);
        }
        if (listTask.size() >= 3 && listTask.get(2) != null) {
            Map task = listTask.get(2);
            window.findViewById(R.id.bookmarkLay03).setVisibility(View.VISIBLE);
            ((TextView)window.findViewById(R.id.bookmark03)).setText(task.get("bookmark") + "（" + task.get("studyType") + "）");
        } else {
            window.findViewById(R.id.bookmarkLay03).setVisibility(View.GONE);
        }
        Button cancelBtn = window.findViewById(R.id.toCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button okBtn = window.findViewById(R.id.toDailyTask);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before starting the task screen, so it is gone when the
                // user comes back.
                dialog.dismiss();
                startActivity(new Intent(context, StudyTaskActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toWordStudy://toWordStudy
                startActivity(new Intent(context, StudyWordActivity.class));
                break;
            case R.id.toPhraseStudy://短语
                startActivity(new Intent(context, StudyPhraseActivity.class));
                break;
            case R.id.toSentenceStudy://句子
                startActivity(new Intent(context, StudySentenceActivity.class));
                break;
            case R.id.toLessonStudy://课程
                startActivity(new Intent(context, StudyLessonPlan.class));
                break;
            case R.id.toStudyGrammar://语法专项
                startActivity(new Intent(context, StudyGrammarActivity.class));
                break;
            case R.id.toStudyGrammarCourses://语法课程
                startActivity(new Intent(context, StudyGrammarCoursesActivity.class));
                break;
            case R.id.toRead://阅读
                startActivity(new Intent(context, StudyReadActivity.class));
                break;
            case R.id.toWrite://写作
                startActivity(new Intent(context, StudyWriteActivity.class));
                break;
            case R.id.toLetterStudy://26个字母
                startActivity(new Intent(context, StudyLetterActivity.class));
                break;
            case R.id.toNaturalStudy://自然拼读
                startActivity(new Intent(context, StudyNaturalActivity.class));
                break;
            case R.id.toPictureBook://绘本
                startActivity(new Intent(context, StudyPictureBookActivity.class));
                break;
            case R.id.toPhonetic://音标教学
                startActivity(new Intent(context, StudyPhoneticActivity.class));
                break;
            case R.id.toSpoken://口语练习
                startActivity(new Intent(context, StudyOralActivity.class));
                break;
            case R.id.toPhonics://拼读训练
                // The toPhonics button opens StudyChildrenActivity, not a class named after
                // phonics.
                startActivity(new Intent(context, StudyChildrenActivity.class));
                break;
            default:
                break;
        }

    }
}
