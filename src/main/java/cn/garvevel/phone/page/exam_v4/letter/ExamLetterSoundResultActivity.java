/*
 * Shows the per-question results of one letter-pronunciation test report, with tabs that filter
 * the questions by outcome. onCreate reads the report type and the report row map from the intent,
 * binds the toolbar, tabs and views, and then requests the sound-result detail for that report id.
 * A successful reply is kept for the report dialog, and its listenEnList is copied into resultList
 * before the "all" tab is selected. Each tab change stops audio, recolors the tabs, filters
 * resultList by examResult and builds a new adapter. Rows differ by type: type A plays a recorded
 * prompt, while type B shows the letter text. Both play the user's own recording through the
 * shared AudioPlayer singleton.
 */
package cn.garvevel.phone.page.exam_v4.letter;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamReportDialog;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AliyunPlayerManager;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity is the click listener for the four filter tabs and the report button, and onClick
 * dispatches on the view id.
 */
public class ExamLetterSoundResultActivity extends BaseActivity implements View.OnClickListener {

    private LoadDataLayout loadDataLayout;
    private Toolbar toolbar;
    //tab
    private TextView allTab, rightTab , wrongTab , notTab ;
    /**
     * Every question from the last successful load; filters read from it and never change it.
     */
    private List<Map<String,Object>> resultList = new ArrayList<>();
    private LinearLayout emptyLayout,pagerLayout;
    private TextView questionNameView;

    private ImageButton reportButton;
    private QuickAdapter adapter;
    private ListView listView;

    /**
     * reportMap is the list row passed in the intent and supplies the report id; reportData is the
     * detail reply, which stays null until a load succeeds.
     */
    private Map<String,Object> reportMap,reportData;

    /**
     * Also the fallback in onCreate when the intent carries no reportType.
     */
    private int reportType = ExamLetterReportFragment.TYPE_SOUND_A;

    /**
     * Current filter code: 0 all, 1 correct, 2 wrong, 3 unanswered.
     */
    private int  filterType =0;
    /**
     * Gate on selectFilter: it is cleared before the list is rebuilt and set again at the end of
     * showResultList.
     */
    private boolean filterEnabled = true;
    public int selectedPosition = -1;

    /**
     * Only the two pronunciation types set a heading; any other reportType leaves the view's
     * layout text unchanged.
     */
    private void setQuestionTitle(){
        switch (reportType){
            case ExamLetterReportFragment.TYPE_SOUND_A:
                questionNameView.setText("一、根据所播放录音，正确发音，每题发音一次");
                break;
            case ExamLetterReportFragment.TYPE_SOUND_B:
                questionNameView.setText("一、根据所写字母，正确发音，每题发音一次");
                break;
        }
    }

    private void loadReportData(){
        //reportMap.get("id")传过来的是Double类型,先强转为int类型再出入String类型，否则转成要的是1.0而不是1
        int id = ((Double) reportMap.get("id")).intValue();
        String reportId = id+"";
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // The report type is sent with the id so that the same endpoint serves both the recording
        // prompt and the written-letter prompt.
        com.lzy.okgo.request.PostRequest request = OkGo.post(ApiEndpoints.buildApiUrl("studyLetterReport/findSoundResult"))
                .tag(this)
                .params("reportId",reportId)
                .params("reportType",reportType)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        request.execute(new JsonCallback<Resp<Map<String,Object>>>(this){
            @Override
            public void onError(Response<Resp<Map<String,Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String,Object>>> response) {
                Resp<Map<String,Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String,Object> becomeData = resp.getData();
                    // A success code with empty data counts as an error and shows the server
                    // message; data with an empty or missing listenEnList shows the empty state
                    // instead.
                    if(becomeData!= null && becomeData.size()>0){
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        reportData = becomeData;
                        ArrayList<Map<String,Object>> listMapEn = (ArrayList<Map<String,Object>>) becomeData.get("listenEnList");
                        if(listMapEn!=null && listMapEn.size()>0){
                            // resultList is appended to, not replaced, and the "all" filter is
                            // then applied to it.
                            resultList.addAll(listMapEn);
                            if(resultList!=null && resultList.size()>0){
                                //默认选中第1个tab
                                selectFilter(0);
                            }else{
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        }else{
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        }
                    }else{
                        ToastUtils.showShortToast(app,resp.getMsg());
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }


    /**
     * Returns early when the detail has not loaded; otherwise it shows the dialog first and then
     * passes the data, after writing an examScope entry into that same map.
     */
    private void showReportDialog(Map<String,Object> mapData){
        if(mapData == null){
            return;
        }
        ExamReportDialog examReportDialog = ExamReportDialog.newInstance();
        examReportDialog.show(getSupportFragmentManager(),"CHANNEL01");
        mapData.put("examScope","魔法字母 测试卷");
        examReportDialog.setData(this,mapData);
    }


    /**
     * Plays the question's prompt audio, whose path is resolved to a full URL through buildWebUrl,
     * and animates the button until the player stops or fails.
     */
    private void playEnglishAudio(String mEnglishAudioPath, final ImageView imageView) {
        if (!TextUtils2.isBlank(mEnglishAudioPath)) {
            //播放
            String audioUrl = ApiEndpoints.buildWebUrl(mEnglishAudioPath);
            AudioPlayer.getInstance().play(audioUrl);
            // The listener is set after play starts and puts back the idle play image on either
            // stop or error.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(ExamLetterSoundResultActivity.this, "音频文件播放失败!");
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }
            });
            imageView.setImageResource(R.drawable.play_anim_btn);
            // The cast holds because play_anim_btn was just set as the image and is expected to be
            // an AnimationDrawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
        } else {
            //提示 音频文件不存在
            ToastUtils.showShortToast(getApplicationContext(), "音频文件不存在!");
        }
    }

    /**
     * Binds the status layout, empty and list containers, question heading and report button; the
     * retry listener reloads the detail.
     */
    private void initView(){
        loadDataLayout = (LoadDataLayout)this.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadReportData();
            }
        });

        //考试报告按钮
        reportButton = (ImageButton) findViewById(R.id.toReport);
        emptyLayout = (LinearLayout)findViewById(R.id.isEmpty);
        pagerLayout = (LinearLayout)findViewById(R.id.isPager);
        questionNameView = (TextView)findViewById(R.id.questionName);
        reportButton.setOnClickListener(this);
    }


    /**
     * Puts all four tabs back to grey, so that selectFilter can then highlight just the chosen
     * one.
     */
    private void resetTabStyles(){
        allTab.setBackgroundResource(R.drawable.bg_btn_gray_light_rect);
        allTab.setTextColor(getResources().getColor(R.color.text_grey));
        rightTab.setBackgroundResource(R.drawable.bg_btn_gray_light_rect);
        rightTab.setTextColor(getResources().getColor(R.color.text_grey));
        wrongTab.setBackgroundResource(R.drawable.bg_btn_gray_light_rect);
        wrongTab.setTextColor(getResources().getColor(R.color.text_grey));
        notTab.setBackgroundResource(R.drawable.bg_btn_gray_light_rect);
        notTab.setTextColor(getResources().getColor(R.color.text_grey));
    }


    /**
     * 展示结果列表
     */
    private void showResultList(List<Map<String, Object>> mListMap){
        // An empty filter result hides the list and shows the empty layout; in both branches
        // filterEnabled is set back to true so the tabs work again.
        if(mListMap.size()<=0){
            emptyLayout.setVisibility(View.VISIBLE);
            pagerLayout.setVisibility(View.GONE);
            filterEnabled = true;
        }else{
            emptyLayout.setVisibility(View.GONE);
            pagerLayout.setVisibility(View.VISIBLE);
            listView =(ListView)findViewById(R.id.mListView);
            // A new adapter is built over the filtered list for every filter change instead of
            // updating the old one.
            adapter = new QuickAdapter<Map<String, Object>>(this,R.layout.exam_letter_sound_result_item_v4,mListMap) {
                @Override
                protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                    bindItem(helper,item);
                }
            };
            listView.setAdapter(adapter);
            filterEnabled = true;
        }
    }

    /**
     * Numbers rows from the list position, so position 0 shows "1、"; the numbering restarts within
     * each filtered list.
     */
    private void bindItem(BaseAdapterHelper helper,final Map<String, Object> item){
        //编号
        helper.setText(R.id.questionCode,(helper.getPosition() + 1) + "、");
        switch (reportType){
            case ExamLetterReportFragment.TYPE_SOUND_A:
                bindListenItem( helper,item);
                break;
            case ExamLetterReportFragment.TYPE_SOUND_B:
                bindWriteItem(helper,item);
                break;
        }
    }

    /**
     * 根据录音发音的题目
     */
    private void bindListenItem(final BaseAdapterHelper helper,final Map<String, Object> item){
        //图片 显示播放按钮，听音频播放
        helper.setVisible(R.id.questionListen,true);
        helper.setVisible(R.id.question,false);
        helper.setOnClickListener(R.id.questionListen, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "audio" value is turned into a string by concatenation before it is played.
                playEnglishAudio(item.get("audio")+"",(ImageView) helper.getView(R.id.questionListen));
            }
        });
        helper.setOnClickListener(R.id.questionListenOral, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's own recording comes from the "writeWord" field and is played as
                // given, with no URL building.
                playOralAudio(item.get("writeWord")+"",(ImageView) helper.getView(R.id.questionListenOral));
            }
        });
        helper.setText(R.id.score,item.get("score")+"分");
    }


    /**
     * 根据字母发音的题目
     */
    private void bindWriteItem(final BaseAdapterHelper helper, final Map<String, Object> item){
        //隐藏播放按钮，显示题目文字
        helper.setVisible(R.id.questionListen,false);
        helper.setVisible(R.id.question,true);
        // Type B shows the lessonTitle text where type A shows a play button.
        helper.setText(R.id.question,item.get("lessonTitle")+"");
        helper.setOnClickListener(R.id.questionListenOral, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOralAudio(item.get("writeWord")+"",(ImageView) helper.getView(R.id.questionListenOral));
            }
        });
        helper.setText(R.id.score,item.get("score")+"分");
    }

    /**
     * 根据 判对判错筛选题目
     */
    private List<Map<String,Object>> filterByResult( List<Map<String,Object>> mListMap){
        // The input is copied through copyList before it is walked, and matching items are
        // gathered into a separate list.
        List<Map<String,Object>> filterResult = StatusBarUtil.copyList(mListMap);
        Logger.d(filterResult);
        int answCount = filterResult.size();
        List<Map<String,Object>> filterList = new ArrayList<>();
        for(int i =0 ;i<answCount;i++){
            Map<String,Object> itemQues = filterResult.get(i);
            // examResult arrives as a Double and is truncated to an int before the comparison.
            int examResult = ((Double)itemQues.get("examResult")).intValue();
            switch (filterType){
                case 0://全部
                    filterList.add(itemQues);
                    break;
                case 1://正确
                    if(1 == examResult ){
                        filterList.add(itemQues);
                    }
                    break;
                case 2://错误
                    if(2 == examResult ){
                        filterList.add(itemQues);
                    }
                    break;
                case 3://未回答
                    if(0 == examResult ){
                        filterList.add(itemQues);
                    }
                    break;
            }
        }
        return filterList;
    }

    /**
     * 筛选
     * @param filterCode 0:全部 1：正确 2：错误 3：未回答
     */
    private void selectFilter(int filterCode){
        // Stops both players and resets the selection before switching, so audio from rows that
        // are about to disappear does not keep playing.
        if(filterEnabled){
            AudioPlayer.getInstance().stop();
            AliyunPlayerManager.getInstance().release();
            selectedPosition = -1;
            // filterType is updated before filtering because filterByResult reads this field
            // rather than a parameter.
            filterType = filterCode;
            resetTabStyles();
            switch (filterCode){
                case 0:
                    allTab.setBackgroundResource(R.drawable.bg_btn_green_rect);
                    allTab.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 1:
                    rightTab.setBackgroundResource(R.drawable.bg_btn_green_rect);
                    rightTab.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    wrongTab.setBackgroundResource(R.drawable.bg_btn_green_rect);
                    wrongTab.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 3:
                    notTab.setBackgroundResource(R.drawable.bg_btn_green_rect);
                    notTab.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
            //根据 筛选的状态筛选题目
            filterEnabled = false;
            showResultList(filterByResult(resultList));
        }
    }


    /**
     * 播放原声
     */
    public void playOralAudio(String mOralAudioPath, final ImageView imageView) {
        // Disables the button while playing so that the user cannot start the same recording
        // twice; the stop and error callbacks enable it again.
        if (!TextUtils2.isBlank(mOralAudioPath)) {
            //播放
            AudioPlayer.getInstance().play(mOralAudioPath);
            // 播放时禁用播放按钮
            imageView.setEnabled(false);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                    imageView.setImageResource(R.mipmap.play);
                    imageView.setEnabled(true);
                }

                @Override
                public void onStop() {
                    imageView.setImageResource(R.mipmap.play);
                    imageView.setEnabled(true);
                }
            });
            imageView.setImageResource(R.mipmap.pause);
        } else {
            //提示 音频文件不存在
            ToastUtils.showShortToast(getApplicationContext(), "音频文件不存在!");
        }
    }

    @Override
    public void onClick(View v) {
        // A tab that is already selected is ignored, so reselecting it does not stop audio or
        // rebuild the list.
        switch (v.getId()){
            case R.id.toAll:
                if(filterType!=0){
                    //全部
                    selectFilter(0);
                }
                break;
            case R.id.toRight:
                if(filterType!=1){
                    //正确
                    selectFilter(1);
                }
                break;
            case R.id.toWrong:
                if(filterType!=2){
                    //错误
                    selectFilter(2);
                }
                break;
            case R.id.toNot:
                if(filterType!=3){
                    //未回答
                    selectFilter(3);
                }
                break;
            case R.id.toReport:
                //考试报告
                showReportDialog(reportData);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_letter_sound_result_v4);
        // Both extras are read before the setup steps because setQuestionTitle and loadReportData
        // depend on reportType and reportMap.
        reportType = getIntent().getIntExtra("reportType", ExamLetterReportFragment.TYPE_SOUND_A);
        reportMap = (Map<String,Object>)getIntent().getSerializableExtra("reportMap");
        //设置状态栏
        setupToolbar();
        //绑定顶部切换状态view
        bindTabs();
        //初始化view
        initView();
        //设置题目题干名称
        setQuestionTitle();
        //考试报告详情
        loadReportData();
    }

    /**
     * 绑定顶部切换状态view
     */
    private void bindTabs(){
        //绑定顶部切换
        allTab = (TextView) findViewById(R.id.toAll);
        rightTab = (TextView) findViewById(R.id.toRight);
        wrongTab = (TextView) findViewById(R.id.toWrong);
        notTab = (TextView) findViewById(R.id.toNot);
        reportButton = (ImageButton) findViewById(R.id.toReport);
        allTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        wrongTab.setOnClickListener(this);
        notTab.setOnClickListener(this);
        reportButton.setOnClickListener(this);
    }


    /**
     * 设置标题
     */
    private void setupToolbar() {
        // Sizes the placeholder status-bar view, wires the back arrow to finish, and sets a white
        // status bar with dark icons.
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //这个是设置返回按钮事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置状态栏颜色
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AudioPlayer is a singleton, so playback is stopped explicitly here; otherwise it would
        // carry on after the screen closes.
        AudioPlayer.getInstance().stop();
    }
}
