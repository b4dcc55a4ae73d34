/*
 * Shows a learner's word-review counts and starts review sessions from them. loadStats fetches the
 * counts, and showStats fills the numbers and wires every tile and the start button. The start
 * button either opens the memory screen at once (study mode MODE_THREE) or fetches a review list
 * and binds the MkfileDownLoad service to download its files first. serviceBound is shared by the
 * service callback and onDestroyView, so the service is unbound at most once. An EventBus event
 * with code 18 reloads the counts.
 */
package cn.garvevel.phone.page.study_v4.word.review;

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
import cn.garvevel.phone.page.study_v4.word.StudyWordActivity;
import cn.garvevel.phone.page.study_v4.word.review.today.StudyWordTodayMemory;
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

public class StudyWordReviewFragment extends LazyLoadFragment {

    /**
     * Shared constants: reviewNumIndex is compared with MODE_ZERO..MODE_TWO, and
     * studyActivity.studyMode is compared with MODE_THREE.
     */
    public final static int MODE_ZERO = 0;
    public final static int MODE_ONE = 1;
    public final static int MODE_TWO = 2;
    public final static int MODE_THREE = 3;
    public final static int MODE_FOUR = 4;

    private View rootView;
    private LoadDataLayout loadDataLayout;
    /**
     * Set in createContentView by casting the host activity, so this fragment must sit in a
     * StudyWordActivity; its studyMode field is read for every review request.
     */
    private StudyWordActivity studyActivity;

    private LinearLayout toTotalLayout;
    private TextView totalNumView;

    /* 今日学习单词 */
    private LinearLayout toTodayLearnedLayout;
    private TextView learnedNumView;

    private LinearLayout toFutureLayout;
    private TextView futureNumView;

    private LinearLayout toLaojiLayout;
    private TextView laojiNumView;

    private LinearLayout toTodayLayout;
    private TextView todayNumView;

    /* 选择复习数量 */
    private LinearLayout toSelectNumLayout;
    private TextView selectedNumText;
    /* 开始复习 */
    private Button toReviewButton;

    /**
     * Index into the three dialog options and the studySize mapping: 0 gives "5", 1 gives "7", 2
     * gives "9".
     */
    private int reviewNumIndex = 0;/*默认为第一个(5题)*/
    /**
     * Holds the result of bindService and is cleared on unbind, so onFinish and onDestroyView call
     * unbindService only while a binding exists.
     */
    private boolean serviceBound = false;

    /**
     * Bound by startReviewDownload; once connected it starts the download at once, passing a
     * callback that drives a progress dialog and opens the memory screen when done.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MkfileDownLoad.DownloadBinder binder = (MkfileDownLoad.DownloadBinder) service;
            binder.getService().start(new MkfileDownLoad.DownloadCallback() {
                // Created in onStart, so onProgress and onFinish rely on onStart having run first.
                StudyMkFileDownDialog downDialog = null;
                @Override
                public void onStart() {
                    downDialog = new StudyMkFileDownDialog(context, R.style.Dialog);
                    downDialog.showDialog();
                    // The dialog is a square two thirds of the screen width, divided before
                    // multiplying: a width of 1000 gives 1000/3 = 333, then 666.
                    int h = StatusBarUtil.getScreenWidth(activity);
                    int width32 = h/3*2;
                    downDialog.setSize(width32,width32);
                }
                @Override
                public void onProgress(int progressNum,String fileName) {
                    Log.d("下载日志",""+progressNum+"%   "+fileName);
                    downDialog.setProgress(progressNum);
                    downDialog.setFileName(fileName);
                }
                @Override
                public void onFinish(int type,List<Map<String, Object>> dataList, Map<String,Object> dataMap) {
                    downDialog.dismiss();
                    // Unbinding here ends the service's binding as soon as the files are ready
                    // instead of waiting for the view to be destroyed.
                    if(serviceBound)
                    {
                        activity.unbindService(serviceConnection);
                        serviceBound = false;
                    }
                    Logger.d("下载完成，解除服务");
                    // Only a finish of type 0, the type startReviewDownload puts in its intent,
                    // opens the memory screen with the downloaded list.
                    if(type==0)
                    {
                        Intent intent = new Intent(context, StudyWordTodayMemory.class);
                        intent.putExtra("data",(Serializable) dataList);
                        intent.putExtra("studyMode",studyActivity.studyMode);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void bindViews()
    {
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        // The retry button on the error or empty state simply repeats the stats request.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadStats();
            }
        });

        toTotalLayout = rootView.findViewById(R.id.toTotal);
        totalNumView = rootView.findViewById(R.id.totalNum);
        toTodayLearnedLayout = rootView.findViewById(R.id.toTodayLearned);
        learnedNumView = rootView.findViewById(R.id.learnedNum);
        toFutureLayout = rootView.findViewById(R.id.toFuture);
        futureNumView = rootView.findViewById(R.id.futureNum);
        toLaojiLayout = rootView.findViewById(R.id.toLaoji);
        laojiNumView = rootView.findViewById(R.id.laojiNum);
        toTodayLayout = rootView.findViewById(R.id.toToday);
        todayNumView = rootView.findViewById(R.id.todayNum);

        toSelectNumLayout = rootView.findViewById(R.id.toSelectNum);
        selectedNumText = rootView.findViewById(R.id.num);
        toReviewButton = rootView.findViewById(R.id.toReview);
    }

    /**
     * Numbers in the parsed JSON map arrive as Double, so each one is unboxed and cast to int,
     * dropping any fraction (12.0 becomes 12).
     */
    private void showStats(Map<String,Object> dataMap)
    {
        int totalSum = (int)(((Double)dataMap.get("totalSum"))+0);
        int todayStudySum = (int)(((Double)dataMap.get("todayStudySum"))+0);
        int futureSum = (int)(((Double)dataMap.get("futureSum"))+0);
        int laojiSum = (int)(((Double)dataMap.get("laojiSum"))+0);
        int todaySum = (int)(((Double)dataMap.get("todaySum"))+0);
        int overdueSum = (int)(((Double)dataMap.get("overdueSum"))+0);

        totalNumView.setText(""+totalSum);
        learnedNumView.setText(""+todayStudySum);
        futureNumView.setText(""+futureSum);
        laojiNumView.setText(""+laojiSum);
        // The today tile shows the due and overdue counts joined by a plus sign, e.g. todaySum 3
        // and overdueSum 2 show "3+2".
        todayNumView.setText(""+todaySum+"+"+overdueSum);

        // Listeners are attached here rather than in bindViews, so the tiles do nothing until
        // stats have loaded once; each reload replaces them.
        toTotalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, StudyWordReviewTotal.class));
            }
        });
        toTodayLearnedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, StudyWordReviewLearned.class));
            }
        });
        toFutureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, StudyWordReviewFuture.class));
            }
        });
        toLaojiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, StudyWordReviewLaoji.class));
            }
        });
        toTodayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, StudyWordReviewToday.class);
                intent.putExtra("studyMode",studyActivity.studyMode);
                startActivity(intent);
            }
        });
        toSelectNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReviewCountDialog();
            }
        });
        toReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A value of 1 blocks any review and shows a notice; any other value goes on to
                // start a review.
                int isReviewExpired = app.session.getMemberInfo().getIsReviewExpired();
                if(isReviewExpired==1)
                {
                    new AlertDialog.Builder(context)
                            .setTitle("提示：")
                            .setMessage("您的账号复习功能已过期，请联系开课老师！")
                            .setPositiveButton("确定",null)
                            .setCancelable(false)
                            .show();
                }else{
                    // In MODE_THREE the review list is opened directly with no file download;
                    // every other mode goes through the download service.
                    if(studyActivity.studyMode == MODE_THREE)
                    {
                        startTodayMemory();
                    }else{
                        startReviewDownload();
                    }
                }
            }
        });
    }

    /**
     * 获取复习统计数量
     */
    private void loadStats()
    {
        // Shows the loading state until one of the callbacks sets success, empty or error.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        String url = ApiEndpoints.buildApiUrl("studyWord/findWordReviewStat");
        ((com.lzy.okgo.request.PostRequest)com.lzy.okgo.OkGo.post(url)
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout,response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // A response code of "0" is success; any other code shows the server
                        // message and switches the layout to its error state.
                        if("0".equals(resp.getCode()))
                        {
                            Map<String,Object> data = resp.getData();
                            // A null or empty data map counts as no data, so the empty state is
                            // shown and showStats is not called.
                            if(data!=null&&data.size()>0)
                            {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                showStats(data);
                            }else{
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        }else{
                            ToastUtils.showShortToast(context,resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    /**
     * 开启下载服务
     */
    private void startReviewDownload()
    {
        // The size defaults to "5", which also covers any reviewNumIndex other than 0, 1 or 2.
        String studySize = "5";
        if(MODE_ZERO == reviewNumIndex)
        {
            studySize = "5";
        }else if(MODE_ONE == reviewNumIndex)
        {
            studySize = "7";
        }else if(MODE_TWO == reviewNumIndex)
        {
            studySize = "9";
        }
        String url = ApiEndpoints.buildApiUrl("studyWordReview/reviewList");
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(url).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("studySize",studySize);
        request.params("studyMode",studyActivity.studyMode);
        // Here the response data is read as a list of word maps, which is handed to the download
        // service.
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
            @Override
            public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                handleRequestError(null,response);
            }

            @Override
            public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                if("0".equals(resp.getCode()))
                {
                    List<Map<String, Object>> dataList = resp.getData();
                    // A null or empty list does nothing: no service is bound and no message is
                    // shown.
                    if(dataList!=null&&dataList.size()>0)
                    {
                        Intent intent = new Intent(context, MkfileDownLoad.class);
                        intent.putExtra("data",(Serializable) dataList);
                        // Type 0 is the value onFinish checks before opening StudyWordTodayMemory.
                        intent.putExtra("type",0);
                        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected then
                        // starts the download.
                        serviceBound = activity.bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
                    }
                }else{
                    ToastUtils.showShortToast(context,resp.getMsg());
                }
            }
        });
    }

    /**
     * 开始复习（不需下载）
     */
    private void startTodayMemory()
    {
        // Same size mapping as startReviewDownload: index 0 gives "5", 1 gives "7", 2 gives "9",
        // anything else keeps "5".
        String studySize = "5";
        if(MODE_ZERO == reviewNumIndex)
        {
            studySize = "5";
        }else if(MODE_ONE == reviewNumIndex)
        {
            studySize = "7";
        }else if(MODE_TWO == reviewNumIndex)
        {
            studySize = "9";
        }
        String url = ApiEndpoints.buildApiUrl("studyWordReview/reviewList");
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(url).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("studySize",studySize);
        request.params("studyMode",studyActivity.studyMode);
        // Same endpoint and parameters as startReviewDownload, but here the response data is read
        // as a single map and passed straight to StudyWordTodayMemory.
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null,response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if("0".equals(resp.getCode()))
                {
                    Map<String,Object> dataMap = resp.getData();
                    if(dataMap!=null&&dataMap.size()>0)
                    {
                        Intent intent = new Intent(context, StudyWordTodayMemory.class);
                        intent.putExtra("data",(Serializable) dataMap);
                        intent.putExtra("studyMode",studyActivity.studyMode);
                        startActivity(intent);
                    }
                }else{
                    ToastUtils.showShortToast(context,resp.getMsg());
                }
            }
        });
    }

    /**
     * 【5题、7题、9题】弹框
     */
    private void showReviewCountDialog()
    {
        // The option order matches the reviewNumIndex mapping, so picking "7题" stores index 1 and
        // later sends studySize "7".
        final String[] options = new String[]{"5题","7题","9题"};
        new AlertDialog.Builder(context)
                .setTitle("复习数量")
                .setSingleChoiceItems(options, reviewNumIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        // Picking an item closes the dialog at once and updates both the stored
                        // index and the label; cancel leaves both as they were.
                        dialog.dismiss();
                        reviewNumIndex = index;
                        selectedNumText.setText(options[reviewNumIndex]);
                    }
                })
                .setNegativeButton("取消",null)
                .show();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from a container are not applied to the
        // root view.
        rootView = inflater.inflate(R.layout.study_word_review_v4, null);
        studyActivity = (StudyWordActivity) activity;
        bindViews();
        return rootView;
    }

    @Override
    protected void loadData() {
        //加载数据
        loadStats();
    }

    @Override
    public void onDestroyView()
    {
        // Any exception from unbinding is swallowed so the view can still be destroyed;
        // serviceBound is cleared only if the unbind succeeds.
        try{
            if(serviceBound)
            {
                activity.unbindService(serviceConnection);
                serviceBound = false;
            }
        }catch (Exception e){
        }
        super.onDestroyView();
    }

    /**
     * Runs on the main thread, so loadStats can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event){
        if(event.getCode() == 18)
        {
            /* 更新复习数据 */
            loadStats();
        }
    }

}
