/*
 * Shows a list of picture-book lessons fetched from the server and lets the user read a lesson's
 * content, open a finished lesson's transcript, start or continue studying, or restart a finished
 * lesson. loadLessons fills the shared data list and adapter, and the adapter hands each row to
 * bindItem. bindItem chooses labels, colours and click actions from the row's studyStatus,
 * progress and tipType values. studyAgain changes a row's map in place after the server accepts
 * and redraws the list without reloading. onCreate must set up the load layout and the adapter
 * before the first load, because the request callbacks use both.
 */
package cn.garvevel.phone.page.study_v4.natural;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.BodyRequest;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 少儿绘本课 列表
 */
public class StudyPictureBookActivity extends BaseActivity {

    /**
     * Switches between loading, empty, error and success states; its retry action reloads the
     * lesson list.
     */
    private LoadDataLayout loadDataLayout;

    private Toolbar toolbar;
    private ListView listView;
    private QuickAdapter adapter;
    /**
     * Starts empty and is handed to the adapter; each successful load replaces this field with the
     * server's list and copies the rows into the adapter.
     */
    private List<Map<String,Object>> data = new ArrayList<>();

    /**
     * Builds a full-width, centred dialog with a transparent background. The window is configured
     * after show(), then filled with the custom layout, and views are looked up from that window.
     * Touching outside does not close it, so the close icon is the way out.
     */
    private void showLessonDialog(Map<String, Object> dataMap) {
        final AlertDialog pay = new AlertDialog.Builder(this).create();
        pay.getWindow().setBackgroundDrawableResource(R.color.transparent);
        pay.show();
        pay.getWindow().setGravity(Gravity.CENTER);
        pay.setCanceledOnTouchOutside(false);
        pay.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Window window = pay.getWindow();
        window.setContentView(R.layout.study_natural_phonics_content_dialog_v4);

        AliFontIconView close = window.findViewById(R.id.toClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay.dismiss();
            }
        });

        TextView lessonContent = window.findViewById(R.id.lessonContent);
        // The value becomes a string by concatenation, so a missing key gives the text "null"
        // before the blank check.
        lessonContent.setText(TextUtils2.isBlank(dataMap.get("lessonContent")+"") ? "" : dataMap.get("lessonContent")+"");

    }

    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // The view and status from the retry callback are ignored; every retry simply reloads.
        loadDataLayout.setOnRetryListener((v, status) -> onRetryLoad(v, status));
    }

    private void initListView() {
        listView = findViewById(R.id.mListView);

        // Rows are recycled, so bindItem sets visibility, text, background and listener in every
        // branch; this stops a reused row from keeping a previous lesson's state or click action.
        adapter = new QuickAdapter<Map<String,Object>>(this, R.layout.study_picture_book_item_v4, data) {

            @Override
            protected void convert(BaseAdapterHelper helper, Map<String,Object> item) {
                bindItem(helper, item);
            }
        };

        listView.setAdapter(adapter);
    }

    private void initToolbar() {
        // init fake status bar
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));
        // Paints the status bar white with alpha 0 and switches to light mode so the icons stay
        // readable on white.
        com.jaeger.library.StatusBarUtil.setColor(this,
                getResources().getColor(R.color.white),
                0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void onBackClick(View v){
        finish();
    }

    private void onRetryLoad(View v, int status) {
        loadLessons();
    }

    /**
     * Numeric fields are cast to Double, so the server's JSON numbers must arrive as Double; a
     * missing key gives null and throws when intValue is called.
     */
    private void bindItem(BaseAdapterHelper helper, final Map<String,Object> item) {

        helper.setText(R.id.lessonTitle, item.get("lessonTitle")+"");


        // Status 0 means not started: the badge is hidden, and the study info is made INVISIBLE
        // rather than GONE, so the row keeps its height.
        int studyStatus = ((Double) item.get("studyStatus")).intValue();
        if(studyStatus == 0){
            helper.setVisible(R.id.status, false);
            helper.getView(R.id.studyInfo).setVisibility(View.INVISIBLE);
        }else{
            helper.getView(R.id.studyInfo).setVisibility(View.VISIBLE);
            helper.setText(R.id.studyDuration, item.get("studyDuration")+"");
            int progress = ((Double) item.get("progress")).intValue();
            helper.setText(R.id.progress, progress+"%");
            helper.setText(R.id.studySum, ((Double) item.get("studySum")).intValue()+"");

            helper.setVisible(R.id.status, true);

            // Status 1 with progress 40 shows a yellow "进行中" badge; status 1 with progress 100, or
            // status 2 with any progress, shows a green "已完成" badge.
            if(studyStatus == 1 && progress < 100){
                helper.setText(R.id.status, "进行中");
                helper.setTextColor(R.id.status, getResources().getColor(R.color.yellow));
            }else{
                helper.setText(R.id.status, "已完成");
                helper.setTextColor(R.id.status, getResources().getColor(R.color.green));
            }
        }

        helper.setOnClickListener(R.id.toContent, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showLessonDialog(item);
            }
        });

        // Only finished lessons (status 2) get an active transcript button; reportId 57.0 is sent
        // as "57". In every other case the listener is cleared so a recycled row cannot open an
        // old report.
        if(studyStatus == 2){
            helper.setBackgroundRes(R.id.toLook, R.drawable.bg_btn_yellow_corner);
            helper.setOnClickListener(R.id.toLook, new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StudyPictureBookActivity.this, StudyNaturalStudyTranscript.class);
                    intent.putExtra("reportId", ""+((Double) item.get("reportId")).intValue());
                    startActivity(intent);
                }
            });

        }else{
            helper.setBackgroundRes(R.id.toLook, R.drawable.bg_btn_gray_corner);
            helper.setOnClickListener(R.id.toLook, null);
        }

        // tipType -1 shows a not-activated notice whatever the status. tipType 0 shows an expired
        // notice for status 1 or 2, and any other tipType allows the real action. A status other
        // than 1 or 2 gets a grey button with no action, unless tipType is -1.
        int tipType = ((Double) item.get("tipType")).intValue();

        if(tipType == -1){
            helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
            helper.setText(R.id.toStudy, "开始学习");
            helper.setOnClickListener(R.id.toStudy, new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(StudyPictureBookActivity.this).setTitle("提示：").setMessage("您还未开通少儿绘本课，请联系您的授课教师开通此课程！").setPositiveButton("确定", null).show();
                }
            });
        }else{

            if(studyStatus == 2){ // 已完成 再学一次 按钮
                if(tipType == 0){
                    helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                    helper.setText(R.id.toStudy, "再学一次");
                    helper.setOnClickListener(R.id.toStudy, new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(StudyPictureBookActivity.this).setTitle("提示：").setMessage("您的少儿绘本课程已过期，请联系您的所属教师开通课程，即可学习！").setPositiveButton("确定", null).show();
                        }
                    });
                }else{
                    helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                    helper.setText(R.id.toStudy, "再学一次");
                    helper.setOnClickListener(R.id.toStudy, new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            studyAgain(item);
                        }
                    });
                }

            }else if(studyStatus==1){

                if(tipType == 0){
                    helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                    helper.setText(R.id.toStudy, "开始学习");
                    helper.setOnClickListener(R.id.toStudy, new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(StudyPictureBookActivity.this).setTitle("提示：").setMessage("您的少儿绘本课程已过期，请联系您的所属教师开通课程，即可学习！").setPositiveButton("确定", null).show();
                        }
                    });
                }else{

                    // Both branches open the same study screen with the whole row map. Only the
                    // label differs: progress 0 gives "开始学习", and any other value gives "继续学习".
                    int progress = ((Double) item.get("progress")).intValue();

                    if (progress == 0) {
                        helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                        helper.setText(R.id.toStudy, "开始学习");
                        helper.setOnClickListener(R.id.toStudy, new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(StudyPictureBookActivity.this, StudyPictureBookStudy.class);
                                // The explicit cast requires the parsed map object to implement
                                // Serializable.
                                intent.putExtra("dateMap", (Serializable) item);
                                startActivity(intent);
                            }
                        });
                    }else{
                        helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                        helper.setText(R.id.toStudy, "继续学习");
                        helper.setOnClickListener(R.id.toStudy, new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(StudyPictureBookActivity.this, StudyPictureBookStudy.class);
                                intent.putExtra("dateMap", (Serializable) item);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }else{

                helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_gray_corner);
                helper.setText(R.id.toStudy, "开始学习");
                helper.setOnClickListener(R.id.toStudy, null);
            }
        }

    }


    /**
     *  远程获取章节列表，并刷新列表
     */
    private void loadLessons(){
        // The request is tagged with this activity and bypasses the cache, so every load, retry or
        // event fetches fresh data.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        PostRequest request = OkGo.post(ApiEndpoints.buildApiUrl("studyNaturalPhonics/index4"));
        request.tag(this);
        request.cacheMode(CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<List<Map<String,Object>>>>(this) {

            @Override
            public void onError(Response<Resp<List<Map<String,Object>>>> response) {
                // Transport or parse failures go to the shared base-class handler, which receives
                // the load layout.
                StudyPictureBookActivity.this.handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<List<Map<String,Object>>>> response) {
                Resp<List<Map<String,Object>>> resp = response.body();
                // Only code "0" counts as success. A null or empty list then shows EMPTY, and any
                // other code toasts the server's message and shows ERROR.
                if("0".equals(resp.getCode())) {

                    List<Map<String,Object>> list = resp.getData();
                    if(list!=null && list.size()>0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        StudyPictureBookActivity.this.data = list;

                        // Clearing before addAll makes the adapter hold exactly the new rows, not
                        // the old ones plus the new ones; notifyDataSetChanged then rebinds every
                        // visible row.
                        StudyPictureBookActivity.this.adapter.clear();
                        StudyPictureBookActivity.this.adapter.addAll(StudyPictureBookActivity.this.data);
                        StudyPictureBookActivity.this.adapter.notifyDataSetChanged();
                    }else{
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                }else{
                    ToastUtils.showShortToast(StudyPictureBookActivity.this, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }


    /**
     * Only reachable from a finished row whose tipType is neither -1 nor 0. planId 12.0 is posted
     * as "12".
     */
    private void studyAgain(Map map){
        if(map!=null){
            String planId = ""+((Double) map.get("planId")).intValue();

            BodyRequest request = OkGo.post(ApiEndpoints.buildApiUrl("studyNaturalPhonics/studyAgain"));
            request.tag(this);
            request.cacheMode(CacheMode.NO_CACHE);

            // 设 置 参 数
            request.params("planId", planId);

            request.execute(new DialogCallback<Resp<Map<String,Object>>>(this) {

                @Override
                public void onError(Response<Resp<Map<String,Object>>> response) {
                    // A failed request leaves the row unchanged, so the user can tap again.
                    ToastUtils.showShortToast(StudyPictureBookActivity.this,"请求失败，请重试");

                }

                @Override
                public void onSuccess(Response<Resp<Map<String,Object>>> response) {
                    Resp<Map<String,Object>> resp = response.body();
                    if("0".equals(resp.getCode())) {

                        // The row map is the same object the adapter shows, so these writes take
                        // effect on redraw. They are stored as Double so the casts in bindItem
                        // still work. After the redraw the row has status 1 and progress 0: a
                        // yellow "进行中" badge, a grey transcript button, and "开始学习" opening the
                        // study screen. reportId is a String here, but it is only read when status
                        // is 2.
                        map.put("studyDuration", "00m00s");
                        map.put("studyStatus", 1.0);
                        map.put("progress", 0.0);
                        map.put("reportId", "0");

                        adapter.notifyDataSetChanged();

                    }else{
                        ToastUtils.showShortToast(StudyPictureBookActivity.this, resp.getMsg());
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the init methods look up their views. The adapter and load
        // layout must exist before loadLessons, whose callbacks use them.
        setContentView(R.layout.study_picture_book_v4);

        initToolbar();
        initView();
        initListView();

        loadLessons();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // An event with code 39, delivered on the main thread, triggers a full reload so the list
        // picks up progress made elsewhere.
        if (event.getCode() == 39) {
            loadLessons();
        }
    }
}
