/*
 * Shows the writing prompt for a study plan before the student starts writing. loadData posts
 * planId to the teach endpoint, and on a non-empty success bindData either jumps straight to
 * StudyWriteModelEssay when the reply carries a positive reportId, or renders the prompt, seeds
 * progress fields in the data map and starts a one-second timer. openEssayWrite forwards the
 * intent ids, the elapsed seconds, the data map and the incoming studyPlan to StudyWriteModelEssay
 * and closes this screen. The timer is removed in onDestroy.
 */
package cn.garvevel.phone.page.study_v4.write.plan;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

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
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class StudyWriteModelEssayLook extends BaseActivity {

    private LoadDataLayout loadDataLayout;

    private TextView studyTimeText;
    private WebView subjectWebView;
    private Button startWriteButton;

    private ImageButton backButton;
    private TextView titleText;


    // 参数
    private String planId;
    private String lessonId;
    private String studyCourseId;
    /**
     * Passed on untouched to the next screen; this class only reads it from the intent.
     */
    private Map<String, Object> studyPlan;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_write_model_essay_look_v4);

        // 读取参数
        readIntentExtras();

        // 初始化标题栏
        setupToolbar();
        // 初始化视图组件
        initView();
        //获取数据
        loadData();
    }


    @Override
    protected void onDestroy() {
        // Cancels the pending tick so it cannot run after destruction, including after
        // openEssayWrite finishes the activity.
        handler.removeCallbacks(timerTask);
        super.onDestroy();
    }


    private void readIntentExtras() {
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        // The cast needs the serialized extra to be a Map; a missing extra leaves studyPlan null,
        // and null is forwarded as is.
        studyPlan = (Map) getIntent().getSerializableExtra("studyPlan");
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
        titleText = findViewById(R.id.title);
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
        // 题目
        subjectWebView = findViewById(R.id.subjectTxt);
        // 开始写作
        startWriteButton = findViewById(R.id.toStartWrite);

    }

    /**
     * Starts at 1 and counts up once a second after bindData starts the timer; openEssayWrite
     * sends its current value on.
     */
    private int studyTime = 1;
    Handler handler = new Handler();
    /**
     * Reposts itself each second while the count is at most 600, so both the label and the
     * forwarded time stop at 600 seconds.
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
     * Precondition: reportId must be a Double, which is unboxed and truncated to int, and itemList
     * must be a List; otherwise the casts throw.
     */
    private void bindData(final Map<String, Object> dataMap) {

        // 已有报告时直接进入写作页
        int reportId = (int) ((double) dataMap.get("reportId"));
        // A value such as 3.0 becomes 3 and skips the prompt; the timer has not started on this
        // path, so openEssayWrite forwards studyTime 1.
        if (reportId > 0) {
            openEssayWrite(dataMap);
            return;
        }

        // These progress fields are added only for a new attempt, before the map is forwarded; for
        // example an itemList of 4 entries stores itemSum 4.0.
        dataMap.put("studyDuration", 0.00);
        dataMap.put("completeTask", 0.00);
        dataMap.put("itemSum", (double) ((List) dataMap.get("itemList")).size());

        // 开始计时
        handler.postDelayed(timerTask, 1000);


        // 题目
        loadHtml(subjectWebView, "" + dataMap.get("subjectTxt"));

        // 开始写作
        startWriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same map that bindData filled, so the seeded progress fields travel
                // with it.
                openEssayWrite(dataMap);
            }
        });

    }

    /**
     * Wraps the fragment in a full page, resolves img sources not starting with http through
     * buildWebUrl, and loads it with a null base URL, so relative paths must be rewritten first.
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
        String content = cssString + htmlContent + "</body></html>";
        String[] imgs = TextUtils2.extractImageSrcs(content);
        if (null != imgs) {
            String img;
            for (int i = 0; i < imgs.length; i++) {
                img = imgs[i];
                // 相对地址补全为完整地址
                if (!img.startsWith("http")) {
                    content = content.replace(img, ApiEndpoints.buildWebUrl(img));
                }
            }
        }
        mWebView.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", "UTF-8", null);
        // 长按事件监听
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes long presses so the WebView's default long-press behaviour does not
                // start.
                return true;
            }
        });
        // ssl的问题 https
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Keeps the default handling, which cancels the load on a certificate error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(final WebView mWebView, String url) {
            }
        });
        //设置滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setNeedInitialFocus(false);
    }


    /**
     * The Serializable casts require the runtime map objects to be serializable; finish closes
     * this screen so going back from the essay screen does not return here.
     */
    private void openEssayWrite(Map<String, Object> dataMap) {
        Intent mIntent = new Intent(StudyWriteModelEssayLook.this, StudyWriteModelEssay.class);
        mIntent.putExtra("planId", planId);
        mIntent.putExtra("lessonId", lessonId);
        mIntent.putExtra("studyCourseId", studyCourseId);
        mIntent.putExtra("studyTime", studyTime);
        mIntent.putExtra("dataMap", (Serializable) dataMap);
        mIntent.putExtra("studyPlan", (Serializable) studyPlan);
        startActivity(mIntent);
        finish();
    }


    /**
     * 加载数据
     */
    public void loadData() {

        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWriteTeach/teach"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();

                        // Logs the data as JSON before the code is checked, so failed replies are
                        // logged too.
                        Logger.d(JsonUtil.toJson(resp.getData()));

                        // Only code 0 is success; other codes toast the server message and show
                        // the retryable error state.
                        if ("0".equals(resp.getCode())) {

                            Map<String, Object> resultMap = resp.getData();
                            if (null != resultMap && resultMap.size() > 0) {

                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // bindData may finish this activity right away when the reply has
                                // a positive reportId.
                                bindData(resultMap);

                            } else {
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
                        // Request failures are handed to BaseActivity.handleRequestError with the
                        // state layout.
                        handleRequestError(loadDataLayout, response);
                    }
                });
    }


}
