/*
 * Shows the sentence review tasks due today as a paged list fetched from the findReview endpoint,
 * filtered by the textbook, unit and lesson ids chosen in a popup. The user either ticks tasks or
 * picks a count of 5, 7 or 9, and startReview posts that choice to the review start endpoint. A
 * non-empty reply is handed to the MkfileDownLoad service through bindService; its callback shows
 * a progress dialog, unbinds, and for type 1 opens StudySentenceTodayMemory with the returned
 * list. dataList is the single list behind the adapter and also carries each row's local
 * "isSelect" flag. pageNum, isLastPageLoaded and requestSeq drive paging and drop stale responses.
 */
package cn.garvevel.phone.page.study_v4.sentence.review;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow2;
import cn.garvevel.phone.page.study_v4.sentence.review.today.StudySentenceTodayMemory;
import cn.garvevel.phone.service.MkfileDownLoad;
import cn.garvevel.phone.ui.CircularProgressView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.StudyMkFileDownDialog;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudySentenceReviewToday extends BaseActivity {

    private Toolbar toolbar;
    private ImageView topMoreButton;
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter adapter;
    private CheckBox selectAllCheckBox;
    private LinearLayout selectNumLayout;
    private TextView selectNumText;
    private Button reviewButton;
    /**
     * Next page to request; it starts at 1, is reset to 1 on reload and only advances after a
     * successful page that is not the last one.
     */
    private int pageNum=1;
    /**
     * Set once the server's total_page equals the page just loaded; while true, load-more gestures
     * request nothing.
     */
    private boolean isLastPageLoaded=false;
    /**
     * Bumped on every loadData call; each callback compares its captured value, so when the lesson
     * changes while page 2 is still in flight, the page 2 reply is ignored.
     */
    private int requestSeq = 0;
    /**
     * The same list instance is given to the adapter. Each map is a parsed JSON object whose
     * numeric fields the code casts through double, so they must arrive as Double.
     */
    private List<Map<String, Object>> dataList=new ArrayList<>();
    /**
     * Index into the 5/7/9 choices of showReviewCountDialog; 0 means 5 questions.
     */
    private int reviewCountIndex=0;

    /**
     * Filter ids start empty, are sent with every list request and are replaced only by the lesson
     * popup.
     */
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // Event code 24 triggers a full reload from page 1 and then posts an event with code 23.
        switch (event.getCode()) {
            case 24: {
                loadData(true);
                EventBusUtil.post(new EventBusEvent(23, ""));
                break;
            }
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * Holds bindService's result, so unbinding happens only while bound and at most once, either
     * in onFinish or in onDestroy.
     */
    private boolean isServiceBound=false;
    private ServiceConnection serviceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MkfileDownLoad.DownloadBinder binder=(MkfileDownLoad.DownloadBinder)iBinder;
            // The download starts as soon as the service connects, and each connection gets its
            // own callback holding its own dialog.
            binder.getService().start(new MkfileDownLoad.DownloadCallback() {
                StudyMkFileDownDialog downDialog=null;

                @Override
                public void onStart() {
                    downDialog=new StudyMkFileDownDialog(StudySentenceReviewToday.this,R.style.Dialog);
                    downDialog.showDialog();
                    // Square dialog two thirds of the screen width, with integer division first: a
                    // width of 1000 gives 1000/3 = 333, then 666.
                    int wh= StatusBarUtil.getScreenWidth(StudySentenceReviewToday.this)/3*2;
                    downDialog.setSize(wh, wh);
                }

                @Override
                public void onProgress(int i, String s) {
                    Log.d("下载日志", i + "%   " + s);
                    downDialog.setProgress(i);
                    downDialog.setFileName(s);
                }

                @Override
                public void onFinish(int type, List<Map<String, Object>> list, Map<String, Object> map) {
                    // The service is unbound before any next screen opens; type 1 matches the
                    // "type" extra put on the intent in startReview.
                    downDialog.dismiss();
                    if (isServiceBound){
                        unbindService(serviceConnection);
                        isServiceBound=false;
                    }
                    Logger.d("下载完成，解除服务");
                    if (type==1){
                        Intent intent = new Intent(StudySentenceReviewToday.this, StudySentenceTodayMemory.class);
                        // The list goes into the intent as a Serializable extra, which the extra
                        // API requires.
                        intent.putExtra("data", (Serializable) list);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    private void initSelectViews(){
        selectAllCheckBox=(CheckBox)findViewById(R.id.selectAll);
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Writes the flag into every row loaded so far and redraws; rows appended later by
                // paging carry no flag until touched.
                for (int i=0;i<dataList.size();i++){
                    Map<String, Object> mapData=dataList.get(i);
                    mapData.put("isSelect",b);
                }
                adapter.notifyDataSetChanged();
            }
        });
        selectNumLayout=(LinearLayout)findViewById(R.id.toSelectNum);
        selectNumText=(TextView)findViewById(R.id.num);
        selectNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReviewCountDialog();
            }
        });
        reviewButton=(Button)findViewById(R.id.toReview);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Review is blocked with a non-cancelable notice when the member's isReviewExpired
                // value is 1; any other value starts the review.
                if (app.session.getMemberInfo().getIsReviewExpired() == 1) {
                    new AlertDialog.Builder(StudySentenceReviewToday.this)
                            .setTitle("提示：")
                            .setMessage("您的账号复习功能已过期，请联系开课老师！")
                            .setPositiveButton("确定", null)
                            .setCancelable(false)
                            .show();
                } else {
                    startReview();
                }
            }
        });
    }

    private void initListView(){
        listView=(ListView)findViewById(R.id.mListView);
        // The adapter is built on dataList, so rows always mirror that list.
        adapter=new QuickAdapter<Map<String, Object>>(StudySentenceReviewToday.this
                ,R.layout.study_sentence_review_today_item_v4,dataList) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
        refreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Once the last page has loaded, load-more requests no further page.
                if(!isLastPageLoaded){
                    loadData(false);
                }
            }
        });
    }

    private void initToolbar(){
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        topMoreButton=(ImageView)findViewById(R.id.topMore);
        topMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is opened with 3 and the current ids, so it can show the present
                // selection.
                final LessonFilterWindow2 lessonChooseWindow = new LessonFilterWindow2(StudySentenceReviewToday.this, 3, textbookId, unitId, lessonId);
                lessonChooseWindow.togglePopup(getWindow().getDecorView());
                lessonChooseWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String textbookId_, String unitId_, String lessonId_) {
                        lessonChooseWindow.dismiss();
                        // The new filter is stored first, because loadData reads these fields when
                        // it builds the request.
                        textbookId = textbookId_;
                        unitId = unitId_;
                        lessonId = lessonId_;
                        loadData(true);
                    }
                });
            }
        });
        // Paints the system status bar white and switches it to light mode.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item){
        helper.setText(R.id.sentenceName,""+item.get("sentenceName"));
        helper.setText(R.id.sentenceTranslate,item.get("sentenceTranslate")+"");
        CircularProgressView mCircularProgressView=(CircularProgressView)helper.getView().findViewById(R.id.mCircularProgressView);
        // When isLaoji is 1 the row shows 100% whatever memoryStrength says.
        int isLaoji=(int)((double)item.get("isLaoji"));
        if (isLaoji==1){
            helper.setText(R.id.memoryStrength,100+"%");
            mCircularProgressView.setProgress(100);
        } else {
            // The cast truncates toward zero: 73.9 shows as 73%.
            int memoryStrength=(int)((double)item.get("memoryStrength"));
            helper.setText(R.id.memoryStrength,memoryStrength+"%");
            mCircularProgressView.setProgress(memoryStrength);
        }
        // A status of 1 gets the red label; any other value gets the green one.
        int nextStudyTimeStatus=(int)((double)item.get("nextStudyTimeStatus"));
        if (nextStudyTimeStatus==1){
            helper.setText(R.id.taskStatus ,"超期");
            helper.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(R.color.red));
        } else {
            helper.setText(R.id.taskStatus,"今日");
            helper.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(R.color.green));
        }
        helper.setText(R.id.studyTimeStr,item.get("studyTimeStr")+"");
        helper.setText(R.id.nextStudyTimeStr ,item.get("nextStudyTimeStr")+"");
        helper.setText(R.id.taskTitle,item.get("taskTitle")+"");
        final CheckBox mCheckBox=(CheckBox)helper.getView(R.id.toSelect);
        // The checked state is set on every bind because list rows are recycled; a missing flag
        // counts as unchecked.
        if (item.get("isSelect")!=null&&(boolean)item.get("isSelect")){
            mCheckBox.setChecked(true);
        }else{
            mCheckBox.setChecked(false);
        }
        // A click listener rather than a checked-change listener, so the setChecked calls above
        // never write back into the map. The row's map is found by the adapter position at click
        // time.
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox=(CheckBox)view;
                Map<String, Object> mapData=dataList.get(helper.getPosition());
                mapData.put("isSelect",checkBox.isChecked());
            }
        });
    }

    private void loadData(boolean isReLoad){
        // Reload resets paging and empties the list before unticking select-all, so the select-all
        // listener that this fires loops over nothing.
        if (isReLoad){
            pageNum=1;
            isLastPageLoaded=false;
            dataList.clear();
            adapter.clear();
            selectAllCheckBox.setChecked(false);
            adapter.notifyDataSetChanged();
        }
        // The full-screen loading state appears only for the first page; later pages rely on the
        // refresh layout's footer.
        if (pageNum==1){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Captured per request so the callbacks below can tell whether a newer loadData call has
        // replaced this one.
        final int seq = ++requestSeq;
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentence/findReview"))
                .tag(this)
                .params("page",pageNum+"")
                .params("findType",3)
                .params("textbookId",textbookId)
                .params("unitId",unitId)
                .params("lessonId",lessonId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onFinish() {
                        // Stale requests leave the refresh layout alone so they cannot end the
                        // newer request's spinner.
                        if (seq != requestSeq) {
                            return;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // Only a first-page failure switches the layout to its error view; a
                        // later-page failure is reported without hiding rows already shown.
                        if (pageNum == 1) {
                            handleRequestError(loadDataLayout, response);
                        }else{
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        Resp<Map<String, Object>> resp = response.body();
                        String respCode=resp.getCode();
                        if ("0".equals(respCode)) {
                            Map<String, Object> pageMap=resp.getData();
                            if (pageMap!=null && pageMap.size()>0){
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // total_page is compared with pageNum below to decide whether
                                // paging is finished.
                                int totalPage = (int)((double)pageMap.get("total_page"));
                                ArrayList<Map<String, Object>> data=(ArrayList)pageMap.get("data");
                                if(data!=null&&data.size()>0){
                                    dataList.addAll(data);
                                    // The new page is appended to dataList and the adapter is
                                    // refreshed from the whole list.
                                    adapter.replaceAll(dataList);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    // An empty first page shows the empty state and returns before
                                    // the paging flags are touched.
                                    if (pageNum==1){
                                        //无数据
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        return;
                                    }
                                }
                                // With total_page 3, pageNum goes 1, 2, 3; after page 3 loads,
                                // isLastPageLoaded is set and the footer shows no more data.
                                if (totalPage==pageNum){
                                    //最后一页
                                    isLastPageLoaded=true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                }else{
                                    pageNum+=1;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        } else {
                            // Any code other than "0" shows the server message, and the first page
                            // also shows the error state.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (pageNum==1){
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    private void startReview(){
        String selectLaojiTaskIds="";
        int totalSelect=0;
        // Builds a comma list of the selected taskIds: rows with 12.0 and 15.0 give "12,15,", and
        // the trailing comma is cut below.
        for (int i=0;i<dataList.size();i++){
            Map<String, Object> item=dataList.get(i);
            if (item.get("isSelect")!=null&&(boolean)item.get("isSelect")){
                selectLaojiTaskIds+=(int)((double)item.get("taskId"))+",";
                totalSelect+=1;
            }
        }
        if (!TextUtils2.isEmpty(selectLaojiTaskIds)){
            selectLaojiTaskIds=selectLaojiTaskIds.substring(0,(selectLaojiTaskIds.length()-1));
        }
        // One to four ticked rows are rejected; zero or five or more go on.
        if (totalSelect>0&&totalSelect<5){
            new AlertDialog.Builder(StudySentenceReviewToday.this)
                    .setTitle("提示：")
                    .setMessage("请选择至少5个所要复习的句子！")
                    .setNegativeButton("确定",null)
                    .setCancelable(false)
                    .show();
            return;
        }
        // Without a selection the review size comes from the chosen count; with one, only the selected tasks are sent
        String studySize=null;
        // With nothing ticked and reviewCountIndex 2 the size is "9"; with five or more ticked,
        // studySize stays null.
        if (totalSelect<5){
            studySize="5";
            if (reviewCountIndex!=0){
                if (1==reviewCountIndex){
                    studySize="7";
                }else if (2==reviewCountIndex){
                    studySize="9";
                }
            }
        }
        // Exactly one of studySize and selectLaojiTaskIds is left non-empty: no selection sends a
        // size, any selection sends only the ids.
        if (totalSelect==0){
            selectLaojiTaskIds=null;
        }else{
            studySize=null;
        }
        com.lzy.okgo.request.base.Request httpRequest= (com.lzy.okgo.request.PostRequest)com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentenceReview/start"))
                .tag(this);
        httpRequest.cacheMode(CacheMode.NO_CACHE);
        // The filter ids go out only with studySize, so an id-based review ignores the current
        // lesson filter.
        if (!TextUtils2.isEmpty(studySize)){
            httpRequest.params("textbookId",textbookId);
            httpRequest.params("unitId",unitId);
            httpRequest.params("lessonId",lessonId);
            httpRequest.params("studySize",studySize);
        }
        if (!TextUtils2.isEmpty(selectLaojiTaskIds)){
            httpRequest.params("selectLaojiTaskIds",selectLaojiTaskIds);
        }
        httpRequest.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this){

            @Override
            public void onError(Response<Resp<List<Map<String, Object>>>> response) {
               handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp=response.body();
                String code=resp.getCode();
                if ("0".equals(code)){
                    List<Map<String, Object>> data=resp.getData();
                    // An empty or missing list starts no download and shows nothing.
                    if(null!=data&&data.size()>0){
                        Intent server=new Intent(StudySentenceReviewToday.this,MkfileDownLoad.class);
                        server.putExtra("data", (Serializable)data);
                        server.putExtra("type",1);
                        // BIND_AUTO_CREATE creates the service when needed; the connection's
                        // callback then starts the download.
                        isServiceBound=bindService(server,serviceConnection,BIND_AUTO_CREATE);
                    }
                }else{
                    ToastUtils.showShortToast(context,resp.getMsg());
                }
            }
        });
    }

    private void showReviewCountDialog(){
        final String[] reviewCountList=new String[]{"5题","7题","9题"};
        new AlertDialog.Builder(StudySentenceReviewToday.this)
                .setTitle("复习数量")
                .setSingleChoiceItems(reviewCountList, reviewCountIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        reviewCountIndex=i;
                        selectNumText.setText(reviewCountList[i]);
                    }
                })
                .setNegativeButton("取消",null)
                .show();
    }

    private void initView(){
        loadDataLayout=(LoadDataLayout)findViewById(R.id.mLoadDataLayout);
        // Retry always reloads from page 1.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadData(true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The init calls must run before loadData, which uses loadDataLayout, adapter,
        // refreshLayout and selectAllCheckBox.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_sentence_review_today_v4);
        initToolbar();
        initView();
        initSelectViews();
        initListView();
        loadData(true);
    }

    @Override
    protected void onDestroy() {
        // Unbinds if the download never finished; any exception from unbinding is swallowed so
        // super.onDestroy still runs.
        try{
            if (isServiceBound){
                unbindService(serviceConnection);
                isServiceBound=false;
            }
        }catch (Exception e){ }
        super.onDestroy();
    }
}
