/*
 * Shows the graded result of one writing exercise. It reads a report id from the launching intent,
 * posts it to the exercise-result endpoint, and on a successful non-empty reply stores the
 * returned map and renders it. Rendering fills the prompt WebView, the submitted essay, the total
 * score as text and stars, four score bars, the feature advice texts and a list of per-sentence
 * corrections. A one-second Handler timer starts only once data is shown, updates the elapsed-time
 * label and is removed in onDestroy. onCreate must run readReportId, setupToolbar and initView
 * before loadData, because the request needs the id and the callbacks write into the views found
 * there.
 */
package cn.garvevel.phone.page.study_v4.write.plan;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.jaeger.library.StatusBarUtil;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.TextUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyWriteExerciseResult extends BaseActivity implements View.OnClickListener {


    /**
     * Switches between loading, success, empty and error states; its retry listener re-runs
     * loadData.
     */
    private LoadDataLayout loadDataLayout;

    private TextView studyTimeText;
    private WebView exerciseWebView;
    private EditText schoolWorkEdit;
    private TextView totalScoreText;
    private AppCompatRatingBar ratingBar;
    private TextView essayAdviceText;

    /**
     * Each score has a text plus a filled view and an empty view in one LinearLayout row;
     * showResult sets their weights so the filled share of the row matches the score out of 100.
     */
    private TextView wordScoreText;
    private View wordScoreView;
    private LinearLayout wordScoreNoView;
    private TextView grammarScoreText;
    private View grammarScoreView;
    private LinearLayout grammarScoreNoView;
    private TextView structureScoreText;
    private View structureScoreView;
    private LinearLayout structureScoreNoView;
    private TextView topicScoreText;
    private View topicScoreView;
    private LinearLayout topicScoreNoView;

    private TextView wordNumText;
    private TextView spellingText;
    private TextView grammarText;
    private TextView structureText;
    private TextView wordDiversityText;
    private TextView feedbackGoodText;
    private LinearLayout feedbackLayout;

    private Button endButton;

    private ImageButton backButton;

    // 参数
    private int reportId;
    /**
     * Holds the data map of the last successful response and stays an empty map until then;
     * showResult reads exerciseTxt and result only from this field.
     */
    private Map<String, Object> resultData = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_write_exercise_result_v4);
        // Pans the window instead of resizing it when the keyboard opens, so the layout is not
        // shrunk.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 读取参数
        readReportId();


        // 初始化标题栏
        setupToolbar();
        // 初始化视图组件
        initView();
        //获取数据
        loadData();
    }


    @Override
    protected void onDestroy() {
        // Drops the pending tick so the runnable cannot fire and touch views after the activity is
        // destroyed.
        handler.removeCallbacks(timerTask);
        super.onDestroy();
    }


    private void readReportId() {
        // Falls back to 0 when the launcher passed no reportId; that 0 is still sent to the
        // server.
        reportId = this.getIntent().getIntExtra("reportId", 0);
    }

    /**
     * 初始化标题栏
     */
    private void setupToolbar() {
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Paints the status bar white with alpha argument 0, then switches to light mode so the
        // status bar icons are drawn dark.
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.white), 0);
        StatusBarUtil.setLightMode(this);
    }

    /**
     * 初始化视图组件
     */
    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData();
            }
        });

        // 学习时间
        studyTimeText = findViewById(R.id.studyTime);

        // 课程材料
        exerciseWebView = findViewById(R.id.exerciseTxt);
        // 作文内容
        schoolWorkEdit = findViewById(R.id.schoolWork);

        // 总分
        totalScoreText = findViewById(R.id.totalScore);
        // 评分
        ratingBar = findViewById(R.id.mRatingBar);
        // 综合评价
        essayAdviceText = findViewById(R.id.essayAdvice);

        // word
        wordScoreText = findViewById(R.id.wordScore);
        wordScoreView = findViewById(R.id.wordScoreView);
        wordScoreNoView = findViewById(R.id.wordScoreNoView);
        // grammar
        grammarScoreText = findViewById(R.id.grammarScore);
        grammarScoreView = findViewById(R.id.grammarScoreView);
        grammarScoreNoView = findViewById(R.id.grammarScoreNoView);
        // structure
        structureScoreText = findViewById(R.id.structureScore);
        structureScoreView = findViewById(R.id.structureScoreView);
        structureScoreNoView = findViewById(R.id.structureScoreNoView);
        // topic
        topicScoreText = findViewById(R.id.topicScore);
        topicScoreView = findViewById(R.id.topicScoreView);
        topicScoreNoView = findViewById(R.id.topicScoreNoView);

        // 词数建议
        wordNumText = findViewById(R.id.wordNum);
        // 拼写建议
        spellingText = findViewById(R.id.spelling);
        // 语法建议
        grammarText = findViewById(R.id.grammar);
        // 文章结构建议
        structureText = findViewById(R.id.structure);
        // 词汇丰富度建议
        wordDiversityText = findViewById(R.id.wordDiversity);
        // 批阅建议
        feedbackGoodText = findViewById(R.id.sentsFeedbackGood);
        // 批阅建议
        feedbackLayout = findViewById(R.id.sentsFeedbackLay);

        //完成学习
        endButton = findViewById(R.id.studyEnd);
        // The activity itself handles this click; see onClick, which reacts only to studyEnd.
        endButton.setOnClickListener(this);
    }


    /**
     * Elapsed seconds for the label; it starts at 1, so the first tick, one second after
     * showResult, displays 2.
     */
    private int studyTime = 1;
    /**
     * Created while the activity is constructed, so it uses that thread's looper and the ticks can
     * update views directly.
     */
    Handler handler = new Handler();
    /**
     * Each run adds one second and reposts itself while the count is at most 600; at 601 it
     * neither reposts nor updates the text, so the label stops at the value for 600 seconds.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            studyTime++;
            if (studyTime <= 600) {
                handler.postDelayed(timerTask, 1000);
                studyTimeText.setText(DateUtils.formatDuration(studyTime));
            } else {
                //结束计时
                handler.removeCallbacks(timerTask);
            }
        }
    };


    /**
     * Renders resultData into the views and starts the timer; loadData must have stored a
     * non-empty map first. Nested maps are read only when present and non-empty, so a missing
     * majorScore or AllFeatureAdvice leaves those views at their layout defaults.
     */
    private void showResult() {

        // 学习时间开始计时
        handler.postDelayed(timerTask, 1000);

        //题干材料
        loadHtml(exerciseWebView, "" + resultData.get("exerciseTxt"));


        Map result = (Map) resultData.get("result");
        // Everything below needs a non-empty result map; without it the screen keeps only the
        // prompt and the running timer.
        if (null != result && result.size() > 0) {
            // 作文内容
            schoolWorkEdit.setText("" + result.get("rawEssay"));
            // 总分
            totalScoreText.setText(result.get("totalScore") + "");
            // 评分
            double totalScore = (double) result.get("totalScore");//分数
            // Maps the 0 to 100 total onto five stars: a total of 80 gives 80 / 100 * 5 = 4.0
            // stars.
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(0f);
            ratingBar.setRating((float) (totalScore / 100f * 5));
            // 综合评价
            essayAdviceText.setText("综合评价：" + result.get("essayAdvice"));

            // 主要特征分级打分结果
            Map majorScore = (Map) result.get("majorScore");
            if (null != majorScore && majorScore.size() > 0) {
                float scoreProgress = 0;
                // The (double) casts require each score to be a Double; another type throws
                // ClassCastException and a missing key makes the unboxing throw
                // NullPointerException.
                double scoreNum;
                // word
                scoreNum = (double) majorScore.get("WordScore");
                wordScoreText.setText(scoreNum + "分");
                // Worked example: WordScore 72 gives the filled view weight 72 and the empty view
                // weight 28, so about 72% of the row is filled; a score of 120 is clamped to 100
                // for the filled view and 0 for the empty one.
                scoreProgress = (float) scoreNum;
                scoreProgress = scoreProgress > 100f ? 100f : scoreProgress;
                // The new weight only takes effect through setLayoutParams, which makes the parent
                // lay out again; the casts require both views to sit directly in a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) wordScoreView.getLayoutParams();
                lp.weight = scoreProgress;
                wordScoreView.setLayoutParams(lp);
                lp = (LinearLayout.LayoutParams) wordScoreNoView.getLayoutParams();
                scoreProgress = (float) (100f - scoreNum);
                scoreProgress = scoreProgress < 0 ? 0 : scoreProgress;
                lp.weight = scoreProgress;
                wordScoreNoView.setLayoutParams(lp);
                // grammar
                scoreNum = (double) majorScore.get("GrammarScore");
                grammarScoreText.setText(scoreNum + "分");
                scoreProgress = (float) scoreNum;
                scoreProgress = scoreProgress > 100f ? 100f : scoreProgress;
                lp = (LinearLayout.LayoutParams) grammarScoreView.getLayoutParams();
                lp.weight = scoreProgress;
                grammarScoreView.setLayoutParams(lp);
                lp = (LinearLayout.LayoutParams) grammarScoreNoView.getLayoutParams();
                scoreProgress = (float) (100f - scoreNum);
                scoreProgress = scoreProgress < 0 ? 0 : scoreProgress;
                lp.weight = scoreProgress;
                grammarScoreNoView.setLayoutParams(lp);
                // structure
                scoreNum = (double) majorScore.get("StructureScore");
                structureScoreText.setText(scoreNum + "分");
                scoreProgress = (float) scoreNum;
                scoreProgress = scoreProgress > 100f ? 100f : scoreProgress;
                lp = (LinearLayout.LayoutParams) structureScoreView.getLayoutParams();
                lp.weight = scoreProgress;
                structureScoreView.setLayoutParams(lp);
                lp = (LinearLayout.LayoutParams) structureScoreNoView.getLayoutParams();
                scoreProgress = (float) (100f - scoreNum);
                scoreProgress = scoreProgress < 0 ? 0 : scoreProgress;
                lp.weight = scoreProgress;
                structureScoreNoView.setLayoutParams(lp);
                // topic
                scoreNum = (double) majorScore.get("topicScore");
                topicScoreText.setText(scoreNum + "分");
                scoreProgress = (float) scoreNum;
                scoreProgress = scoreProgress > 100f ? 100f : scoreProgress;
                lp = (LinearLayout.LayoutParams) topicScoreView.getLayoutParams();
                lp.weight = scoreProgress;
                topicScoreView.setLayoutParams(lp);
                lp = (LinearLayout.LayoutParams) topicScoreNoView.getLayoutParams();
                scoreProgress = (float) (100f - scoreNum);
                scoreProgress = scoreProgress < 0 ? 0 : scoreProgress;
                lp.weight = scoreProgress;
                topicScoreNoView.setLayoutParams(lp);
            }

            // 主要特征建议
            Map majorFeature = (Map) result.get("AllFeatureAdvice");
            // Each advice line is a label concatenated with the value, so a missing key prints the
            // text null after the label.
            if (null != majorFeature && majorFeature.size() > 0) {
                // 词数建议
                wordNumText.setText("词数建议：" + majorFeature.get("WordNum"));
                // 拼写建议
                spellingText.setText("拼写建议：" + majorFeature.get("Spelling"));
                // 语法建议
                grammarText.setText("语法建议：" + majorFeature.get("Grammar"));
                // 文章结构建议
                structureText.setText("文章结构建议：" + majorFeature.get("Structure"));
                // 词汇丰富度建议
                wordDiversityText.setText("词汇丰富度建议：" + majorFeature.get("WordDiversity"));
            }

            Map essayFeedback = (Map) result.get("essayFeedback");
            // A non-empty essayFeedback shows the sentence list and hides the no-issues text; an
            // absent or empty one does the reverse.
            if (null != essayFeedback && essayFeedback.size() > 0) {
                // 批阅建议
                feedbackLayout.setVisibility(View.VISIBLE);
                feedbackGoodText.setVisibility(View.GONE);

                List sentsFeedback = (List) essayFeedback.get("sentsFeedback");
                // Old rows are removed only when a new non-empty list arrives, so an empty
                // sentsFeedback leaves the layout visible with whatever children it already had.
                if (null != sentsFeedback && sentsFeedback.size() > 0) {
                    feedbackLayout.removeAllViews();
                    Map sentsFeedbackObj;
                    LayoutInflater layoutInflater;
                    View itemView;
                    TextView rawSent;//	原始句子
                    TextView correctedSent;//	修正结果
                    TextView sentFeedback;//	批阅建议
                    for (Object sentsFeedbackObject : sentsFeedback) {
                        sentsFeedbackObj = (Map) sentsFeedbackObject;
                        // Skips null entries and sentences whose feedback is blank after string
                        // conversion, so only sentences that carry advice get a row.
                        if (null == sentsFeedbackObj || TextUtils2.isBlank("" + sentsFeedbackObj.get("sentFeedback"))) {
                            continue;
                        }
                        layoutInflater = LayoutInflater.from(this);
                        // Inflated with a null parent, so the item root's layout parameters from
                        // XML are not applied; addView then gives it the container's default
                        // parameters.
                        itemView = layoutInflater.inflate(R.layout.study_write_exercise_result_item_v4, null);

                        rawSent = itemView.findViewById(R.id.rawSent);
                        correctedSent = itemView.findViewById(R.id.correctedSent);
                        sentFeedback = itemView.findViewById(R.id.sentFeedback);

                        rawSent.setText("原始句子：" + sentsFeedbackObj.get("rawSent"));
                        correctedSent.setText("修正结果：" + sentsFeedbackObj.get("correctedSent"));
                        sentFeedback.setText("批阅建议：" + sentsFeedbackObj.get("sentFeedback"));

                        feedbackLayout.addView(itemView);
                    }

                }

            } else {
                feedbackLayout.setVisibility(View.GONE);
                feedbackGoodText.setVisibility(View.VISIBLE);
            }


        }

    }

    /**
     * Wraps an HTML fragment in a page with a device-width viewport, green background, white text
     * and images scaled to full width, rewrites relative image sources, then loads it and sets the
     * WebView's long-press, client and scrollbar behaviour.
     */
    private void loadHtml(WebView mWebView, String htmlContent) {
        String cssString = "<!DOCTYPE HTML html>\n" +
                "<head><meta charset=\"utf-8\"/>\n" +
                "<meta name=\"viewport\" " +
                "content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n" +
                "</head>\n" +
                "<body>\n" +
                "<style> \n" +
                "body{background: #3fbf7f; color: #FFF;}\n" +
                "img{width:100%!important;height:auto!important}\n" +
                " </style>";
        // The fragment goes after the style block inside body, and the closing tags are appended
        // here.
        String content = cssString + htmlContent + "</body></html>";
        String[] imgs = TextUtils2.extractImageSrcs(content);
        if (null != imgs) {
            String img;
            for (int i = 0; i < imgs.length; i++) {
                img = imgs[i];
                // 相对地址补全为完整地址
                if (!img.startsWith("http")) {
                    // Each src not starting with http is replaced by the URL buildWebUrl returns
                    // for it; String.replace changes every occurrence of that text, so the same
                    // text elsewhere in the page is rewritten too.
                    content = content.replace(img, ApiEndpoints.buildWebUrl(img));
                }
            }
        }
        // A null base URL makes the WebView use about:blank as the base, which is why relative
        // image paths are rewritten beforehand.
        mWebView.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", "UTF-8", null);
        // 长按事件监听
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // such as text selection does not start.
                return true;
            }
        });
        // ssl的问题 https
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Defers to the default handling, which cancels the load on a certificate error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(final WebView mWebView, String url) {
            }
        });
        //设置滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Keeps the WebView from taking focus when it is first shown.
        mWebView.getSettings().setNeedInitialFocus(false);
    }


    @Override
    public void onClick(View v) {
        // Only the finish button is registered with this listener, so any other id falls through
        // and does nothing.
        switch (v.getId()) {
            case R.id.studyEnd:
                finish();
                break;
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {

        // Shows the loading state before the request; each outcome below replaces it with success,
        // empty or error, the last through handleRequestError.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        // Posts reportId with caching turned off; tag(this) files the request under this activity
        // as its tag.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWriteTeach/exerciseResult"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("reportId", reportId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // Only the code string 0 counts as success; any other code toasts the
                        // server's message and shows the error state with retry.
                        if ("0".equals(resp.getCode())) {

                            Map<String, Object> resultMap = resp.getData();
                            Logger.d(resultMap);
                            if (null != resultMap && resultMap.size() > 0) {

                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                resultData = resultMap;
                                // resultData is assigned before showResult because showResult
                                // reads only the field.
                                showResult();

                            } else {
                                // A success reply with null or empty data is treated as nothing to
                                // show.
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }

                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Request failures are handed to BaseActivity.handleRequestError together
                        // with the state layout.
                        handleRequestError(loadDataLayout, response);
                    }
                });
    }


}
