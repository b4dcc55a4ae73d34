/*
 * Shows a writing exercise prompt as styled HTML, times the session and submits the typed answer
 * with plan, course, duration and word-count data. onCreate sets pan mode for the keyboard, reads
 * the ids and the serialized study plan from the intent, wires the views and calls loadExercise. A
 * successful load stores the map in exerciseData and calls showExercise, which starts the
 * one-second timer and renders the "exerciseTxt" HTML. submitExercise reads exerciseData,
 * studyPlan, studySeconds and the session's write difficulty. When a report is saved, it opens
 * StudyWriteExerciseResult with the returned id.
 */
package cn.garvevel.phone.page.study_v4.write.plan;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lzy.okgo.model.Response;

import com.jaeger.library.StatusBarUtil;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import session.UserSession;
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

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyWriteExercise extends BaseActivity implements View.OnClickListener{

    private EditText answerEditText;
    private WebView exerciseWebView;
    private TextView studyTimeView;
    private LoadDataLayout loadLayout;
    private ImageButton backButton;
    private Button endButton;

    private String planId;
    private String lessonId;
    private String studyCourseId;
    /**
     * Last successful exercise response; read for "exerciseTxt" when rendering and for
     * "exerciseWordNum" when submitting.
     */
    private Map<String, Object> exerciseData = new HashMap<>();
    /**
     * Only its "bookmark" entry is used, as the report title.
     */
    private Map<String, Object> studyPlan;
    public Map<String, Map<String, Object>> dataCache = new HashMap<>();
    /**
     * Starts at 1, rises once per tick and is sent as studyDuration in seconds.
     */
    private int studySeconds = 1;

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }

    private void initView(){
        loadLayout = findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadExercise();
            }
        });

        studyTimeView = findViewById(R.id.studyTime);
        exerciseWebView = findViewById(R.id.exerciseTxt);
        answerEditText = findViewById(R.id.schoolWork);

        endButton = findViewById(R.id.studyEnd);
        endButton.setOnClickListener(this);
    }

    private void readIntentExtras(){
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        // The cast only checks that the extra is a Map; key and value types are not checked at
        // runtime.
        studyPlan = (Map<String, Object>)getIntent().getSerializableExtra("studyPlan");
    }

    private void setupBackButton(){
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyWriteExercise.this.finish();
            }
        });

        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        StatusBarUtil.setLightMode(this);
    }

    private void showExercise(){
        timerHandler.postDelayed(timerRunnable, 1000);
        //拼接html
        renderHtml(exerciseWebView, ""+exerciseData.get("exerciseTxt"));
    }

    /**
     * Wraps the fragment in a full page with a mobile viewport and a style block for background,
     * text colour and full-width images. It then rewrites relative image sources before loading.
     * The page is loaded with a null base URL, so relative src values would have nothing to
     * resolve against. Each source not starting with "http" is replaced by
     * ApiEndpoints.buildWebUrl of itself, and String.replace changes every occurrence of that text
     * across the whole page.
     */
    private void renderHtml(final WebView mWebView, String res){
        String head = "<!DOCTYPE HTML html>\n" +
                "<head><meta charset=\"utf-8\"/>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n" +
                "</head>\n" +
                "<body>\n" +
                "<style> \n" +
                "body{background: #3fbf7f; color: #FFF;}\n" +
                "img{width:100%!important;height:auto!important}\n" +
                " </style>";
        String end = "</body></html>";
        String html = head+res+end;

        String [] imgList = TextUtils2.extractImageSrcs(html);
        // If extractImageSrcs returns null, the loop is skipped and the page loads unchanged.
        if (imgList!=null) {
            for(int i=0; i<imgList.length; i++) {
                String imgsrc = imgList[i];
                if (!imgsrc.startsWith("http")) {
                    html = html.replace(imgsrc, ApiEndpoints.buildWebUrl(imgsrc));
                }
            }
        }

        mWebView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, does not start.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView mWebView, String url) {

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();    //证书无效时不加载
            }
        });

        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        mWebView.getSettings().setNeedInitialFocus(false);//防止网页自动获得焦点
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.studyEnd:
                submitExercise();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_write_exercise_v4);
        //输入框上滑设置
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Extras, then views, then the request: loadExercise needs both lessonId and loadLayout
        // set.
        readIntentExtras();
        setupBackButton();
        initView();
        loadExercise();
    }

    @Override
    protected void onDestroy() {
        timerHandler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }

    public void loadExercise () {
        this.loadLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWriteTeach/exercise"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("lessonId", this.lessonId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        StudyWriteExercise.this.handleRequestError(StudyWriteExercise.this.loadLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> result = response.body();
                        // Code "0" is success; a null or empty data map gives the EMPTY state with
                        // a toast, and nothing is rendered or timed.
                        if ("0".equals(result.getCode())) {
                            Map<String, Object> dataForm = result.getData();

                            if (dataForm != null && dataForm.size()>0) {
                                StudyWriteExercise.this.loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                exerciseData = dataForm;
                                showExercise();
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                StudyWriteExercise.this.loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, result.getMsg());
                            StudyWriteExercise.this.loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    public void submitExercise(){
        // A blank answer stops here with a toast; nothing is sent and the timer keeps running.
        if(TextUtils2.isBlank(answerEditText.getText().toString())) {
            ToastUtils.showShortToast(this, "请先进行作答！");
            return;
        }

        String lessonId = this.lessonId;
        String studyCourseId = this.studyCourseId;
        String studyPlanId = this.planId;
        String studyDuration = this.studySeconds+"";   // 单位秒
        // The entry must arrive as a Double; it is truncated to int and sent as a string, so 300.0
        // becomes "300". A missing entry makes this line throw, so submitting depends on a
        // successful load.
        String totalTask = ((int)((Double)exerciseData.get("exerciseWordNum")).doubleValue())+"";
        String newTask = UserSession.getInstance().getWriteDifficulty()+"";
        // Becomes "null" if the plan has no bookmark entry.
        String reportTitle = studyPlan.get("bookmark")+"";
        String reportContent = answerEditText.getText().toString();

        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWriteTeach/exerciseSave"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("lessonId", lessonId)
                .params("studyCourseId", studyCourseId)
                .params("studyPlanId", studyPlanId)
                .params("studyDuration", studyDuration)
                .params("totalTask", totalTask)
                .params("newTask", newTask)
                .params("reportTitle", reportTitle)
                .params("reportContent", reportContent)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        StudyWriteExercise.this.handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> result = response.body();
                        if ("0".equals(result.getCode())) {
                            Map<String, Object> data = result.getData();
                            if(data!=null && data.size()>0) {
                                // reportId is converted the same way, so 42.0 becomes 42, and
                                // passed as an int extra. The result screen starts before this one
                                // finishes, then event code 60 is posted. When the code is "0" but
                                // data is empty, nothing happens and the screen stays open.
                                int reportId = (int)((Double)data.get("reportId")).doubleValue();
                                Intent intent = new Intent(context, StudyWriteExerciseResult.class);
                                intent.putExtra("reportId", reportId);
                                StudyWriteExercise.this.startActivity(intent);
                                StudyWriteExercise.this.finish();
                                EventBusUtil.post(new EventBusEvent<>(60, ""));
                            }
                        } else {
                            ToastUtils.showShortToast(context, result.getMsg());
                        }
                    }
                });
    }

    // 开始计时
    Handler timerHandler = new Handler();
    /**
     * The handler is created on the main thread with the activity, so ticks run there and can set
     * the label. Rescheduling stops once the count passes 600. After ten minutes studySeconds
     * holds 601, and that value is what submitExercise sends as studyDuration.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            studySeconds ++;
            if(studySeconds <= 10*60) {
                timerHandler.postDelayed(timerRunnable, 1000);
                studyTimeView.setText(DateUtils.formatDuration(studySeconds));
            } else {
                timerHandler.removeCallbacks(timerRunnable);
            }
        }
    };

}
