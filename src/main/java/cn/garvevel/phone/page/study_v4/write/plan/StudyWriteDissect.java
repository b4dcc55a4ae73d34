/*
 * Shows a lesson's analysis text, fetched by lesson id, and counts how long the user stays on it.
 * The end button reports that time as the study duration. onCreate reads the plan, lesson and
 * course ids from the intent, wires the views and calls loadDissect. A successful load stores the
 * map and calls showDissect, which sets the text and starts the one-second timer. The timer
 * runnable and submitStudy share studySeconds: the runnable raises and shows it, and submitStudy
 * sends it.
 */
package cn.garvevel.phone.page.study_v4.write.plan;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import com.jaeger.library.StatusBarUtil;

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
import cn.garvevel.phone.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyWriteDissect extends BaseActivity implements View.OnClickListener{

    private TextView dissectTextView;
    private TextView studyTimeView;
    private LoadDataLayout loadLayout;
    private ImageButton backButton;
    private Button endButton;

    private String planId;
    private String lessonId;
    private String studyCourseId;
    private Map<String, Object> dissectData = new HashMap<>();
    public Map<String, Map<String, Object>> dataCache = new HashMap<>();
    /**
     * Starts at 1 and is changed only by the timer runnable, one step per tick.
     */
    private int studySeconds = 1;

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }

    /**
     * Must run after setContentView, since every view comes from the inflated layout; a retry from
     * the load layout repeats the same request.
     */
    private void initView(){
        loadLayout = findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadDissect();
            }
        });

        studyTimeView = findViewById(R.id.studyTime);
        dissectTextView = findViewById(R.id.dissectTxt);

        endButton = findViewById(R.id.studyEnd);
        endButton.setOnClickListener(this);
    }

    /**
     * Runs before loadDissect so lessonId is set when it is sent; absent extras stay null.
     */
    private void readIntentExtras(){
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    private void setupBackButton(){
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyWriteDissect.this.finish();
            }
        });

        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        StatusBarUtil.setLightMode(this);
    }

    /**
     * The first tick is scheduled one second out, so the label first changes about a second after
     * the text appears. String concatenation turns a missing "dissectTxt" entry into the text
     * "null" instead of throwing.
     */
    private void showDissect(){
        timerHandler.postDelayed(timerRunnable, 1000);
        dissectTextView.setText(""+dissectData.get("dissectTxt"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.studyEnd:
                submitStudy();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_write_dissect_v4);

        readIntentExtras();

        setupBackButton();
        initView();

        loadDissect();
    }

    @Override
    protected void onDestroy() {
        // Drops any queued tick; without it the runnable would keep rescheduling itself, for up to
        // ten minutes, after the screen is gone.
        timerHandler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }

    public void loadDissect () {
        // Each branch below moves the layout on to SUCCESS, EMPTY or ERROR, or hands it to
        // handleRequestError when the request fails.
        this.loadLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWriteTeach/dissect"))
                .tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("lessonId", this.lessonId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        StudyWriteDissect.this.handleRequestError(StudyWriteDissect.this.loadLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> result = response.body();
                        // Only the code "0" counts as success; comparing from the literal keeps a
                        // null code on the failure branch.
                        if ("0".equals(result.getCode())) {
                            Map<String, Object> dataForm = result.getData();

                            // A null or empty data map counts as no task: a toast, the EMPTY
                            // state, and the timer is never started.
                            if (dataForm != null && dataForm.size()>0) {
                                StudyWriteDissect.this.loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                dissectData = dataForm;
                                showDissect();
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                StudyWriteDissect.this.loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, result.getMsg());
                            StudyWriteDissect.this.loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    public void submitStudy(){
        // The counter goes 1, 2, 3, 4 at one-second ticks, so it passes 3 about three seconds
        // after the text appears. Until then, or if loading failed and the timer never ran, ending
        // just closes the screen and sends nothing.
        if (studySeconds<=3) {
            this.finish();
        } else {
            com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWriteTeach/dissectEnd"))
                    .tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("planId", this.planId)
                    .params("studyCourseId", this.studyCourseId)
                    .params("duration", this.studySeconds)
                    .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                        @Override
                        public void onError(Response<Resp<Map<String, Object>>> response) {
                            StudyWriteDissect.this.handleRequestError(null, response);
                        }

                        @Override
                        public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                            Resp<Map<String, Object>> result = response.body();
                            // The screen finishes first, then event code 60 is posted with an
                            // empty payload.
                            if ("0".equals(result.getCode())) {
                                StudyWriteDissect.this.finish();
                                EventBusUtil.post(new EventBusEvent<>(60, ""));
                            } else {
                                ToastUtils.showShortToast(context, result.getMsg());
                            }
                        }
                    });
        }
    }

    // 开始计时
    Handler timerHandler = new Handler();
    /**
     * The handler is created with the activity on the main thread, so ticks run there and can set
     * the label. Each run adds one and reschedules while the count is at most 600. The tick that
     * raises 600 to 601 neither reschedules nor updates the label, so studySeconds, and the
     * submitted duration, stay at 601.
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
