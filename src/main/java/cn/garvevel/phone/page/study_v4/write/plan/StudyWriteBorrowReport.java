/*
 * Shows the same borrowing-writing content as the study page, as a read-only report. onCreate
 * reads only lessonId and builds the views, then loadData posts lessonId to the borrow endpoint. A
 * non-empty payload is stored in data, and fillViews renders the subject HTML and text fields and
 * starts the one-second counter. There is no end button, so the counter only updates the on-screen
 * time and is never sent; onDestroy removes its pending callback.
 */
package cn.garvevel.phone.page.study_v4.write.plan;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

public class StudyWriteBorrowReport extends BaseActivity {

    private ImageButton backButton;
    private LoadDataLayout loadLayout;
    /**
     * The only intent extra read; it selects the lesson posted to the borrow endpoint.
     */
    private String lessonId;
    private TextView timeText;
    private WebView webView;
    private TextView modelEssayText;
    private TextView translationText;
    private TextView borrowLiftText;
    private TextView errorTipText;
    /**
     * Last non-empty payload, read by fillViews for its subject, modelEssay, translation,
     * borrowLift and errorTip keys.
     */
    private Map<String, Object> data = new HashMap<>();
    public Map<String, Map<String, Object>> dataCache = new HashMap<>();
    /**
     * Seconds shown on screen, counted from 1 up to a final 601 and displayed at most as 600.
     */
    private int duration = 1;

    private void initView() {
        loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry reruns loadData with the same lessonId.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int action) {
                loadData();
            }
        });
        timeText = (TextView) findViewById(R.id.studyTime);
        modelEssayText = (TextView) findViewById(R.id.modelEssay);
        webView = (WebView) findViewById(R.id.subjectTxt);
        translationText = (TextView) findViewById(R.id.translation);
        borrowLiftText = (TextView) findViewById(R.id.borrowLift);
        errorTipText = (TextView) findViewById(R.id.errorTip);
    }

    private void readIntent() {
        lessonId = getIntent().getStringExtra("lessonId");
    }

    private void setupBackButton() {
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();   //点击返回退出当前页面
            }
        });
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);  //顶栏白色背景
        // Light mode gives dark status bar icons to suit the white bar.
        StatusBarUtil.setLightMode(this);
    }

    /**
     * Created on the main thread with the activity, so ticks run where they may update views.
     */
    Handler handler = new Handler();
    /**
     * Ticks once a second: each run raises duration and reschedules while it is at most 600. The
     * run that reaches 601 stops without updating the text.
     */
    Runnable timer = new Runnable() {
        @Override
        public void run() {
            duration++;
            if (duration <= 600) {
                handler.postDelayed(this, 1000);
                timeText.setText(DateUtils.formatDuration(duration));
            } else {
                handler.removeCallbacks(timer);
            }
        }
    };

    private void fillViews() {

        // Counting starts only after content arrives, not while the loading state shows.
        handler.postDelayed(timer, 1000);
        // Missing keys show as the text "null" through concatenation.
        loadHtml(webView, "" + data.get("subject"));
        modelEssayText.setText("" + data.get("modelEssay"));
        translationText.setText("" + data.get("translation"));
        borrowLiftText.setText("" + data.get("borrowLift"));

        errorTipText.setText("" + data.get("errorTip"));
    }

    /**
     * Wraps the fragment in a full page with a viewport meta, green background, white text and
     * full-width images before loading it.
     */
    private void loadHtml(WebView mWebView, String table) {
        String content = "<!DOCTYPE HTML html>\n<head><meta charset=\"utf-8\"/>\n";
        content += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n</head>\n<body>\n<style> \nbody{background: #3fbf7f; color: #FFF;}\nimg{width:100%!important;height:auto!important}\n </style>";
        content += table + "</body></html>";
        // The page has a null base URL, so each image src not starting with http is made absolute
        // by ApiEndpoints.buildWebUrl. replace rewrites every occurrence of that path.
        String[] images = TextUtils2.extractImageSrcs(content);
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                String oSrc = images[i];
                if (!oSrc.startsWith("http")) {
                    String nSrc = ApiEndpoints.buildWebUrl(oSrc);
                    content = content.replace(oSrc, nSrc);
                }
            }
        }
        mWebView.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", "UTF-8", null);

        // Consuming the long click blocks text selection and the context menu.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// 拒绝证书无效的页面
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
            }
        });

        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示滚动条
        // Keeps the WebView from grabbing focus when the page loads.
        mWebView.getSettings().setNeedInitialFocus(false);
    }

    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.study_write_borrow_report_v4);

        // readIntent and initView must come before loadData, which needs lessonId and loadLayout.
        readIntent();
        setupBackButton();
        initView();
        loadData();
    }

    protected void onDestroy() {
        // Stops pending ticks so no view is updated after destruction.
        handler.removeCallbacks(timer);
        super.onDestroy();
    }

    public void loadData() {
        loadLayout.setStatus(LoadDataLayout.LOADING);
        // Same uncached request as the study page, posting only lessonId.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWriteTeach/borrow"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("lessonId", lessonId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> res = response.body();
                        // Code "0" with a non-empty payload shows content. An empty payload gives
                        // the no-task toast and the empty state, and any other code shows the
                        // server message and the error state.
                        if ("0".equals(res.getCode())) {
                            Map<String, Object> data = res.getData();
                            if (data != null && data.size() > 0) {
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                // Stored before fillViews, which reads only the field.
                                StudyWriteBorrowReport.this.data = data;
                                fillViews();
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, res.getMsg());
                            loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }
}
