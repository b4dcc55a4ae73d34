/*
 * Shows the outcome of one word test: the intent supplies the test context, the paper kind and a
 * map holding the test id, and the screen posts that id to a server endpoint picked by the
 * context. The reply fills a header (score, rate, duration, finish time) and is flattened into
 * questionItems, where section title rows carry "catalogType" and question rows do not. That one
 * list feeds both the grid of wrong question numbers and the answer list, and the grid pass writes
 * an "index" key into the same maps. onCreate must read the extras and find the views before the
 * request runs, because the callbacks use dataMap, studyType and the header views. The toolbar
 * starts invisible and fades in as the page scrolls past the header.
 */
package cn.garvevel.phone.page.study_v4.common.exam;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.word.test.card.StudyWordTestMemory;
import cn.garvevel.phone.ui.GradationScrollView;
import cn.garvevel.phone.ui.ListViewForScrollView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学习上下文：单词记忆检测结果（studyWordExam/findResult）</br>
 * 考试上下文：考试单词结果（examWord/resultQuestion）</br>
 * 入学检测：enterWord/resultQuestion
 */
public class StudyExamSiweiResultActivity extends BaseActivity {

    /**
     * Intent extra key for the test context; the value picks the request endpoint, and only 1, 8
     * and 9 make loadResult build question rows.
     */
    public static final String STUDY_TYPE_KEY = "study_type";
    public static final int STUDY_WORD_TYPE = 1;
    public static final int EXAM_WORD_TYPE = 8;
    public static final int ENTER_WORD_TYPE = 9;

    /**
     * Intent extra key for the paper kind; it only changes the header labels and whether the
     * vocabulary card shows. Values 3 and 4 give the same labels, and a value outside 0–5 leaves
     * the big title empty and the toolbar title as "单词" alone.
     */
    public static final String PAGER_TYPE_KEY = "pager_type";
    public static final int PAGER_PRE_TEST = 0;
    public static final int PAGER_POST_TEST = 1;
    public static final int PAGER_MEMORY_TEST = 2;
    public static final int PAGER_SYNC_TEST = 3;
    public static final int PAGER_SYNC_TEST_ALT = 4;
    public static final int PAGER_ENTRY_TEST = 5;
    /**
     * Assigned only when at least one question was answered wrong; otherwise it stays null.
     */
    private RecyclerView indexGrid;// 错题
    /**
     * Assigned only when questionItems is non-empty.
     */
    private ListViewForScrollView questionList;
    /**
     * Comes from the intent and is read for "examId" (a number stored as Double) and, in the exam
     * context, "wordIds"; the whole map is passed on unchanged to the review screen.
     */
    private Map<String, Object> dataMap;
    /**
     * Shows loading, success or error state; its retry callback reruns loadResult.
     */
    private LoadDataLayout loadLayout;
    /**
     * View drawn behind the system status bar; its background alpha follows the toolbar's so both
     * fade together.
     */
    private View fakeStatusBar;
    private Toolbar toolbar;
    /**
     * 滑动监听控件
     */
    private GradationScrollView scrollView;
    /**
     * 头部控件
     */
    private RelativeLayout topLayout;
    /**
     * Found again in initView under the same id, so both assignments refer to one view.
     */
    private TextView toolbarTitle;
    private TextView titleText;
    /**
     * Shows the whole-number score, or the vocabulary size for an entry test.
     */
    private TextView scoreText;
    private TextView rateText;
    private TextView durationText;
    private TextView examTimeText;
    /**
     * Card shown only for the entry-test paper kind; it holds the server's vocabulary report text.
     */
    private CardView enterCard;
    private TextView reportText;
    /**
     * 学习类型
     */
    private int studyType = STUDY_WORD_TYPE;
    /**
     * 试卷类型
     */
    private int pagerType = PAGER_PRE_TEST;
    /**
     * 考试（学习）的内容
     */
    private List<Map<String, Object>> questionItems = new ArrayList<>();

    /**
     * 初始化工具条
     */
    private void initToolbar() {
        // The fake status bar is found and prepared before the alpha calls below, which change its
        // background.
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);

        toolbarTitle = (TextView) findViewById(R.id.titlToolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation button only closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set for the caller.
                finish();
            }
        });
        // 设置toolbar完全透明
        toolbar.getBackground().mutate().setAlpha(0);
        // The title text is made transparent as well, so the title only appears as the scroll
        // listener raises the alpha; mutate() keeps the alpha changes on these drawables from
        // reaching other views that share them.
        toolbarTitle.setTextColor(toolbarTitle.getTextColors().withAlpha(0));
        // 设置状态栏完全透明
        fakeStatusBar.getBackground().mutate().setAlpha(0);
        // Lets content draw under the system status bar; the fake status bar view supplies the
        // colour, starting fully transparent.
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null);
    }

    /**
     * 更新底部按钮
     */
    private void updateBottomButton() {
        // The review button is handled only in the exam context; for other contexts the bottom bar
        // keeps its layout visibility and gets no listener.
        if (studyType == EXAM_WORD_TYPE) {
            // Whether to offer review depends on "wordIds" in the intent map, not on anything in
            // the server reply.
            if (!TextUtils2.isBlank(dataMap.get("wordIds") + "")) {
                findViewById(R.id.bottomLay).setVisibility(View.VISIBLE);
                findViewById(R.id.toReview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /**
                         * 去复习
                         */
                        Intent intent = new Intent(StudyExamSiweiResultActivity.this, StudyWordTestMemory.class);
                        // Opens the review card screen with context value 2 and the same intent
                        // map, then closes this screen so back does not return to the result.
                        intent.putExtra("studyType", 2);
                        intent.putExtra("dataMap", (Serializable) dataMap);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                findViewById(R.id.bottomLay).setVisibility(View.GONE);
                // The listener is removed so a hidden button cannot still start a review.
                findViewById(R.id.toReview).setOnClickListener(null);
            }
        }
    }

    /**
     * 监听滑动事件，并融合toolbar
     */
    private void setupScrollListener() {
        //顶部渐变布局部分
        scrollView = (GradationScrollView) findViewById(R.id.mGradationScrollView);
        // Fires on every scroll change; alpha runs from 0 at the top to 255 once the header has
        // scrolled out.
        scrollView.setOnScrollChangedListener(new GradationScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int x, int y, int oldx, int oldy) {
                // y is the absolute scroll offset, not a delta, so the alpha depends only on where
                // the page is.
                int dy = y;
                Log.d("onScrollChanged", "---dy-->" + y + "  mDistanceY-->" + dy);
                // The header's bottom edge is the distance over which the fade happens.
                int distance = topLayout.getBottom();
                // Inside the header range the alpha is a fraction of 255; past it the bars are
                // held fully opaque.
                if (dy <= distance) {
                    //根据滑动距离dy设置渐变色的透明度
                    int progress = (int) (dy / (float) distance * 255);
                    toolbar.getBackground().mutate().setAlpha(progress);
                    toolbarTitle.setTextColor(toolbarTitle.getTextColors().withAlpha(progress));
                    fakeStatusBar.getBackground().mutate().setAlpha(progress);
                    Log.d("onScrollChanged", "透明度：" + progress + " -->" + y);
                } else {
                    // Past the header all three pieces are set fully opaque, even after a fast
                    // fling that skips the range.
                    toolbar.getBackground().mutate().setAlpha(255);
                    toolbarTitle.setTextColor(toolbarTitle.getTextColors().withAlpha(255));
                    fakeStatusBar.getBackground().mutate().setAlpha(255);
                    Log.d("onScrollChanged", "透明度：255");
                }
            }
        });
    }

    /**
     * 显示试题项目
     */
    private void showQuestionList(List<Map<String, Object>> mList) {
        // With no rows the list never gets an adapter and stays empty.
        if (mList == null || mList.size() <= 0) return;
        questionList = (ListViewForScrollView) findViewById(R.id.mListView);
        // Each row either shows a section title or a question card, and views are reused between
        // rows, so every branch sets the visibility of both kinds.
        final QuickAdapter<Map<String, Object>> adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_exam_siwei_result_item_v4, mList) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, final Map<String, Object> item) {

                // Title rows built in loadResult store catalogType as Integer 0, so this cast
                // works for them; question rows have no such key and take the question branch.
                Integer catalogType = item.get("catalogType") == null ? null : (int) item.get("catalogType"); // java自动拆装箱(java.lang.Integer) catalogType

                if (catalogType != null)
                //标题
                {
                    helper.setVisible(R.id.questionTitleCardView, true);
                    helper.setVisible(R.id.questionCardView, false);
                    helper.setText(R.id.questionTitle, item.get("catalogName") + "");
                } else {
                    /**
                     * 显示题目数据
                     */
                    helper.setVisible(R.id.questionTitleCardView, false);
                    helper.setVisible(R.id.questionCardView, true);
                    // qNum is the running number across all sections, so it matches what the
                    // wrong-answer grid shows.
                    helper.setText(R.id.questionCode, item.get("qNum") + "、");

                    //单词上下文
                    if (studyType == EXAM_WORD_TYPE || studyType == STUDY_WORD_TYPE || studyType == ENTER_WORD_TYPE) {
                        // "qType": "listenCh","transCh","transEn"
                        //听写模式
                        if ("listenCh".equals(item.get("qType") + "")) {
                            helper.setVisible(R.id.question, false);
                            helper.setVisible(R.id.questionListen, true);
                            // 接口地址 + download/media?userId=<userId>&filePath=<qname>
                            helper.setOnClickListener(R.id.questionListen, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The URL is built at click time from the API base, the
                                    // current user id and the URL-encoded qname as the file path.
                                    String mediaUrl = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(item.get("qname")));
                                    playAudio((ImageView) v, mediaUrl);
                                }
                            });
                        } else {
                            helper.setVisible(R.id.question, true);
                            helper.setVisible(R.id.questionListen, false);
                            // Reused views could still hold a listening row's click listener, so
                            // it is cleared to keep a text row from playing audio.
                            helper.setOnClickListener(R.id.questionListen, null);
                            helper.setText(R.id.question, item.get("qname") + "");
                        }
                        helper.setVisible(R.id.optionLay, true);
                        helper.setText(R.id.option1, "A." + item.get("option1"));
                        helper.setText(R.id.option2, "B." + item.get("option2"));
                        helper.setText(R.id.option3, "C." + item.get("option3"));
                        helper.setText(R.id.option4, "D." + item.get("option4"));

                        // Index 0 means not answered and 1–4 map to A–D, so option numbers from
                        // the server must lie in 0–4 or the lookup throws.
                        String[] strings = new String[]{"未做", "A", "B", "C", "D"};

                        // Numbers arrive as Double, hence the double cast: rightOption 2.0 becomes
                        // 2 and shows "B".
                        int rightOption = (int) (double) item.get("rightOption"); // rightOption:正确选项
                        helper.setText(R.id.rightAnswer, strings[rightOption]);
                        //op:用户提交的选项，0为未做
                        int op = (int) (double) item.get("op");

                        helper.setText(R.id.input, strings[op]);

                        // The unanswered check comes first, so op 0 always gets the yellow marker
                        // even if rightOption were 0; otherwise a match is green and anything else
                        // red.
                        if (op == 0) {
                            //黄色圈圈
                            helper.setTextColor(R.id.res, getResources().getColor(R.color.yellow));
                            helper.setText(R.id.res, getResources().getString(R.string.ask_bg));
                        } else if (op == rightOption) {
                            //绿色勾勾
                            helper.setTextColor(R.id.res, getResources().getColor(R.color.green));
                            helper.setText(R.id.res, getResources().getString(R.string.right_bg));
                        } else {
                            //红色叉叉
                            helper.setTextColor(R.id.res, getResources().getColor(R.color.red));
                            helper.setText(R.id.res, getResources().getString(R.string.wrong_bg));
                        }
                    }

                }

            }
        };
        questionList.setAdapter(adapter);
    }

    /**
     * 显示错题
     */
    private void showWrongIndexGrid(List<Map<String, Object>> mList) {
        // Empty input leaves the grid without an adapter.
        if (mList == null || mList.size() <= 0) return;
        // Collects only wrong question rows; title rows are skipped because they carry
        // catalogType.
        List<Map<String, Object>> filterList = new ArrayList<>();

        for (int i = 0; i < mList.size(); i++) {
            Map<String, Object> item = mList.get(i);

            Integer catalogType = item.get("catalogType") == null ? null : (int) item.get("catalogType"); // java自动拆装箱(java.lang.Integer) catalogType

            if (catalogType == null) {
                // In word contexts a row is wrong when the chosen option differs from the right
                // one, so an unanswered row (op 0) is listed unless rightOption is also 0.
                if (studyType == EXAM_WORD_TYPE || studyType == STUDY_WORD_TYPE || studyType == ENTER_WORD_TYPE) {
                    //rightOption:正确选项
                    int rightOption = (int) (double) item.get("rightOption");
                    //op:用户提交的选项
                    int op = (int) (double) item.get("op");
                    if (rightOption != op) {
                        // qNum:题号
                        item.put("index", item.get("qNum"));
                        filterList.add(item);
                    }
                } else {
                    //答题结果
                    int answerStatus = (int) (double) item.get("res");
                    if (answerStatus != 1) {
                        item.put("index", i + 1);
                        filterList.add(item);
                    }
                }
            }
        }

        // With no wrong answers the grid is never set up.
        if (filterList.size() <= 0) return;

        indexGrid = (RecyclerView) findViewById(R.id.mRecyclerView);
        // Wrong question numbers are laid out six per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 6);
        indexGrid.setLayoutManager(mLayoutManager);
        indexGrid.setAdapter(new IndexAdapter(filterList));
    }

    /**
     * 填充考试结果的头部（得分，正确率，用时，等）
     *
     * @param mMap
     */
    private void bindResultHeader(Map<String, Object> mMap) {
        // Title and tip both start empty and gain the paper kind's label; title goes to the header
        // and tip to the toolbar title that fades in.
        String title = "";
        String tip = "";

        if (pagerType == PAGER_PRE_TEST) {
            title = title + "学前测试分数";
            tip = tip + "单词" + "学前测试";
        } else if (pagerType == PAGER_POST_TEST) {
            title = title + "学后测试分数";
            tip = tip + "单词" + "学后测试";
        } else if (pagerType == PAGER_MEMORY_TEST) {
            title = title + "牢记检测分数";
            tip = tip + "单词" + "牢记检测";
        } else if (pagerType == PAGER_SYNC_TEST || pagerType == PAGER_SYNC_TEST_ALT) {
            title = title + "同步检测分数";
            tip = tip + "单词" + "同步检测";
        } else if (pagerType == PAGER_ENTRY_TEST) {
            title = title + "入学检测词汇量";
            tip = tip + "单词" + "入学检测";
        } else {
            tip = tip + "单词";
        }
        titleText.setText(title);
        toolbarTitle.setText(tip);
        // An entry test shows the vocabulary size as the big number and the server's report text
        // in the card; every other kind shows the score.
        if (pagerType == PAGER_ENTRY_TEST) {
            enterCard.setVisibility(View.VISIBLE);
            reportText.setText(mMap.get("wordNumStr") + "");
            // Doubles are cast to int so 2350.0 shows as "2350".
            scoreText.setText((int) (double) mMap.get("wordNum") + "");
        } else {
            enterCard.setVisibility(View.GONE);
            // score is a Double cast to int, so 80.0 shows "80".
            scoreText.setText((int) (double) mMap.get("score") + "");
        }

        //-------正确率,用时,完成时间
        rateText.setText("正确率" + mMap.get("score") + "%");
        // Printed exactly as the server sent it; a missing key shows "null".
        durationText.setText(mMap.get("actualDuration") + "");
        // Each space becomes a line break, so a value with a space between its date part and its
        // time part shows on two lines.
        examTimeText.setText((mMap.get("examTime") + "").replace(" ", "\n"));
    }

    /**
     * Plays one audio clip through the shared player and animates the tapped icon until playback
     * stops or fails.
     */
    private void playAudio(ImageView imageView, String url) {
        // A blank URL does nothing: no playback and no animation.
        if (!TextUtils2.isBlank(url)) {
            AudioPlayer.getInstance().play(url);
            // The singleton player holds a single listener, so each call replaces it and only the
            // icon tapped last is reset on stop or error; an earlier icon can keep animating.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudyExamSiweiResultActivity.this, "音频文件播放失败!");
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // The animated drawable is set after playback is requested and is replaced by the
            // static image in both callbacks.
            imageView.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable draw = (AnimationDrawable) imageView.getDrawable();
            draw.start();
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Retry reruns the same request with the same exam id.
        loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retry goes through loadResult, which adds rows to questionItems again after a
                // later success.
                loadResult();
            }
        });
        //顶部渐变布局部分
        topLayout = (RelativeLayout) findViewById(R.id.toply);
        toolbarTitle = (TextView) findViewById(R.id.titlToolbar);
        titleText = (TextView) findViewById(R.id.title);
        scoreText = (TextView) findViewById(R.id.score);
        rateText = (TextView) findViewById(R.id.rate);
        durationText = (TextView) findViewById(R.id.actualDuration);
        examTimeText = (TextView) findViewById(R.id.examTime);
        enterCard = (CardView) findViewById(R.id.enterCard);
        reportText = (TextView) findViewById(R.id.reportStr);
    }

    /**
     * 获取考试结果
     */
    private void loadResult() {

        //针对不同上下文设置请求参数
        String url = "";

        // The context picks the endpoint; each of the three word contexts posts to a different
        // path.
        if (studyType == STUDY_WORD_TYPE) {
            //单词
            url = "studyWordExam/findResult";
        } else if (studyType == EXAM_WORD_TYPE) {
            //考试
            url = "examWord/resultQuestion";
        } else if (studyType == ENTER_WORD_TYPE) {
            //入学检测
            url = "enterWord/resultQuestion";
        }

        // examId comes in as a Double, so it is cast to int before becoming text: 123.0 becomes
        // "123" rather than "123.0". A missing examId throws when unboxed.
        String examId = (int) (double) dataMap.get("examId") + "";

        // The loading state shows until a callback changes it.
        loadLayout.setStatus(LoadDataLayout.LOADING);
        // The request is tagged with this activity and skips the cache, so each visit fetches
        // fresh results.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl(url)).tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("examId", examId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Logger.d(response.body());
                        Resp<Map<String, Object>> body = response.body();
                        //根据返回结果，判断请求是否成功
                        if ("0".equals(body.getCode())) {
                            Map<String, Object> mResData = body.getData();
                            // An empty or missing data map only shows a toast.
                            if (mResData != null && mResData.size() > 0) {
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                //头部
                                bindResultHeader(mResData);

                                if (studyType == EXAM_WORD_TYPE || studyType == STUDY_WORD_TYPE || studyType == ENTER_WORD_TYPE) {
                                    //单词上下文：学习结果的题目列表在 wordList 中
                                    if (studyType == STUDY_WORD_TYPE) {
                                        // In the study context the section lists sit inside
                                        // "wordList", so mResData is switched to that nested map
                                        // before the lists are read.
                                        mResData = (Map<String, Object>) mResData.get("wordList");
                                    }

                                    List<Map<String, Object>> transChList = (List<Map<String, Object>>) mResData.get("transChList");
                                    // tempNumber runs across all sections while questCode restarts
                                    // per section: with 3 看义选词 and 2 看词选义 rows, qNum goes 1–3 then
                                    // 4–5 while questCode goes 1–3 then 1–2.
                                    int tempNumber = 1;
                                    if (transChList != null && transChList.size() > 0) {
                                        //标题
                                        Map<String, Object> title = new HashMap<>();
                                        // Title rows carry catalogType 0, which both the grid
                                        // filter and the list adapter read as "not a question".
                                        title.put("catalogType", 0);
                                        title.put("catalogName", "一、看义选词");
                                        questionItems.add(title);
                                        //items
                                        for (int i = 0; i < transChList.size(); i++) {
                                            Map<String, Object> itemMap = transChList.get(i);
                                            // The row maps from the reply are tagged in place, so
                                            // the same objects end up in questionItems.
                                            itemMap.put("qType", "transCh");
                                            itemMap.put("questTitleCode", 0);
                                            itemMap.put("questCode", i + 1);
                                            itemMap.put("qNum", tempNumber);
                                            tempNumber++;
                                        }
                                        questionItems.addAll(transChList);
                                    }
                                    List<Map<String, Object>> transEnList = (List<Map<String, Object>>) mResData.get("transEnList");
                                    if (transEnList != null && transEnList.size() > 0) {
                                        //标题
                                        Map<String, Object> title = new HashMap<>();
                                        title.put("catalogType", 0);
                                        title.put("catalogName", "二、看词选义");
                                        questionItems.add(title);
                                        //items
                                        for (int i = 0; i < transEnList.size(); i++) {
                                            Map<String, Object> itemMap = transEnList.get(i);
                                            itemMap.put("qType", "transEn");
                                            itemMap.put("questTitleCode", 1);
                                            itemMap.put("questCode", i + 1);
                                            itemMap.put("qNum", tempNumber);
                                            tempNumber++;
                                        }
                                        questionItems.addAll(transEnList);
                                    }
                                    List<Map<String, Object>> wordPatchList = (List<Map<String, Object>>) mResData.get("wordPatchList");
                                    if (wordPatchList != null && wordPatchList.size() > 0) {
                                        //标题
                                        Map<String, Object> title = new HashMap<>();
                                        title.put("catalogType", 0);
                                        title.put("catalogName", "三、补全选择");
                                        questionItems.add(title);
                                        //items
                                        for (int i = 0; i < wordPatchList.size(); i++) {
                                            Map<String, Object> itemMap = wordPatchList.get(i);
                                            // Fill-in rows are tagged the same as section two
                                            // rows, so they render as plain text questions.
                                            itemMap.put("qType", "transEn");
                                            itemMap.put("questTitleCode", 1);
                                            itemMap.put("questCode", i + 1);
                                            itemMap.put("qNum", tempNumber);
                                            tempNumber++;
                                        }
                                        questionItems.addAll(wordPatchList);
                                    }
                                    List<Map<String, Object>> listenChList = (List<Map<String, Object>>) mResData.get("listenChList");
                                    if (listenChList != null && listenChList.size() > 0) {
                                        // 无补全选择时是三，有时是四
                                        String tTitle = wordPatchList != null && wordPatchList.size() > 0 ? "四、听音选义" : "三、听音选义";
                                        //标题
                                        Map<String, Object> title = new HashMap<>();
                                        title.put("catalogType", 0);
                                        title.put("catalogName", tTitle);
                                        questionItems.add(title);
                                        //items
                                        for (int i = 0; i < listenChList.size(); i++) {
                                            Map<String, Object> itemMap = listenChList.get(i);
                                            // This tag makes the list show a play icon instead of
                                            // the word text.
                                            itemMap.put("qType", "listenCh");
                                            itemMap.put("questTitleCode", 1);
                                            itemMap.put("questCode", i + 1);
                                            itemMap.put("qNum", tempNumber);
                                            tempNumber++;
                                        }
                                        questionItems.addAll(listenChList);
                                    }
                                }

                                //错题
                                showWrongIndexGrid(questionItems);
                                //考题(列表)（解析）
                                showQuestionList(questionItems);

                                //更新底部按钮（检测是否继续复习）
                                updateBottomButton();
                            } else {
                                //----加载到空数据的处理
                                ToastUtils.showShortToast(app, "暂无试卷内容");
                            }
                        } else {
                            // The server message is shown as sent.
                            ToastUtils.showShortToast(app, body.getMsg());
                            loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    /**
     * 读取接收的参数
     */
    private void readIntentExtras() {

        // Cast without a check; the map must have been put in the intent as a Serializable map.
        dataMap = (Map<String, Object>) getIntent().getSerializableExtra("dataMap");

        // With no extra, the context defaults to study (1) and the paper kind to pre-test (0).
        studyType = getIntent().getIntExtra(STUDY_TYPE_KEY, STUDY_WORD_TYPE);

        pagerType = getIntent().getIntExtra(PAGER_TYPE_KEY, PAGER_PRE_TEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_exam_siwei_result_v4);

        // 读取 Intent 额外参数
        readIntentExtras();

        //初始化工具条
        initToolbar();

        // Order matters: extras come first so loadResult has dataMap and studyType, and the
        // toolbar and header views exist before the scroll listener and the request callbacks use
        // them.
        initView();
        // 监听滑动
        setupScrollListener();
        //加载考试结果
        loadResult();
    }

    /**
     * 显示考试错题索引
     */
    class IndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds the filtered wrong rows by reference; the list is not copied.
         */
        private List<Map<String, Object>> items;

        public IndexAdapter(List<Map<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // Never zero in practice, since the grid is only built when the filtered list has
            // rows.
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder mViewHolder, final int position) {
            IndexViewHolder viewHolder = (IndexViewHolder) mViewHolder;
            // Shows the "index" written during filtering, which is either qNum or a list position.
            viewHolder.indexText.setText(items.get(position).get("index") + "");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item root's layout params from XML are not applied.
            return new IndexViewHolder(View.inflate(StudyExamSiweiResultActivity.this, R.layout.study_exam_result_wrong_item_v4, null));
        }

        class IndexViewHolder extends RecyclerView.ViewHolder {

            private TextView indexText;

            public IndexViewHolder(View itemView) {
                super(itemView);
                // Each cell holds one text view with the question number.
                indexText = (TextView) itemView.findViewById(R.id.letter);
            }
        }
    }

}
