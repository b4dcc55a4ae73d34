/*
 * Shows one borrowing-writing lesson and reports how long the learner stayed on it. onCreate reads
 * planId, lessonId and studyCourseId from the intent and wires the views. loadData then posts
 * lessonId to the borrow endpoint. A non-empty result is kept in data, and fillViews renders the
 * subject as HTML and the other fields as text, and starts the one-second timer. The timer and
 * submitDuration share the duration counter: the end button sends it with planId and studyCourseId
 * unless it is 3 or less. onDestroy removes any pending tick.
 */
package cn.garvevel.phone.page.study_v4.write.plan;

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

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener so the end button routes its taps to onClick.
 */
public class StudyWriteBorrow extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private LoadDataLayout loadLayout;
    /**
     * Intent extras: lessonId selects the content to load, while planId and studyCourseId are only
     * sent back with the duration.
     */
    private String lessonId, planId, studyCourseId;
    private TextView timeText;
    private WebView webView;
    private TextView modelEssayText;
    private TextView translationText;
    private TextView borrowLiftText;
    private TextView errorTipText;
    private Button endButton;
    /**
     * Latest non-empty response payload; fillViews reads its subject, modelEssay, translation,
     * borrowLift and errorTip keys.
     */
    private Map<String, Object> data = new HashMap<>();
    public Map<String, Map<String, Object>> dataCache = new HashMap<>();
    /**
     * Elapsed seconds, starting at 1 and raised once per tick to a final value of 601;
     * submitDuration sends whatever value it holds.
     */
    private int duration = 1;

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    private void initView() {
        loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // The loading layout's retry action reruns loadData with the same lessonId.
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
        endButton = (Button) findViewById(R.id.studyEnd);
        // Taps on the end button go to this activity's onClick, which submits the study time.
        endButton.setOnClickListener(this);
    }

    private void readIntent() {
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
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
        // Light mode gives dark status bar icons so they stay visible on the white bar.
        StatusBarUtil.setLightMode(this);
    }

    /**
     * Created with the activity on the main thread, so the ticks it posts update the TextView on
     * the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Self-rescheduling one-second tick. Trace: the first tick takes duration from 1 to 2 and
     * shows 2. The tick that reaches 600 still reschedules and shows 600. The next tick makes it
     * 601, fails the check and stops, so the screen stays at 600 while duration holds 601.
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

        // The timer starts only once content has loaded, so time spent on the loading or error
        // state is not counted.
        handler.postDelayed(timer, 1000);
        // Concatenation turns a missing key into the text "null" instead of throwing.
        loadHtml(webView, "" + data.get("subject"));
        modelEssayText.setText("" + data.get("modelEssay"));
        translationText.setText("" + data.get("translation"));
        borrowLiftText.setText("" + data.get("borrowLift"));

        errorTipText.setText("" + data.get("errorTip"));
    }

    /**
     * Wraps an HTML fragment in a full page with a viewport meta, green background, white text and
     * full-width images, then loads it.
     */
    private void loadHtml(WebView mWebView, String table) {
        String content = "<!DOCTYPE HTML html>\n<head><meta charset=\"utf-8\"/>\n";
        content += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n</head>\n<body>\n<style> \nbody{background: #3fbf7f; color: #FFF;}\nimg{width:100%!important;height:auto!important}\n </style>";
        content += table + "</body></html>";
        // The page is loaded with a null base URL, so relative image paths would not resolve. Each
        // src not starting with http is therefore rewritten to an absolute address by
        // ApiEndpoints.buildWebUrl.
        String[] images = TextUtils2.extractImageSrcs(content);
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                String oSrc = images[i];
                if (!oSrc.startsWith("http")) {
                    String nSrc = ApiEndpoints.buildWebUrl(oSrc);
                    // String.replace changes every occurrence, so a path repeated in the fragment
                    // is rewritten everywhere.
                    content = content.replace(oSrc, nSrc);
                }
            }
        }
        mWebView.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", "UTF-8", null);

        // Consuming the long click suppresses the WebView's text selection and context menu.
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
        // Keeps the WebView from taking focus when the page loads.
        mWebView.getSettings().setNeedInitialFocus(false);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.studyEnd) {
            submitDuration();
        }
    }

    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.study_write_borrow_v4);

        // Order matters: the intent must be read before loadData sends lessonId, and initView must
        // run first so loadLayout exists when loadData sets its status.
        readIntent();
        setupBackButton();
        initView();
        loadData();
    }

    protected void onDestroy() {
        // Removing the pending tick stops the timer from touching views after the activity is
        // destroyed.
        handler.removeCallbacks(timer);
        super.onDestroy();
    }

    public void loadData() {
        loadLayout.setStatus(LoadDataLayout.LOADING);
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
                        // A code of "0" marks success. An empty or missing payload shows the
                        // no-task toast and the empty state, while any other code shows the
                        // server's message and the error state.
                        if ("0".equals(res.getCode())) {
                            Map<String, Object> data = res.getData();
                            if (data != null && data.size() > 0) {
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                // The payload is stored before fillViews, which reads only the
                                // field.
                                StudyWriteBorrow.this.data = data;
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

    /**
     * Receives EventBus events on the main thread; the body does nothing with them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {

    }

    public void submitDuration() {

        // Sessions of 3 seconds or less close without a request. For example, leaving after two
        // ticks gives duration 3, so the page just finishes.
        if (duration <= 3) {
            finish();
        } else {
            com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWriteTeach/borrowEnd"))
                    .tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("planId", planId)
                    .params("studyCourseId", studyCourseId)
                    .params("duration", duration)
                    .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                        @Override
                        public void onError(Response<Resp<Map<String, Object>>> response) {
                            handleRequestError(null, response);
                        }

                        @Override
                        public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                            Resp<Map<String, Object>> res = response.body();
                            if ("0".equals(res.getCode())) {
                                // On success the activity closes and posts an event with code 60
                                // and an empty payload to its subscribers.
                                finish();
                                EventBusUtil.post(new EventBusEvent<>(60, ""));
                            } else {
                                // On a non-zero code the page stays open, so the user can press
                                // end again.
                                ToastUtils.showShortToast(context, res.getMsg());
                            }
                        }
                    });
        }
    }
}
