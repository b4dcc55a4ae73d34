/*
 * Loads the analysis text for the lesson id passed in the intent and shows it with a running
 * timer. There is no end button, and the count is only displayed. onCreate reads lessonId, wires
 * the back button and views, then calls loadDissect. A successful load stores the map and calls
 * showDissect, which sets the text and schedules the first one-second tick. onDestroy removes
 * queued ticks so the self-rescheduling runnable stops with the screen.
 */
package cn.garvevel.phone.page.study_v4.write.plan;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import com.jaeger.library.StatusBarUtil;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class StudyWriteDissectReoprt extends BaseActivity {

    private TextView dissectTextView;
    private TextView studyTimeView;
    private LoadDataLayout loadLayout;
    private ImageButton backButton;

    private String lessonId;
    private Map<String, Object> dissectData = new HashMap<>();
    /**
     * Starts at 1; the first tick, a second after the text appears, shows 2.
     */
    private int studySeconds = 1;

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
    }

    /**
     * Runs before loadDissect, which sends lessonId; a missing extra leaves it null.
     */
    private void readLessonId(){
        lessonId = getIntent().getStringExtra("lessonId");
    }

    private void setupBackButton(){
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyWriteDissectReoprt.this.finish();
            }
        });

        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        StatusBarUtil.setLightMode(this);
    }

    /**
     * A missing "dissectTxt" entry shows as the text "null" because of the string concatenation.
     */
    private void showDissect(){
        timerHandler.postDelayed(timerRunnable, 1000);
        dissectTextView.setText(""+dissectData.get("dissectTxt"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_write_dissect_report_v4);

        readLessonId();

        setupBackButton();
        initView();

        loadDissect();
    }

    @Override
    protected void onDestroy() {
        timerHandler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }

    public void loadDissect () {
        // The loading state is set first; the callback then sets SUCCESS, EMPTY or ERROR, or
        // passes the layout to handleRequestError when the request fails.
        this.loadLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWriteTeach/dissect"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("lessonId", this.lessonId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        StudyWriteDissectReoprt.this.handleRequestError(StudyWriteDissectReoprt.this.loadLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> result = response.body();
                        // Code "0" is success; a null or empty data map then gives the EMPTY state
                        // with a toast and no timer.
                        if ("0".equals(result.getCode())) {
                            Map<String, Object> dataForm = result.getData();

                            if (dataForm != null && dataForm.size()>0) {
                                StudyWriteDissectReoprt.this.loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                dissectData = dataForm;
                                showDissect();
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                StudyWriteDissectReoprt.this.loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, result.getMsg());
                            StudyWriteDissectReoprt.this.loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    // 开始计时
    Handler timerHandler = new Handler();
    /**
     * The handler is created with the activity on the main thread, so the label can be set here
     * directly. The count rises once per second and stops rescheduling when it passes 600, ten
     * minutes. The label last shows 600.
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
