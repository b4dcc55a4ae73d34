/*
 * Entry screen for the phonetic course: it loads the current unit and lesson from
 * "phonetic/index", shows them as "unit>lesson", and turns on a video button and a reading button.
 * These buttons open StudyPhoneticVideoActivity and StudyPhoneticStudyActivity. The unit and
 * lesson maps, together with the courseOpen, courseExpired and courseStatus flags, are written by
 * loadIndex or by the PhoneticSelectWindow callback and read by the button listeners. onCreate
 * looks up the buttons before resetButtons and loadIndex, which use them. setupButtons paints the
 * buttons and installs listeners that check access before launching.
 */
package cn.garvevel.phone.page.study_v4.phonetic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import session.UserSession;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.PhoneticSelectWindow;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StudyPhoneticActivity extends BaseActivity {
    private Toolbar toolbar;

    private LinearLayout selectLessonLayout;
    private TextView selectedLessonText;
    private LoadDataLayout loadDataLayout;
    private LinearLayout videoButton;
    private LinearLayout readButton;


    /**
     * unit holds unitName and unitId; lesson holds lessonTitle, lessonId and, when filled by
     * loadIndex, videoId. The ids stay as the parsed Double values, which the click handlers later
     * cast.
     */
    private Map<String,Object> unit;
    private Map<String,Object> lesson;

    private String studyCourseId;
    private int courseOpen;
    private int courseExpired;
    /**
     * Stays 0 unless loadIndex reads it for an open course; a negative value makes both buttons
     * show the refunded dialog.
     */
    public int courseStatus;

    public StudyPhoneticActivity() {
        selectedLessonText = null;
        selectLessonLayout = null;
        courseStatus = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phonetic_v4);

        initToolbar();
        initLessonPicker();
        initButtons();

        // Buttons start gray until loadIndex or a selection calls setupButtons.
        resetButtons();
        loadIndex();
    }

    private void initLessonPicker(){
        // Session value used until loadIndex replaces it with the server's studyCourseId.
        studyCourseId = UserSession.getInstance().getStudyMagicGrammarId();
        loadDataLayout = (LoadDataLayout)findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadIndex();
            }
        });


        selectedLessonText = (TextView)findViewById(R.id.selectLesson);
        selectLessonLayout = (LinearLayout)findViewById(R.id.toSelectLesson);
        selectLessonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is passed when nothing is selected yet; otherwise the Double id is truncated,
                // so 12.0 becomes 12.
                int unitId = unit!=null ? (int)(double)((Double)unit.get("unitId")) :-1;
                int lessonId = lesson!=null ? (int)(double)((Double)lesson.get("lessonId")) :-1;

                final PhoneticSelectWindow selectWindow = new PhoneticSelectWindow(StudyPhoneticActivity.this,unitId,lessonId);

                // The window is anchored to the decor view; the selection listener is attached
                // right after it is toggled.
                selectWindow.toggle(StudyPhoneticActivity.this.getWindow().getDecorView());
                selectWindow.setOnSelectedListener(new PhoneticSelectWindow.PhoneticSelectListener() {
                    @Override
                    public void onSelected(Map<String, Object> selectedUnit, Map<String, Object> selectedLesson) {
                        selectWindow.dismiss();

                        unit = selectedUnit;
                        lesson = selectedLesson;

                        selectedLessonText.setText(unit.get("unitName")+">"+ lesson.get("lessonTitle"));

                        setupButtons();
                    }
                });

            }
        });



    }

    private void initToolbar(){
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Gives the status bar a white color with alpha 0 and light mode, which makes its icons
        // dark.
        com.jaeger.library.StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void initButtons(){
        readButton = (LinearLayout)findViewById(R.id.readBg);
        videoButton = (LinearLayout)findViewById(R.id.videoBg);
    }

    /**
     * Shows LOADING, posts without cache, and fills the course state and the picker label from the
     * result.
     */
    private void loadIndex(){
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        OkGo.<Resp<Map<String,Object>>>post(ApiEndpoints.buildApiUrl("phonetic/index"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String,Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String,Object>>> response) {
                handleRequestError(loadDataLayout,response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String,Object>>> response) {
                Resp<Map<String,Object>> resp = response.body();
                if("0".equals(resp.getCode())){
                    Map<String,Object> data = resp.getData();
                    if(data!=null && data.size()>0){
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // The parsed number goes Double to int to String, so 15.0 becomes "15". A
                        // value of "0" means there is no course: the buttons stay gray, although
                        // the layout already shows SUCCESS.
                        studyCourseId = ""+(int)(double)((Double)data.get("studyCourseId"));
                        if("0".equals(studyCourseId)){
                            resetButtons();
                            return;
                        }

                        courseOpen = (int)(double)((Double)data.get("isOpen"));
                        courseExpired = (int)(double)((Double)data.get("isExpired"));

                        int unitId = (int)(double)((Double)data.get("unitId"));
                        int lessonId = (int)(double)((Double)data.get("lessonId"));

                        // Returns only when both ids are non-positive; if either is positive, the
                        // maps are built.
                        if(unitId<=0 && lessonId<=0){
                            resetButtons();
                            return;
                        }

                        // Uses the same keys the picker callback supplies, so the click handlers
                        // read both sources the same way.
                        unit = new HashMap<String, Object>();
                        unit.put("unitName",data.get("unitName"));
                        unit.put("unitId",data.get("unitId"));

                        lesson = new HashMap<String, Object>();
                        lesson.put("lessonTitle",data.get("lessonName"));
                        lesson.put("lessonId",data.get("lessonId"));
                        lesson.put("videoId",data.get("videoId"));

                        selectedLessonText.setText(data.get("unitName")+">"+ data.get("lessonName"));

                        // For a course that is not open, courseStatus keeps its earlier value,
                        // which is 0 on first load.
                        if(courseOpen==1){
                            courseStatus = (int)(double)((Double)data.get("courseStatus"));
                        }
                        setupButtons();

                    }else{
                        // A "0" code with no data shows the EMPTY state.
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                }else{
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });

    }

    /**
     * Access is checked in this order: not opened, refunded (courseStatus < 0), expired. The first
     * match shows its dialog and stops. For example, courseOpen 1, courseStatus -1 and
     * courseExpired 1 shows only the refund dialog.
     */
    private void setupButtons(){
        resetButtons();

        videoButton.setBackgroundResource(R.mipmap.btn_yellow_bg);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(courseOpen==0){
                    // This dialog and the expired one cannot be dismissed by back or an outside
                    // tap; the refund dialog uses the default behavior.
                    AlertDialog.Builder builder = new AlertDialog.Builder(StudyPhoneticActivity.this);
                    builder.setTitle("提示：");
                    builder.setMessage("您还未开通魔法音标课程，请联系您的授课教师开通此课程！");
                    builder.setNegativeButton("确定",null);
                    builder.setCancelable(false);
                    builder.show();

                    return;
                }
                if(courseStatus<0){
                    new AlertDialog.Builder(StudyPhoneticActivity.this)
                            .setTitle("提示：")
                            .setMessage("您的课程已退款，暂无法学习！")
                            .setPositiveButton("确定",null)
                            .show();
                    return;
                }

                if(courseExpired==1){
                    AlertDialog.Builder builder = new AlertDialog.Builder(StudyPhoneticActivity.this);
                    builder.setTitle("提示：");
                    builder.setMessage("您的魔法音标课已过期，请联系您的所属教师开通课程，即可学习！");
                    builder.setNegativeButton("确定",null);
                    builder.setCancelable(false);
                    builder.show();

                    return;
                }

                // Ids are sent as strings, for example unitId 3.0 becomes "3", and the lesson map
                // is passed whole as "courseBook".
                Intent intent = new Intent(StudyPhoneticActivity.this, StudyPhoneticVideoActivity.class);
                intent.putExtra("studyCourseId",studyCourseId);
                intent.putExtra("unitId",""+(int)(double)((Double)unit.get("unitId")));
                intent.putExtra("lessonId",""+(int)(double)((Double)lesson.get("lessonId")));
                intent.putExtra("courseBook",(Serializable) lesson);

                startActivity(intent);

            }
        });


        readButton.setBackgroundResource(R.mipmap.btn_blue_bg);
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(courseOpen==0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(StudyPhoneticActivity.this);
                    builder.setTitle("提示：");
                    builder.setMessage("您还未开通魔法音标课程，请联系您的授课教师开通此课程！");
                    builder.setNegativeButton("确定",null);
                    builder.setCancelable(false);
                    builder.show();
                    return;
                }
                if(courseStatus<0){
                    new AlertDialog.Builder(StudyPhoneticActivity.this)
                            .setTitle("提示：")
                            .setMessage("您的课程已退款，暂无法学习！")
                            .setPositiveButton("确定",null)
                            .show();
                    return;
                }

                if(courseExpired==1){
                    AlertDialog.Builder builder = new AlertDialog.Builder(StudyPhoneticActivity.this);
                    builder.setTitle("提示：");
                    builder.setMessage("您的魔法音标课已过期，请联系您的所属教师开通课程，即可学习！");
                    builder.setNegativeButton("确定",null);
                    builder.setCancelable(false);
                    builder.show();

                    return;
                }

                // Same extras as the video button, but the reading screen is opened instead.
                Intent intent = new Intent(StudyPhoneticActivity.this, StudyPhoneticStudyActivity.class);
                intent.putExtra("studyCourseId",studyCourseId);
                intent.putExtra("unitId",""+(int)(double)((Double)unit.get("unitId")));
                intent.putExtra("lessonId",""+(int)(double)((Double)lesson.get("lessonId")));
                intent.putExtra("courseBook",(Serializable) lesson);
                startActivity(intent);
            }
        });

    }

    /**
     * Turns both buttons gray; only their backgrounds change here.
     */
    private void resetButtons(){
        readButton.setBackgroundResource(R.mipmap.btn_gray_bg);
        videoButton.setBackgroundResource(R.mipmap.btn_gray_bg);

    }




}
