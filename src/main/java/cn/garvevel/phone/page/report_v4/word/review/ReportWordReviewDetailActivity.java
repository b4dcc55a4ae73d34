/*
 * Shows the detail of one word-review report. The report map passed in the launching Intent
 * supplies reportId and studyGrade; loadReportData posts reportId to the reviewDetail endpoint and
 * hands a successful reply to bindData, which fills an exam list and a memory list. Each list gets
 * a QuickAdapter whose convert callback sends every row to bindExamItem, bindExamQuestion or
 * bindMemoryItem, with studyGrade choosing the exam row layout and binder. Question rows repaint
 * their four option cards through resetOptionViews, then highlightWrongOption and
 * highlightRightOption. Tapping a play icon builds a media download URL for playAudio, which
 * drives the shared AudioPlayer singleton and swaps the icon between an animation and a static
 * image.
 */
package cn.garvevel.phone.page.report_v4.word.review;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.ListViewForScrollView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class ReportWordReviewDetailActivity extends BaseActivity  {

    private Toolbar toolbar;
    private LoadDataLayout loadDataLayout;
    /**
     * Set once in onCreate from the Intent extra and read again on every loadReportData call, so a
     * retry re-requests the same reportId.
     */
    private Map<String,Object> reportMap;
    /**
     * A value of 2 selects the question layout and bindExamQuestion; any other value selects the
     * dictation layout and bindExamItem. onCreate sets it before any request starts, so it is
     * ready when bindData runs.
     */
    private int studyGrade = 0;

    private TextView examTitle;
    private ListViewForScrollView examListView;
    /**
     * Rebuilt on every successful load, so a retry that succeeds replaces the old adapter and its
     * rows.
     */
    private QuickAdapter examAdapter;
    private TextView memoryTitle;
    private ListViewForScrollView memoryListView;
    private QuickAdapter memoryAdapter;

    /**
     * A blank url does nothing and leaves the icon as it was. Otherwise playback starts on the
     * singleton player, and each tap installs a listener bound to the tapped ImageView, so onStop
     * and onError restore that view's static icon.
     */
    private void playAudio(ImageView playerView,String url){
        if(!TextUtils2.isBlank(url)){
            AudioPlayer.getInstance().play(url);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    playerView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onError() {
                    ToastUtils.showShortToast(ReportWordReviewDetailActivity.this, "音频文件播放失败!");
                    playerView.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // The cast on the next line needs play_anim_btn to be an animation-list drawable; any
            // other drawable type would throw ClassCastException here.
            playerView.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable da = (AnimationDrawable) playerView.getDrawable();
            da.start();
        }
    }

    /**
     * Must run after setContentView, because every lookup here searches the inflated layout. A
     * retry from the error page calls loadReportData again with the unchanged reportMap.
     */
    private void initView(){
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadReportData();
            }
        });

        examTitle = findViewById(R.id.examListTile);
        examListView = findViewById(R.id.mListView01);

        memoryTitle = findViewById(R.id.memoryListTile);
        memoryListView = findViewById(R.id.mListView02);
    }

    /**
     * Each list is handled the same way. A non-null, non-empty list gets its title and an adapter.
     * A null or empty list hides both the title and the list. The duration key must be present
     * whenever its list is non-empty, since unboxing a null Double throws NullPointerException.
     */
    private void bindData(Map<String, Object> dateMap){
        List<Map<String,Object>> studyDataList;
        // 测试数据
        studyDataList = (List<Map<String, Object>>) dateMap.get("examList");
        if(studyDataList != null && studyDataList.size() > 0){
            // Numeric JSON fields arrive as Double and are truncated, not rounded. For example,
            // examDuration 95.6 shows as 95s in the title.
            int intExamTime = ((Double)dateMap.get("examDuration")).intValue();
            examTitle.setText("学前测试（时长："+intExamTime+"s）");
            // Only the value 2 picks the question layout. Any other grade, including 0 or a
            // missing one, falls to the dictation layout.
            if(studyGrade==2){
                examAdapter = new QuickAdapter<Map<String, Object>>(this,R.layout.report_word_review_detail_exam_siwei_item_v4,studyDataList) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                        bindExamQuestion(helper,item);
                    }
                };
            }else{
                examAdapter = new QuickAdapter<Map<String, Object>>(this,R.layout.report_word_review_detail_exam_item_v4,studyDataList) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                        bindExamItem(helper,item);
                    }
                };
            }
            examListView.setAdapter(examAdapter);
        }else{
            examTitle.setVisibility(View.GONE);
            examListView.setVisibility(View.GONE);
        }
        studyDataList = (List<Map<String, Object>>) dateMap.get("memoryList");
        if(studyDataList != null && studyDataList.size() > 0){
            // Same truncation as the exam title, so memoryDuration 40.9 shows as 40s.
            int intMemoryTime = ((Double)dateMap.get("memoryDuration")).intValue();
            memoryTitle.setText("智能学习（时长："+intMemoryTime+"s）");
            memoryAdapter = new QuickAdapter<Map<String, Object>>(this,R.layout.report_word_review_detail_memory_item_v4,studyDataList) {
                @Override
                protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                    bindMemoryItem(helper,item);
                }
            };
            memoryListView.setAdapter(memoryAdapter);
        }else{
            memoryTitle.setVisibility(View.GONE);
            memoryListView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts all four option cards back to the neutral style: green-light frame, white fill, black
     * text and a hidden result icon. Rows can be handed back for reuse by the list, so without
     * this a card painted red or green for one question would keep that look on another.
     */
    private void resetOptionViews(BaseAdapterHelper helper){
        CardView optionA_CardView = helper.getView(R.id.optionCardView01);
        CardView optionA_Bg = helper.getView(R.id.optionBgCardView01);
        TextView optionA = helper.getView(R.id.option01);
        AliFontIconView optionA_Res = helper.getView(R.id.optionRes01);
        optionA_CardView.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        optionA_Bg.setCardBackgroundColor(getResources().getColor(R.color.white));
        optionA.setTextColor(getResources().getColor(R.color.text_black));
        optionA_Res.setTextColor(getResources().getColor(R.color.gray));
        optionA_Res.setVisibility(View.GONE);

        CardView optionB_CardView = helper.getView(R.id.optionCardView02);
        CardView optionB_Bg = helper.getView(R.id.optionBgCardView02);
        TextView optionB = helper.getView(R.id.option02);
        AliFontIconView optionB_res = helper.getView(R.id.optionRes02);
        optionB_CardView.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        optionB_Bg.setCardBackgroundColor(getResources().getColor(R.color.white));
        optionB.setTextColor(getResources().getColor(R.color.text_black));
        optionB_res.setTextColor(getResources().getColor(R.color.gray));
        optionB_res.setVisibility(View.GONE);


        CardView optionC_CardView = helper.getView(R.id.optionCardView03);
        CardView optionC_Bg = helper.getView(R.id.optionBgCardView03);
        TextView optionC = helper.getView(R.id.option03);
        AliFontIconView optionC_Res = helper.getView(R.id.optionRes03);
        optionC_CardView.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        optionC_Bg.setCardBackgroundColor(getResources().getColor(R.color.white));
        optionC.setTextColor(getResources().getColor(R.color.text_black));
        optionC_Res.setTextColor(getResources().getColor(R.color.gray));
        optionC_Res.setVisibility(View.GONE);


        CardView optionD_CardView = helper.getView(R.id.optionCardView04);
        CardView optionD_Bg = helper.getView(R.id.optionBgCardView04);
        TextView optionD = helper.getView(R.id.option04);
        AliFontIconView optionD_res = helper.getView(R.id.optionRes04);
        optionD_CardView.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        optionD_Bg.setCardBackgroundColor(getResources().getColor(R.color.white));
        optionD.setTextColor(getResources().getColor(R.color.text_black));
        optionD_res.setTextColor(getResources().getColor(R.color.gray));
        optionD_res.setVisibility(View.GONE);

    }

    /**
     * Closes the activity from the toolbar's navigation icon. It also paints the status bar white
     * with alpha 0 and switches it to light mode, so the status icons stay readable on the white
     * bar.
     */
    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this,findViewById(R.id.fake_status_bar));
        // -----------toolbar的使用------------begin
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // -----------toolbar的使用------------end
        com.jaeger.library.StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

    }

    /**
     * The order matters here. setContentView must come before the view lookups in initToolbar and
     * initView, and reportMap and studyGrade must be read before loadReportData. A missing
     * reportMap extra or studyGrade key throws NullPointerException in this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_word_review_detail_v4);
        // 获取页面参数
        reportMap = (Map<String,Object>) getIntent().getSerializableExtra("reportMap");
        studyGrade = ((Double)reportMap.get("studyGrade")).intValue();
        initToolbar();
        initView();
        // 加载页面数据
        loadReportData();
    }

    /**
     * Binds one dictation row. Text fields are joined with an empty string, so a missing key shows
     * the text null rather than failing.
     */
    private void bindExamItem(final BaseAdapterHelper helper, final Map<String,Object> item){
        // 听写音频
        helper.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file path from the item is URL-encoded, and the userId comes from the
                // global HttpConfig.
                String url = ApiEndpoints.buildApiUrl("download/media")+"?userId="+HttpConfig.userId+"&filePath="+Uri.encode(String.valueOf(item.get("usAudio0")));
                // The tapped view is the play icon itself, so it is cast to ImageView and handed
                // to playAudio for the icon animation.
                playAudio((ImageView)view,url);
            }
        });
        // 单词音标
        helper.setText(R.id.usPhonetic, item.get("usPhonetic")+"");
        // 单词英文
        helper.setText(R.id.wname,item.get("wname")+"");
        // 听写输入
        helper.setText(R.id.input,item.get("input")+"");
        // Only res equal to 1 counts as correct and shows in green. 0, 2 or any other number shows
        // as wrong in red.
        int intRes = ((Double)item.get("res")).intValue();
        if(intRes == 1){
            helper.setText(R.id.res,"正确");
            helper.setTextColor(R.id.res,getResources().getColor(R.color.text_green));
        }else{
            helper.setText(R.id.res,"错误");
            helper.setTextColor(R.id.res,getResources().getColor(R.color.text_red));
        }
    }

    /**
     * Binds one multiple-choice row. When model is ListenChBank, the question text is hidden and
     * qname is played as an audio file path through the listen button. For any other model, qname
     * is shown as text after the row number.
     */
    private void bindExamQuestion(BaseAdapterHelper helper,Map<String,Object> item){
        // 单词英文
        if("ListenChBank".equals(item.get("model")+"")){
            // helper.getPosition() is used as a zero-based position, so the first row shows "1、".
            helper.setText(R.id.wname,  (helper.getPosition()+1)+"、");
            helper.setVisible(R.id.questionListen,true);
            helper.setOnClickListener(R.id.questionListen, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = ApiEndpoints.buildApiUrl("download/media")+"?userId="+HttpConfig.userId+"&filePath="+Uri.encode(String.valueOf(item.get("qname")));
                    playAudio((ImageView)view,url);
                }
            });
        }else{
            helper.setVisible(R.id.questionListen,false);
            helper.setOnClickListener(R.id.questionListen, null);
            // At position 4 with qname apple, this shows 5、apple.
            helper.setText(R.id.wname,  (helper.getPosition()+1)+"、"+item.get("qname"));
        }
        // 播放按钮
        helper.setOnClickListener(R.id.questionListen, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = ApiEndpoints.buildApiUrl("download/media")+"?userId="+HttpConfig.userId+"&filePath="+Uri.encode(String.valueOf(item.get("qname")));
                playAudio((ImageView)view,url);
            }
        });
        // A missing option key shows as null after its letter, for example A、null.
        helper.setText(R.id.option01,"A、"+item.get("option1"));
        helper.setText(R.id.option02,"B、"+item.get("option2"));
        helper.setText(R.id.option03,"C、"+item.get("option3"));
        helper.setText(R.id.option04,"D、"+item.get("option4"));
        // 调用重置方法恢复所有样式
        resetOptionViews(helper);
        // rightOption and op are read as 1 to 4 for options A to D. op 0 stands for no answer
        // chosen.
        int intRightOption = ((Double)item.get("rightOption")).intValue();
        int intRes = ((Double)item.get("op")).intValue();
        // When the answer is wrong, the chosen option is marked and the right option highlighted.
        if(intRes != intRightOption){
            // 选错了
            highlightWrongOption(helper,intRes);
            // Traces of the cases: op 2 with rightOption 3 paints B red and C green. op 0 with
            // rightOption 3 only re-runs the reset, so no card is marked. op 3 with rightOption 3
            // takes the else branch and paints only C green.
            if(intRes != 0){
                highlightRightOption(helper,intRightOption);
            }
        }else{
            highlightRightOption(helper,intRightOption);
        }
    }

    /**
     * Binds one memory row. The translation result trans and the spelling result spell each show
     * as correct in green only when the value is 1, and as wrong in red otherwise. Both keys must
     * be present, or unboxing throws NullPointerException.
     */
    private void bindMemoryItem(final BaseAdapterHelper helper, final Map<String,Object> item){
        // 记忆单词字符串
        helper.setText(R.id.wname,item.get("wname")+"");
        // 记忆中文意思
        helper.setText(R.id.translation,item.get("translation")+"");
        // 记忆类型
        helper.setText(R.id.markType,item.get("markType")+"");

        // 中译英答案
        helper.setText(R.id.transRes,item.get("transRes")+"");
        // 中译英结果
        int intTrans = ((Double)item.get("trans")).intValue();
        if(intTrans == 1){
            helper.setText(R.id.trans,"正确");
            helper.setTextColor(R.id.trans,getResources().getColor(R.color.text_green));
        }else{
            helper.setText(R.id.trans,"错误");
            helper.setTextColor(R.id.trans,getResources().getColor(R.color.text_red));
        }

        // 默写单词答案
        helper.setText(R.id.spellRes,item.get("spellRes")+"");
        int intSpell = ((Double)item.get("spell")).intValue();
        if(intSpell == 1){
            helper.setText(R.id.spell,"正确");
            helper.setTextColor(R.id.spell,getResources().getColor(R.color.text_green));
        }else{
            helper.setText(R.id.spell,"错误");
            helper.setTextColor(R.id.spell,getResources().getColor(R.color.text_red));
        }

    }

    /**
     * Paints one card green with white text and shows the right_bg icon. Values outside 1 to 4
     * match no case and change nothing, so the row keeps whatever resetOptionViews set.
     */
    private void highlightRightOption(BaseAdapterHelper helper,int option){
        switch (option){
            case 1:
                CardView optionA_CardView = helper.getView(R.id.optionCardView01);
                CardView optionA_Bg = helper.getView(R.id.optionBgCardView01);
                TextView optionA = helper.getView(R.id.option01);
                AliFontIconView optionA_Res = helper.getView(R.id.optionRes01);
                optionA_CardView.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionA_Bg.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionA.setTextColor(getResources().getColor(R.color.white));
                optionA_Res.setVisibility(View.VISIBLE);
                optionA_Res.setTextColor(getResources().getColor(R.color.white));
                optionA_Res.setText(R.string.right_bg);
                break;
            case 2:
                CardView optionB_CardView = helper.getView(R.id.optionCardView02);
                CardView optionB_Bg = helper.getView(R.id.optionBgCardView02);
                TextView optionB = helper.getView(R.id.option02);
                AliFontIconView optionB_res = helper.getView(R.id.optionRes02);
                optionB_CardView.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionB_Bg.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionB.setTextColor(getResources().getColor(R.color.white));
                optionB_res.setVisibility(View.VISIBLE);
                optionB_res.setTextColor(getResources().getColor(R.color.white));
                optionB_res.setText(R.string.right_bg);
                break;
            case 3:
                CardView optionC_CardView = helper.getView(R.id.optionCardView03);
                CardView optionC_Bg = helper.getView(R.id.optionBgCardView03);
                TextView optionC = helper.getView(R.id.option03);
                AliFontIconView optionC_Res = helper.getView(R.id.optionRes03);
                optionC_CardView.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionC_Bg.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionC.setTextColor(getResources().getColor(R.color.white));
                optionC_Res.setVisibility(View.VISIBLE);
                optionC_Res.setTextColor(getResources().getColor(R.color.white));
                optionC_Res.setText(R.string.right_bg);
                break;
            case 4:
                CardView optionD_CardView = helper.getView(R.id.optionCardView04);
                CardView optionD_Bg = helper.getView(R.id.optionBgCardView04);
                TextView optionD = helper.getView(R.id.option04);
                AliFontIconView optionD_res = helper.getView(R.id.optionRes04);
                optionD_CardView.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionD_Bg.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionD.setTextColor(getResources().getColor(R.color.white));
                optionD_res.setVisibility(View.VISIBLE);
                optionD_res.setTextColor(getResources().getColor(R.color.white));
                optionD_res.setText(R.string.right_bg);
                break;
        }
    }

    /**
     * Paints the chosen card red-light with white text and a red wrong_bg icon. Case 0 only
     * repeats the neutral reset, and values above 4 change nothing.
     */
    private void highlightWrongOption(BaseAdapterHelper helper,int option){
        switch (option){
            case 0:
                resetOptionViews(helper);
                break;
            case 1:
                CardView optionA_CardView = helper.getView(R.id.optionCardView01);
                CardView optionA_Bg = helper.getView(R.id.optionBgCardView01);
                TextView optionA = helper.getView(R.id.option01);
                AliFontIconView optionA_Res = helper.getView(R.id.optionRes01);
                optionA_CardView.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionA_Bg.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionA.setTextColor(getResources().getColor(R.color.white));
                optionA_Res.setVisibility(View.VISIBLE);
                optionA_Res.setTextColor(getResources().getColor(R.color.red));
                optionA_Res.setText(R.string.wrong_bg);
                break;
            case 2:
                CardView optionB_CardView = helper.getView(R.id.optionCardView02);
                CardView optionB_Bg = helper.getView(R.id.optionBgCardView02);
                TextView optionB = helper.getView(R.id.option02);
                AliFontIconView optionB_res = helper.getView(R.id.optionRes02);
                optionB_CardView.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionB_Bg.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionB.setTextColor(getResources().getColor(R.color.white));
                optionB_res.setVisibility(View.VISIBLE);
                optionB_res.setTextColor(getResources().getColor(R.color.red));
                optionB_res.setText(R.string.wrong_bg);
                break;
            case 3:
                CardView optionC_CardView = helper.getView(R.id.optionCardView03);
                CardView optionC_Bg = helper.getView(R.id.optionBgCardView03);
                TextView optionC = helper.getView(R.id.option03);
                AliFontIconView optionC_Res = helper.getView(R.id.optionRes03);
                optionC_CardView.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionC_Bg.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionC.setTextColor(getResources().getColor(R.color.white));
                optionC_Res.setVisibility(View.VISIBLE);
                optionC_Res.setTextColor(getResources().getColor(R.color.red));
                optionC_Res.setText(R.string.wrong_bg);
                break;
            case 4:
                CardView optionD_CardView = helper.getView(R.id.optionCardView04);
                CardView optionD_Bg = helper.getView(R.id.optionBgCardView04);
                TextView optionD = helper.getView(R.id.option04);
                AliFontIconView optionD_res = helper.getView(R.id.optionRes04);
                optionD_CardView.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionD_Bg.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionD.setTextColor(getResources().getColor(R.color.white));
                optionD_res.setVisibility(View.VISIBLE);
                optionD_res.setTextColor(getResources().getColor(R.color.red));
                optionD_res.setText(R.string.wrong_bg);
                break;
        }
    }

    /**
     * Posts the report id to the reviewDetail endpoint, with the cache turned off, so every retry
     * goes to the network.
     */
    private void loadReportData(){
        // 拼接请求参数
        final String reportId = ((int)((Double)reportMap.get("reportId")).doubleValue())+"";
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.PostRequest httpRequest = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordReport/reviewDetail"));
        httpRequest.tag(this).params("reviewId", reportId).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).execute(new JsonCallback<Resp<Map<String,Object>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                // Network and parse failures go to the inherited handleRequestError, which is
                // given the load layout.
                ReportWordReviewDetailActivity.this.handleRequestError(loadDataLayout,response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                Resp<Map<String,Object>> resp = response.body();
                // Code "0" with non-empty data switches to SUCCESS and binds the lists. A non-zero
                // code shows the error page, whose retry listener calls this method again. Code
                // "0" with null or empty data leaves the layout in its LOADING status.
                if("0".equals(resp.getCode())){
                    Map<String,Object> respData = resp.getData();
                    if(respData !=null && respData.size() > 0){
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // 列表数据展示
                        bindData(respData);
                    }
                }else{
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }
}
