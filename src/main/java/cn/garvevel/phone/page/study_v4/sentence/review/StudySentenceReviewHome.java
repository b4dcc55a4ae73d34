/*
 * Shows the sentence-review statistics from the server, lets the user pick a review size, and
 * starts a review session. The lazy load hook, the retry button and EventBus code 23 all call
 * loadStats, whose successful result goes to showStats to fill the counters and attach the tile
 * listeners. Starting a review fetches the session items and binds the MkfileDownLoad service with
 * them. The service connection shows a progress dialog, unbinds on finish and then opens
 * StudySentenceTodayMemory with the returned list. isServiceBound is shared by that callback and
 * onDestroyView so the service is unbound only once.
 */
package cn.garvevel.phone.page.study_v4.sentence.review;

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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.sentence.review.today.StudySentenceTodayMemory;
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

public class StudySentenceReviewHome extends LazyLoadFragment {


    public static final int MODE_0=0;
    public static final int MODE_1=1;
    public static final int MODE_2=2;
    public static final int MODE_3=3;
    public static final int MODE_4=4;


    private View rootView;
    private LoadDataLayout loadDataLayout;
    private LinearLayout totalLayout;
    private TextView totalNumText;
    private LinearLayout learnedLayout ;
    private TextView learnedNumText ;
    private LinearLayout futureLayout;

    private TextView futureNumText;
    private LinearLayout laojiLayout;
    private TextView laojiNumText;
    private LinearLayout todayLayout;
    private TextView todayNumText;
    private LinearLayout selectNumLayout;
    private TextView numText;
    private Button reviewButton;

    /**
     * Index of the chosen option in the count dialog's array (0 to 2). startReview maps it to the
     * request size, and the default 0 asks for 5 items.
     */
    private int selectedIndex=0;



    @Override
    protected void loadData() {
        // Called by LazyLoadFragment when the page should first fetch its data, so stats are
        // requested only then.
        loadStats();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.study_sentence_review_v4,null);
        // bindViews reads every view from rootView, so it must run after the inflate above.
        bindViews();
        return rootView;
    }

    private void bindViews() {
        loadDataLayout = (LoadDataLayout)rootView.findViewById(R.id.mLoadDataLayout);
        // The retry action on the error or empty state repeats the same stats request.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadStats();
            }
        });
        totalLayout=(LinearLayout)rootView.findViewById(R.id.toTotal);
        totalNumText=(TextView) rootView.findViewById(R.id.totalNum);

        learnedLayout=(LinearLayout)rootView.findViewById(R.id.toTodayLearned);
        learnedNumText=(TextView) rootView.findViewById(R.id.learnedNum);

        futureLayout=(LinearLayout)rootView.findViewById(R.id.toFuture);
        futureNumText=(TextView) rootView.findViewById(R.id.futureNum);


        laojiLayout=(LinearLayout)rootView.findViewById(R.id.toLaoji);
        laojiNumText=(TextView) rootView.findViewById(R.id.laojiNum);

        todayLayout=(LinearLayout)rootView.findViewById(R.id.toToday);
        todayNumText=(TextView) rootView.findViewById(R.id.todayNum);


        selectNumLayout=(LinearLayout)rootView.findViewById(R.id.toSelectNum);
        numText=(TextView) rootView.findViewById(R.id.num);
        reviewButton=(Button) rootView.findViewById(R.id.toReview);

    }


    /**
     * Each counter is expected as a Double in the map. The cast chain unboxes it and truncates it
     * to int, so 12.0 shows as "12". A missing key gives null and makes the unboxing throw a
     * NullPointerException.
     */
    private void showStats(Map<String,Object> data) {
        int totalSum=  (int) ((double) ((Double)data.get("totalSum")));
        int todayStudySum=  (int) ((double) ((Double)data.get("todayStudySum")));
        int futureSum=  (int) ((double) ((Double)data.get("futureSum")));
        int laojiSum=  (int) ((double) ((Double)data.get("laojiSum")));
        int todaySum=  (int) ((double) ((Double)data.get("todaySum")));
        int overdueSum=  (int) ((double) ((Double)data.get("overdueSum")));
        totalNumText.setText(totalSum+"");
        learnedNumText.setText(todayStudySum+"");
        futureNumText.setText(futureSum+"");
        laojiNumText.setText(laojiSum+"");
        // The today tile shows two separate numbers joined by a plus sign, not their sum: todaySum
        // 3 and overdueSum 2 display as "3+2".
        todayNumText.setText(todaySum+"+"+overdueSum);

        // Listeners are attached only here, so the tiles and the review button do nothing until
        // one stats load succeeds. Each reload replaces the previous listeners.
        totalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, StudySentenceReviewTotal.class));
            }
        });
        learnedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, StudySentenceReviewLearned.class));
            }
        });
        futureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, StudySentenceReviewFuture.class));
            }
        });
        laojiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, StudySentenceReviewLaoji.class));
            }
        });
        todayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, StudySentenceReviewToday.class));
            }
        });
        selectNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountDialog( );
            }
        });
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A member whose isReviewExpired flag is 1 gets a blocking dialog, and no review
                // request is sent.
                if(app.session.getMemberInfo().getIsReviewExpired()==1){
                    new AlertDialog.Builder(context)
                            .setTitle("提示：")
                            .setMessage("您的账号复习功能已过期，请联系开课老师！")
                            .setPositiveButton("确定",null)
                            .setCancelable(false)
                            .show();
                    return ;
                }

                startReview();
            }
        });
    }

    /**
     * Puts the layout into its loading state, then posts uncached. A "0" code with a non-empty map
     * gives SUCCESS and fills the page. A null or empty map gives EMPTY. Any other code shows the
     * server message and sets ERROR. Transport failures go to handleRequestError with this layout.
     */
    private void loadStats() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        PostRequest<Resp<Map<String,Object>>> tRequest= OkGo.<Resp<Map<String,Object>>>post(ApiEndpoints.buildApiUrl("studySentence/findSentenceReviewStat"))
                .tag(this);
           tRequest.cacheMode(CacheMode.NO_CACHE);
        tRequest.execute(new JsonCallback<Resp<Map<String,Object>>>(context) {
            @Override
            public void onError(Response<Resp<Map<String,Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String,Object>>> response) {
                Resp<Map<String,Object>> entity = response.body();
                if("0".equals(entity.getCode())){
                    Map<String,Object> data=entity.getData();
                    if(data!=null && data.size()>0){
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        showStats(data);

                    }else{
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                }else{
                    ToastUtils.showShortToast(context, entity.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }
    /**
     * Turns selectedIndex into the studySize parameter: 0 gives "5", 1 gives "7", 2 gives "9", and
     * any other value keeps "5".
     */
    private void startReview() {



        String tempNum="5";
        if(selectedIndex!=0){
            if(1==selectedIndex){
                tempNum="7";
            }
            if(2==selectedIndex){
                tempNum="9";
            }
        }
        PostRequest<Resp<List<Map<String,Object>>>> tRequest2=OkGo.<Resp<List<Map<String,Object>>>>post(ApiEndpoints.buildApiUrl("studySentenceReview/start"))
                .tag(this);
        tRequest2.cacheMode(CacheMode.NO_CACHE)
        .params("studySize",tempNum);
        tRequest2.execute(new JsonCallback<Resp<List<Map<String,Object>>>>(context) {

            @Override
            public void onError(Response<Resp<List<Map<String,Object>>>> response) {
                // A null layout is passed, so a failed start leaves the stats page in its current
                // state.
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<List<Map<String,Object>>>> response) {
                Resp<List<Map<String,Object>>> entity = response.body();
                if("0".equals(entity.getCode())){
                    List<Map<String,Object>> data=entity.getData();
                    // A "0" response with no items starts nothing and shows no message.
                    if(data!=null && data.size()>0){
                        Intent tIntent2=new Intent(context,MkfileDownLoad.class);
                        tIntent2.putExtra("data", (Serializable) data);
                        // Type 1 is handed to the service and comes back in onFinish, where it
                        // selects opening the memory screen.
                        tIntent2.putExtra("type",1);
                        // The download service receives the session items through the intent. The
                        // result is kept so the connection is unbound exactly once, here or in
                        // onDestroyView.
                        isServiceBound =  activity.bindService(tIntent2, downloadConnection, Context.BIND_AUTO_CREATE);


                    }
                }else{
                    ToastUtils.showShortToast(context, entity.getMsg());
                }
            }
        });
    }


    /**
     * The dialog opens on the current choice. Tapping an item closes it, stores the index and
     * updates the label. Cancel keeps the earlier choice.
     */
    private void showCountDialog(){

        final String[] countArray = new String[]{"5题", "7题", "9题"};

        new AlertDialog.Builder( context)
                .setTitle("复习数量")
                .setSingleChoiceItems(countArray, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        selectedIndex=which;
                        numText.setText(countArray[which]);
                    }
                })
                .setNegativeButton("取消",null)
                .show();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * True from a successful bindService until one of the two unbind sites clears it. Unbinding a
     * connection that is not bound makes unbindService throw.
     */
    private boolean isServiceBound =false;


    private ServiceConnection downloadConnection  =new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's DownloadBinder to reach the service instance and
            // start the download with a callback.
            MkfileDownLoad downService = ((MkfileDownLoad.DownloadBinder)service).getService();
            downService.start(new MkfileDownLoad.DownloadCallback() {

                // The dialog is created in onStart. onProgress and onFinish use it without a null
                // check, so they depend on onStart being called first.
                StudyMkFileDownDialog dialog=null;
                @Override
                public void onStart() {
                    dialog=new StudyMkFileDownDialog(context, R.style.Dialog);
                    dialog.showDialog();
                    // The dialog is a square two thirds of the screen width: a 1080-pixel width
                    // gives 1080/3*2 = 720.
                    int curWight=StatusBarUtil.getScreenWidth(activity)/3*2;
                    dialog.setSize(curWight,curWight);
                }

                @Override
                public void onProgress(int process, String message) {
                    Log.d("下载日志", process+"%   "+message );
                    dialog.setProgress(process);
                    dialog.setFileName(message);
                }

                @Override
                public void onFinish(int type,List<Map<String, Object>> dataList, Map<String, Object> config) {
                    dialog.dismiss();
                    // The service is unbound before the next screen opens, and the flag is cleared
                    // so onDestroyView does not unbind it again.
                    if(isServiceBound){
                        activity.unbindService(downloadConnection);
                        isServiceBound =false;
                    }
                    Logger.d("下载完成，解除服务");
                    if(1 ==type){
                        Intent tIntent=new Intent(context, StudySentenceTodayMemory.class);
                        tIntent.putExtra("data",(Serializable)dataList);
                        startActivity(tIntent);
                    }
                }
            });

        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onDestroyView() {

         // If a download is still bound when the view goes away, the connection is released here.
         // Any exception from the unbind is ignored so super.onDestroyView still runs.
         try {
            if(isServiceBound ){
                activity.unbindService(downloadConnection);
                isServiceBound =false;
            }
         } catch (Exception e) {
         }

         super.onDestroyView();

     }


    /**
     * Runs on the main thread. Only event code 23 triggers a reload of the counters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        if(event.getCode()== 23 ){
            loadStats();
        }

    }
}
