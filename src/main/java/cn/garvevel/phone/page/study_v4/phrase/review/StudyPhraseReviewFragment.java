/*
 * Shows the phrase review counts fetched from the server and starts a review session. A successful
 * count load fills the counters and wires each panel to its detail screen. The count dialog sets
 * studySizeIndex, which startReview turns into a question count posted to the start endpoint. The
 * returned items go to the download service over a bound connection, whose callback drives a
 * progress dialog and, once finished, unbinds and opens today's memory screen. serviceBound is
 * shared by that callback and onDestroyView, and an event with code 21 reloads the counts.
 */
package cn.garvevel.phone.page.study_v4.phrase.review;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.phrase.review.today.StudyPhraseTodayMemory;
import cn.garvevel.phone.service.MkfileDownLoad;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.StudyMkFileDownDialog;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功    能：短语复习界面
 */
public class StudyPhraseReviewFragment extends LazyLoadFragment {

    private Button startReviewButton;
    private View rootView;
    private LoadDataLayout loadDataLayout;
    private LinearLayout totalLayout;
    private TextView totalNumText;
    private LinearLayout todayLearnedLayout;
    private TextView learnedNumText;
    private LinearLayout futureLayout;
    private TextView futureNumText;
    private LinearLayout laojiLayout;
    private TextView laojiNumText;
    private LinearLayout todayLayout;
    private TextView todayNumText;
    private LinearLayout selectNumLayout;
    private TextView numText;

    /**
     * Index values of the size choices in showCountDialog; startReview compares studySizeIndex
     * against TYPE_ZERO to TYPE_TWO to pick 5, 7 or 9 questions.
     */
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    /**
     * Position of the chosen item in the count dialog, starting at 0, the 5-question choice.
     */
    private int studySizeIndex = 0;
    /**
     * True only between a bindService call that returned true and the unbind in onFinish or
     * onDestroyView. Checking it keeps unbindService from being called on a connection that is not
     * bound.
     */
    private boolean serviceBound = false;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_phrase_review_v4, null);
        // The views must be looked up before loadStatistics runs, since it sets the status of
        // loadDataLayout straight away.
        initViews();
        return rootView;
    }

    @Override
    protected void loadData() {
        loadStatistics();
    }

    private void initViews(){
        loadDataLayout = (LoadDataLayout)rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout
                .setOnRetryListener(new LoadDataLayout.OnRetryListener() {

                    @Override
                    public void onRetry(View view, int status) {
                        // Retrying after an error or empty state repeats the whole statistics
                        // request, which puts the layout back into LOADING.
                        loadStatistics();
                    }
                });
        totalLayout = (LinearLayout)rootView.findViewById(R.id.toTotal);
        totalNumText = (TextView)rootView.findViewById(R.id.totalNum);
        todayLearnedLayout = (LinearLayout)rootView.findViewById(R.id.toTodayLearned);
        learnedNumText = (TextView)rootView.findViewById(R.id.learnedNum);
        futureLayout = (LinearLayout)rootView.findViewById(R.id.toFuture);
        futureNumText = (TextView)rootView.findViewById(R.id.futureNum);
        laojiLayout = (LinearLayout)rootView.findViewById(R.id.toLaoji);
        laojiNumText = (TextView)rootView.findViewById(R.id.laojiNum);
        todayLayout = (LinearLayout)rootView.findViewById(R.id.toToday);
        todayNumText = (TextView)rootView.findViewById(R.id.todayNum);
        selectNumLayout = (LinearLayout)rootView.findViewById(R.id.toSelectNum);
        numText = (TextView)rootView.findViewById(R.id.num);
        startReviewButton = (Button)rootView.findViewById(R.id.toReview);
    }

    /**
     * Each count arrives in the map as a Double, so it is unboxed as double and truncated to int;
     * every key listed here must be present and numeric, or the unboxing throws. For example,
     * todaySum 4 and overdueSum 2 show as "4+2" in the today panel.
     */
    private void showStatistics(Map<String, Object> data){
        int totalSum = (int)((double)data.get("totalSum"));
        int todayStudySum = (int)((double)data.get("todayStudySum"));
        int futureSum = (int)((double)data.get("futureSum"));
        int laojiSum = (int)((double)data.get("laojiSum"));
        int todaySum = (int)((double)data.get("todaySum"));
        int overdueSum = (int)((double)data.get("overdueSum"));

        totalNumText.setText(""+totalSum);
        learnedNumText.setText(""+todayStudySum);
        futureNumText.setText(""+futureSum);
        laojiNumText.setText(""+laojiSum);
        todayNumText.setText(""+todaySum+"+"+overdueSum);
        // Click listeners are attached only after a successful load, so the panels and the start
        // button do nothing before then; a later reload replaces each listener rather than adding
        // another.
        totalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,StudyPhraseReviewTotal.class));
            }
        });
        todayLearnedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,StudyPhraseReviewLearned.class));
            }
        });
        futureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,StudyPhraseReviewFuture.class));
            }
        });
        laojiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,StudyPhraseReviewLaoji.class));
            }
        });
        todayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,StudyPhraseReviewToday.class));
            }
        });
        selectNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountDialog();
            }
        });
        startReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A member whose review access has expired gets a dialog that can only be closed
                // with its button, and no start request is sent.
                if(app.session.getMemberInfo().getIsReviewExpired()==1){
                    new AlertDialog.Builder(context)
                            .setTitle("提示：").setMessage("您的账号复习功能已过期，请联系开课老师！")
                            .setPositiveButton("确定", null)
                            .setCancelable(false)
                            .show();
                    return;
                }
                startReview();
            }
        });
    }

    /**
     * The layout goes to LOADING first, and then SUCCESS, EMPTY or ERROR depending on the reply; a
     * code other than "0" also shows the server's message.
     */
    private void loadStatistics(){
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhrase/findPhraseReviewStat"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadDataLayout,response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        showStatistics(data);
                    }else{
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * Maps studySizeIndex 0, 1 and 2 to "5", "7" and "9"; any other index keeps the starting value
     * "5". The dialog offers only those three positions.
     */
    private void startReview(){
        String studySize = "5";
        if(TYPE_ZERO == studySizeIndex){
            studySize = "5";
        }else if(TYPE_ONE == studySizeIndex){
            studySize = "7";
        }else if(TYPE_TWO == studySizeIndex){
            studySize = "9";
        }
        com.lzy.okgo.request.base.Request request = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseReview/start"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("studySize", studySize);
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
            @Override
            public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                // No layout is passed, so a failed start does not swap the statistics screen into
                // an error state.
                handleRequestError(null,response);
            }

            @Override
            public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    List<Map<String, Object>> data = resp.getData();
                    // An empty or missing list binds nothing, so no download starts and no screen
                    // opens.
                    if (data != null && data.size() > 0) {
                        Intent serviceIntent = new Intent(context, MkfileDownLoad.class);
                        serviceIntent.putExtra("data", (Serializable) data);
                        serviceIntent.putExtra("type", 3);
                        // The start data goes to the download service with type 3, and the
                        // service's onFinish reports that type back. Only type 3 opens today's
                        // memory screen, so the value sent here must match the check in
                        // onFinish.
                        serviceBound = activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * The list opens with the current choice checked; choosing an item closes the dialog at once,
     * stores its position for startReview and copies the label into numText.
     */
    private void showCountDialog(){
        final String[] choices = {"5题","7题","9题"};
        new AlertDialog.Builder(context)
                .setTitle("复习数量")
                .setSingleChoiceItems(choices, studySizeIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                        studySizeIndex = which;
                        numText.setText(choices[which]);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * On connection the binder is cast to the download service's binder and its start call
     * receives the callback below, which reports progress and completion.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MkfileDownLoad.DownloadBinder downloadBinder = (MkfileDownLoad.DownloadBinder) service;
            downloadBinder.getService().start(new MkfileDownLoad.DownloadCallback() {
                // The dialog is created in onStart, so onProgress and onFinish depend on onStart
                // coming first; if it does not, downloadDialog is null and they throw.
                StudyMkFileDownDialog downloadDialog = null;
                @Override
                public void onStart() {
                    downloadDialog = new StudyMkFileDownDialog(context, R.style.Dialog);
                    downloadDialog.showDialog();
                    // Integer division runs before the doubling, so a 1080-pixel screen gives 360
                    // * 2 = 720, and a 1081-pixel one also gives 720; the dialog is a square of
                    // that side.
                    int screenWidth = (StatusBarUtil.getScreenWidth(activity) / 3) * 2;
                    downloadDialog.setSize(screenWidth, screenWidth);
                }

                @Override
                public void onProgress(int progress,String filePathName) {
                    Log.d("下载日志", progress + "%" + "   " + filePathName);
                    downloadDialog.setProgress(progress);
                    downloadDialog.setFileName(filePathName);
                }

                @Override
                public void onFinish(int type, List<Map<String, Object>> reviewDataList, Map<String, Object> singleTestPaper) {
                    downloadDialog.dismiss();
                    // The flag check keeps this unbind from running again in onDestroyView once it
                    // has been done here.
                    if (serviceBound) {
                        activity.unbindService(serviceConnection);
                        serviceBound = false;
                    }
                    Logger.d("下载完成，解除服务");
                    if(type == 3){
                        Intent intent = new Intent(context, StudyPhraseTodayMemory.class);
                        intent.putExtra("data", (Serializable) reviewDataList);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Releases a connection still bound when the view goes away, for example if the view is
     * destroyed before the download finishes. Any exception from unbinding is swallowed so
     * super.onDestroyView still runs.
     */
    @Override
    public void onDestroyView() {
        try{
            if (serviceBound) {
                activity.unbindService(serviceConnection);
                serviceBound = false;
            }
        }catch (Exception e){}
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // Only events with code 21 matter here; they refresh the counters shown on this screen.
        if(event.getCode() == 21){
            loadStatistics();
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }
}
