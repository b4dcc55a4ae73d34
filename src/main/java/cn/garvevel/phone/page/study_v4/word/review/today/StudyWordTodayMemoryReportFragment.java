/*
 * Shows the result screen of a pre-study test inside the StudyWordTodayMemory activity: the report
 * list passed in the fragment arguments is rendered as a ListView of four-option questions, with
 * the chosen and correct options colored. onCreateView reads the arguments, binds views,
 * configures the next button, then builds the adapter and counts entries whose "res" is 1 to show
 * a reward dialog. When wrong answers were passed in, the button posts their task ids to the
 * server, binds the MkfileDownLoad service with the returned word list, and after the download
 * finishes hands those words plus the original parameters to the activity's learn-word step;
 * otherwise the button finishes the activity. onDestroy unbinds the service if it is still bound
 * and releases the shared AudioPlayer.
 */
package cn.garvevel.phone.page.study_v4.word.review.today;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.service.MkfileDownLoad;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.ui.StudyMkFileDownDialog;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyWordTodayMemoryReportFragment extends BaseFragment {
    private View rootView;
    /**
     * Host activity, cast in readArguments; the fragment calls setTitleText, setTimeText,
     * setWordList, switchStep and finish on it, so it must be attached to a StudyWordTodayMemory.
     */
    private StudyWordTodayMemory memoryActivity;
    private Button nextButton;
    private ListView         listView;
    private QuickAdapter              reportAdapter;
    /**
     * Whole argument map, kept so it can be forwarded unchanged to switchStep once the wrong-word
     * download finishes; stays null when no arguments were given.
     */
    private Map<String, Object> paramsMap = null;
    /**
     * Entries carry a "tid" stored as a Double; a non-empty list switches the next button to the
     * review path. readArguments replaces this list with the argument value, which may be null.
     */
    private List<Map<String, Object>> wrongDataList = new ArrayList<Map<String, Object>>();
    /**
     * Each entry needs "res", "qType", "qname", "option1" to "option4", "rightOption" as a Double
     * and "op" as an Integer. readArguments replaces this list before initListView builds the
     * adapter, so the adapter wraps the argument list.
     */
    private List<Map<String, Object>>     reportList   = new ArrayList<>();
    private TextView rewardTextView;
    /**
     * Passed to DateUtils.formatDuration for the activity's time text; stays 0 without arguments.
     */
    private int  effectiveTime = 0;
    /**
     * Records whether bindService succeeded, so onFinish and onDestroy unbind only once between
     * them.
     */
    private boolean isServiceBound = false;
    public static final String SPELL_SELECT_KEY = "spellSelectStr";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_word_today_memory_siwei_before_report_v4, null);
        // Order matters: readArguments sets memoryActivity, wrongDataList, effectiveTime and
        // reportList, which bindViews, setupNextButton and initListView read, and bindViews must
        // run before the other two because they use nextButton and rewardTextView.
        readArguments();
        bindViews();
        setupNextButton();
        initListView();
        return rootView;
    }

    private void initListView(){
        listView = rootView.findViewById(R.id.mListView);
        // The adapter holds reportList itself, so it must be created after readArguments has
        // swapped in the argument list.
        reportAdapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_word_today_memory_before_siwei_report_item_v4, reportList) {
            // 绑定列表每一项的数据
            @Override
            protected void convert(BaseAdapterHelper holder, Map<String, Object> data) {
                convertItem(holder,data);
            }
        };
        listView.setAdapter(reportAdapter);
        // Called from onCreateView, so the reward count and dialog are produced each time the view
        // is created.
        showRewardDialog(reportList);
    }

    /**
     * Counts entries whose "res" is 1 and writes the count into rewardTextView. Each "res" must
     * hold an Integer, because a missing value fails the unboxing cast.
     */
    private void showRewardDialog(List<Map<String, Object>> reportList) {
        int reward = 0;
        for (int i = 0; i < reportList.size(); i++) {
            Map<String, Object> stringObjectMap = reportList.get(i);
            int res = (int) stringObjectMap.get("res");
            if (res == 1){
                reward++;
            }
        }
        // The count is written even when it is zero; only the dialog is skipped in that case.
        rewardTextView.setText("获得" + reward + "个");
        if (reward > 0){
            ShowJiyidouDialog dialog = new ShowJiyidouDialog(this.context, R.style.Dialog);
            dialog.showDialog();
            int dialogWidth = StatusBarUtil.getScreenWidth(this.activity);
            // Keeps a 920:1040 aspect ratio with multiplication before integer division, e.g.
            // width 1080 gives 1080 * 1040 / 920 = 1220.
            int dialogHeight = dialogWidth * 1040/920;
            dialog.setSize(dialogWidth, dialogHeight);
            dialog.setCount(reward);
        }
    }

    /**
     * Plays the URL on the shared AudioPlayer and animates the tapped icon; a blank URL does
     * nothing.
     */
    private void playAudio(ImageView imageView,String url) {
        if (!TextUtils2.isBlank(url)) {
            AudioPlayer.getInstance().play(url);
            // The listener puts the static play icon back when playback stops or fails, ending the
            // animation started below.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onError() {
                    ToastUtils.showShortToast(context,"音频文件播放失败!");
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }
            });
            imageView.setImageResource(R.drawable.play_anim_btn);
            // The cast requires play_anim_btn to be an animation-list drawable; the animation has
            // to be started explicitly after it is set.
            AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
            drawable.start();

        }
    }

    /**
     * Without arguments every field keeps its default: empty lists, effectiveTime 0 and paramsMap
     * null. With arguments, "effectiveTime" must be an Integer, and reportList must come back
     * non-null because showRewardDialog and the adapter iterate it; a null wrongDataList is
     * tolerated by setupNextButton.
     */
    private void readArguments() {
        memoryActivity = (StudyWordTodayMemory) activity;
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            effectiveTime = (int)paramsMap.get("effectiveTime");
            reportList = (List<Map<String, Object>>) paramsMap.get("learningTasksReport");
            wrongDataList = (List<Map<String, Object>>) paramsMap.get("wrongDataMapList") ;
        }
    }

    /**
     * Restores all four options to the neutral look: green_light outer card, white inner card,
     * black text and a hidden result icon. convertItem calls it before marking, because ListView
     * rows are reused and would otherwise keep the colors of an earlier question.
     */
    private void resetOptionStyles(BaseAdapterHelper holder){
        CardView op1CardView = (CardView)holder.getView(R.id.optionCardView01);
        CardView op1BgCardView = (CardView) holder.getView(R.id.optionBgCardView01);
        TextView op1TextView = (TextView)holder.getView(R.id.option01);
        AliFontIconView op1Res = (AliFontIconView)holder.getView(R.id.optionRes01);
        op1CardView.setCardBackgroundColor(this.getResources().getColor(R.color.green_light));
        op1BgCardView.setCardBackgroundColor(this.getResources().getColor(R.color.white));
        op1TextView.setTextColor(this.getResources().getColor(R.color.text_black));
        op1Res.setTextColor(this.getResources().getColor(R.color.gray));
        op1Res.setVisibility(View.GONE);

        CardView op2CardView = (CardView)holder.getView(R.id.optionCardView02);
        CardView op2BgCardView = (CardView) holder.getView(R.id.optionBgCardView02);
        TextView op2TextView = (TextView)holder.getView(R.id.option02);
        AliFontIconView op2Res = (AliFontIconView)holder.getView(R.id.optionRes02);
        op2CardView.setCardBackgroundColor(this.getResources().getColor(R.color.green_light));
        op2BgCardView.setCardBackgroundColor(this.getResources().getColor(R.color.white));
        op2TextView.setTextColor(this.getResources().getColor(R.color.text_black));
        op2Res.setTextColor(this.getResources().getColor(R.color.gray));
        op2Res.setVisibility(View.GONE);

        CardView op3CardView = (CardView)holder.getView(R.id.optionCardView03);
        CardView op3BgCardView = (CardView) holder.getView(R.id.optionBgCardView03);
        TextView op3TextView = (TextView)holder.getView(R.id.option03);
        AliFontIconView op3Res = (AliFontIconView)holder.getView(R.id.optionRes03);
        op3CardView.setCardBackgroundColor(this.getResources().getColor(R.color.green_light));
        op3BgCardView.setCardBackgroundColor(this.getResources().getColor(R.color.white));
        op3TextView.setTextColor(this.getResources().getColor(R.color.text_black));
        op3Res.setTextColor(this.getResources().getColor(R.color.gray));
        op3Res.setVisibility(View.GONE);

        CardView op4CardView = (CardView)holder.getView(R.id.optionCardView04);
        CardView op4BgCardView = (CardView) holder.getView(R.id.optionBgCardView04);
        TextView op4TextView = (TextView)holder.getView(R.id.option04);
        AliFontIconView op4Res = (AliFontIconView)holder.getView(R.id.optionRes04);
        op4CardView.setCardBackgroundColor(this.getResources().getColor(R.color.green_light));
        op4BgCardView.setCardBackgroundColor(this.getResources().getColor(R.color.white));
        op4TextView.setTextColor(this.getResources().getColor(R.color.text_black));
        op4Res.setTextColor(this.getResources().getColor(R.color.gray));
        op4Res.setVisibility(View.GONE);

    }

    private void bindViews() {
        nextButton = rootView.findViewById(R.id.subOk);
        nextButton = rootView.findViewById(R.id.subOk);
        listView = rootView.findViewById(R.id.mListView);
        rewardTextView = rootView.findViewById(R.id.jiyidouNum);
        // Sets the activity title shared by this result step.
        memoryActivity.setTitleText("学前测试结果");
    }

    /**
     * Fills one row. "listenCh" questions show only the number and a play icon, and their "qname"
     * is used as a media file path. Other types show the number followed by the "qname" text, e.g.
     * position 0 with qname "apple" gives "1、apple".
     */
    private void convertItem(BaseAdapterHelper holder, Map<String, Object> adaptData) {
        String qType = adaptData.get("qType") + "";
        if ("listenCh".equals(qType)) {
            holder.setText(R.id.wname, (holder.getPosition() + 1) + "、");
            holder.setVisible(R.id.questionListen, true);
            holder.setOnClickListener(R.id.questionListen, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // URL is the API's download/media endpoint with the current userId and the
                    // encoded "qname" as filePath. Uri.encode escapes characters such as slashes,
                    // so the path survives as a single query value.
                    String url = ApiEndpoints.buildApiUrl("download/media")+"?userId="+HttpConfig.userId+"&"+"filePath="+Uri.encode(String.valueOf(adaptData.get("qname")));
                    playAudio((ImageView) v,url);
                    return;
                }
            });
        }else {
            holder.setVisible(R.id.questionListen, false);
            // Hides the play icon for text questions and clears any listener left on a reused row.
            holder.setOnClickListener(R.id.questionListen, null);
            holder.setText(R.id.wname, (holder.getPosition() + 1) + "、" +adaptData.get("qname"));
        }

        // Attaches the play handler on every row; on text rows the icon is hidden, so it only
        // reacts where it is visible.
        holder.setOnClickListener(R.id.questionListen, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ApiEndpoints.buildApiUrl("download/media")+"?userId="+HttpConfig.userId+"&"+"filePath="+Uri.encode(String.valueOf(adaptData.get("qname")));
                playAudio((ImageView) v,url);
                return;
            }
        });

        // Labels A to D correspond to the option numbers 1 to 4 used by rightOption and op.
        holder.setText(R.id.option01, "A、" + adaptData.get("option1"));
        holder.setText(R.id.option02, "B、" + adaptData.get("option2"));
        holder.setText(R.id.option03, "C、" + adaptData.get("option3"));
        holder.setText(R.id.option04, "D、" + adaptData.get("option4"));
        //设置默认界面显示
        resetOptionStyles(holder);
        //正确答案
        double temp = (double) adaptData.get("rightOption");
        // rightOption is stored as a Double and truncated to an int, e.g. 3.0 becomes 3, so it can
        // be compared with op.
        int rightOption = (int) temp;

        // op 0 means no choice was made. Trace: op 3 with rightOption 1 marks C red and A green;
        // op 2 with rightOption 2 marks only B green.
        int op = (int) adaptData.get("op");
        // A wrong choice is marked red and the correct option green. A correct choice is marked
        // green only.
        if(op != rightOption){
            //选择项错误 标红
            markWrongOption(holder,op);
            // With op 0, markWrongOption only resets the row and the correct answer stays
            // unmarked, so an unanswered question shows no colors.
            if(op != 0){
                markCorrectOption(holder,rightOption);
            }
        }else{
            //选择项正确 标绿
            markCorrectOption(holder,rightOption);
        }
    }

    /**
     * Colors one option as correct: both cards green_light, white text, and the right_bg icon
     * shown in white. Values outside 1 to 4 leave the row unchanged.
     */
    private void markCorrectOption(BaseAdapterHelper holder,int rightOption) {
        switch (rightOption) {
            case 1:
                CardView op1CardView = (CardView) holder.getView(R.id.optionCardView01);
                CardView op1BgCardView = (CardView) holder.getView(R.id.optionBgCardView01);
                TextView op1TextView = (TextView) holder.getView(R.id.option01);
                AliFontIconView op1Res = (AliFontIconView) holder.getView(R.id.optionRes01);
                op1CardView.setCardBackgroundColor(this.getResources().getColor(R.color.green_light));
                op1BgCardView.setCardBackgroundColor(this.getResources().getColor(R.color.green_light));
                op1TextView.setTextColor(this.getResources().getColor(R.color.white));
                op1Res.setVisibility(View.VISIBLE);
                op1Res.setTextColor(this.getResources().getColor(R.color.white));
                op1Res.setText(R.string.right_bg);
                break;
            case 2:
                CardView op2CardView = (CardView) holder.getView(R.id.optionCardView02);
                CardView op2BgCardView = (CardView) holder.getView(R.id.optionBgCardView02);
                TextView op2TextView = (TextView) holder.getView(R.id.option02);
                AliFontIconView op2Res = (AliFontIconView) holder.getView(R.id.optionRes02);
                op2CardView.setCardBackgroundColor(this.getResources().getColor(R.color.green_light));
                op2BgCardView.setCardBackgroundColor(this.getResources().getColor(R.color.green_light));
                op2TextView.setTextColor(this.getResources().getColor(R.color.white));
                op2Res.setVisibility(View.VISIBLE);
                op2Res.setTextColor(this.getResources().getColor(R.color.white));
                op2Res.setText(R.string.right_bg);
                break;
            case 3:
                CardView op3CardView = (CardView) holder.getView(R.id.optionCardView03);
                CardView op3BgCardView = (CardView) holder.getView(R.id.optionBgCardView03);
                TextView op3TextView = (TextView) holder.getView(R.id.option03);
                AliFontIconView op3Res = (AliFontIconView) holder.getView(R.id.optionRes03);
                op3CardView.setCardBackgroundColor(this.getResources().getColor(R.color.green_light));
                op3BgCardView.setCardBackgroundColor(this.getResources().getColor(R.color.green_light));
                op3TextView.setTextColor(this.getResources().getColor(R.color.white));
                op3Res.setVisibility(View.VISIBLE);
                op3Res.setTextColor(this.getResources().getColor(R.color.white));
                op3Res.setText(R.string.right_bg);
                break;
            case 4:
                CardView op4CardView = (CardView) holder.getView(R.id.optionCardView04);
                CardView op4BgCardView = (CardView) holder.getView(R.id.optionBgCardView04);
                TextView op4TextView = (TextView) holder.getView(R.id.option04);
                AliFontIconView op4Res = (AliFontIconView) holder.getView(R.id.optionRes04);
                op4CardView.setCardBackgroundColor(this.getResources().getColor(R.color.green_light));
                op4BgCardView.setCardBackgroundColor(this.getResources().getColor(R.color.green_light));
                op4TextView.setTextColor(this.getResources().getColor(R.color.white));
                op4Res.setVisibility(View.VISIBLE);
                op4Res.setTextColor(this.getResources().getColor(R.color.white));
                op4Res.setText(R.string.right_bg);
                break;
        }
    }

    /**
     * Colors the chosen option as wrong: both cards red_light, white text, and the wrong_bg icon
     * shown in red. Case 0 repeats the neutral reset, and values above 4 change nothing.
     */
    private void markWrongOption(BaseAdapterHelper holder,int op) {
        switch (op) {
            case 0:
                resetOptionStyles(holder);
                break;
            case 1:
                CardView op1CardView = (CardView) holder.getView(R.id.optionCardView01);
                CardView op1BgCardView = (CardView) holder.getView(R.id.optionBgCardView01);
                TextView op1TextView = (TextView) holder.getView(R.id.option01);
                AliFontIconView op1Res = (AliFontIconView) holder.getView(R.id.optionRes01);
                op1CardView.setCardBackgroundColor(this.getResources().getColor(R.color.red_light));
                op1BgCardView.setCardBackgroundColor(this.getResources().getColor(R.color.red_light));
                op1TextView.setTextColor(this.getResources().getColor(R.color.white));
                op1Res.setVisibility(View.VISIBLE);
                op1Res.setTextColor(this.getResources().getColor(R.color.red));
                op1Res.setText(R.string.wrong_bg);
                break;
            case 2:
                CardView op2CardView = (CardView) holder.getView(R.id.optionCardView02);
                CardView op2BgCardView = (CardView) holder.getView(R.id.optionBgCardView02);
                TextView op2TextView = (TextView) holder.getView(R.id.option02);
                AliFontIconView op2Res = (AliFontIconView) holder.getView(R.id.optionRes02);
                op2CardView.setCardBackgroundColor(this.getResources().getColor(R.color.red_light));
                op2BgCardView.setCardBackgroundColor(this.getResources().getColor(R.color.red_light));
                op2TextView.setTextColor(this.getResources().getColor(R.color.white));
                op2Res.setVisibility(View.VISIBLE);
                op2Res.setTextColor(this.getResources().getColor(R.color.red));
                op2Res.setText(R.string.wrong_bg);
                break;
            case 3:
                CardView op3CardView = (CardView) holder.getView(R.id.optionCardView03);
                CardView op3BgCardView = (CardView) holder.getView(R.id.optionBgCardView03);
                TextView op3TextView = (TextView) holder.getView(R.id.option03);
                AliFontIconView op3Res = (AliFontIconView) holder.getView(R.id.optionRes03);
                op3CardView.setCardBackgroundColor(this.getResources().getColor(R.color.red_light));
                op3BgCardView.setCardBackgroundColor(this.getResources().getColor(R.color.red_light));
                op3TextView.setTextColor(this.getResources().getColor(R.color.white));
                op3Res.setVisibility(View.VISIBLE);
                op3Res.setTextColor(this.getResources().getColor(R.color.red));
                op3Res.setText(R.string.wrong_bg);
                break;
            case 4:
                CardView op4CardView = (CardView) holder.getView(R.id.optionCardView04);
                CardView op4BgCardView = (CardView) holder.getView(R.id.optionBgCardView04);
                TextView op4TextView = (TextView) holder.getView(R.id.option04);
                AliFontIconView op4Res = (AliFontIconView) holder.getView(R.id.optionRes04);
                op4CardView.setCardBackgroundColor(this.getResources().getColor(R.color.red_light));
                op4BgCardView.setCardBackgroundColor(this.getResources().getColor(R.color.red_light));
                op4TextView.setTextColor(this.getResources().getColor(R.color.white));
                op4Res.setVisibility(View.VISIBLE);
                op4Res.setTextColor(this.getResources().getColor(R.color.red));
                op4Res.setText(R.string.wrong_bg);
                break;
        }
    }

    private void setupNextButton() {
        // Also fills the activity's time display from the duration passed in the arguments.
        memoryActivity.setTimeText(DateUtils.formatDuration(effectiveTime));
        // A non-empty wrong list offers a next step that fetches review words; otherwise the
        // button ends the session.
        if (wrongDataList != null && wrongDataList.size() > 0) {
            nextButton.setText("下一步");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestWrongTasks(wrongDataList);
                    return;
                }
            });
        } else {
            nextButton.setText("结束学习");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity is finished first, then events 19 and 18 are posted in that
                    // order. requestWrongTasks posts the same pair after a non-empty word list
                    // comes back.
                    memoryActivity.finish();
                    EventBusUtil.post(new EventBusEvent<>(19,""));
                    EventBusUtil.post(new EventBusEvent<>(18,""));
                    return;
                }
            });
        }
    }

    /**
     * 请求学前词句复习错词
     */
    public void requestWrongTasks(List<Map<String, Object>> dateList) {
        // Joins each "tid" into a comma list, casting through double to int. Trace: tids 12.0 and
        // 7.0 build "12,7," and the trailing comma is cut, giving "12,7". A null or empty list
        // sends no request.
        if (dateList != null && dateList.size() > 0) {
            String ids = "";
            for (Map<String, Object> date : dateList) {
                ids = ids + (int) ((double) date.get("tid")) + ",";
            }
            // The list is non-empty here, so ids always ends in a comma and the substring removes
            // exactly that comma.
            if (!TextUtils2.isBlank(ids)) {
                ids = ids.substring(0, ids.length() - 1);
            }
            // POST tagged with this fragment and sent without caching; the only parameter is
            // errorTaskIds.
            com.lzy.okgo.request.PostRequest httpRequest = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordReview/memoryList"))
                    .tag(this)).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)).params("errorTaskIds", ids);
            httpRequest.execute(new DialogCallback<Resp<List<Map<String, Object>>>>(context) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                    Resp resultData = (Resp) response.body();
                    // Code "0" counts as success; any other code shows the server's message as a
                    // toast.
                    if ("0".equals(resultData.getCode())) {
                        List<Map<String, Object>> wordList = (List<Map<String, Object>>) resultData.getData();
                        // An empty or null word list only shows a toast, posts no events and
                        // leaves the user on this screen.
                        if(wordList != null && wordList.size() > 0){
                            EventBusUtil.post(new EventBusEvent<>(19,""));
                            EventBusUtil.post(new EventBusEvent<>(18,""));
                            //说明有词需要复习,下载文件
                            //开始下载 后台服务Service
                            Intent service = new Intent(context, MkfileDownLoad.class);
                            // The word list travels as an Intent extra, so the returned list
                            // object must be Serializable for this cast to succeed. type 0 is the
                            // value onFinish checks before moving to the learn-word step.
                            service.putExtra("data", (Serializable) wordList);
                            service.putExtra("type", 0);
                            // The download starts through the service binding. The callback is
                            // attached in onServiceConnected, and the fragment then waits for
                            // onStart, onProgress and onFinish.
                            isServiceBound = context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
                        }else{
                            ToastUtils.showShortToast(context,"暂无学习任务!");
                        }
                    } else {
                        ToastUtils.showShortToast(context, resultData.getMsg());
                    }
                    return;
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                    // Network or parse failures are passed to the base fragment's handler.
                    handleRequestError(null, response);
                    return;
                }
            });
        }
    }

    /**
     * One shared instance, because unbindService must receive the same connection that bindService
     * used.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Requires the bound service to return a DownloadBinder; each connection starts the
            // download with a new callback.
            MkfileDownLoad.DownloadBinder downloadBinder = (MkfileDownLoad.DownloadBinder) service;
            downloadBinder.getService().start(new MkfileDownLoad.DownloadCallback() {
                // The dialog is created in onStart. onProgress and onFinish depend on onStart
                // having already run.
                StudyMkFileDownDialog downloadDialog = null;
                @Override
                public void onFinish(int type,List<Map<String,Object>> wordList, Map<String,Object> addParams) {
                    // Dismisses the dialog, then unbinds at most once by clearing isServiceBound,
                    // and only type 0 results move on to the learn-word step with the downloaded
                    // words and the original paramsMap.
                    downloadDialog.dismiss();
                    if(isServiceBound){
                        context.unbindService(serviceConnection);
                        isServiceBound = false;
                    }
                    com.orhanobut.logger.Logger.d("下载完成，解除服务");
                    if(type == 0){
                        //使用词进行学习结果复习
                        memoryActivity.setWordList(wordList);
                        memoryActivity.switchStep(StudyWordTodayMemory.STEP_LEARN_WORD,paramsMap);
                    }
                    return;
                }

                @Override
                public void onProgress(int ratio, String downloadDetail) {
                    Log.d("下载日志", ratio + "%   " +downloadDetail);
                    // ratio is shown as a percentage in the log and passed straight to the
                    // dialog's progress.
                    downloadDialog.setProgress(ratio);
                    downloadDialog.setFileName(downloadDetail);
                    return;
                }

                @Override
                public void onStart() {
                    downloadDialog = new StudyMkFileDownDialog(context, R.style.Dialog);
                    downloadDialog.showDialog();
                    // Square dialog two thirds of the screen width, divided before multiplying,
                    // e.g. width 1000 gives 1000 / 3 * 2 = 666.
                    int length = StatusBarUtil.getScreenWidth(activity) / 3 * 2;
                    downloadDialog.setSize(length, length);
                    return;
                }
            });
            return;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onDestroy() {
        // Unbinds only if onFinish has not already done so, and ignores exceptions from
        // unbindService so that audio release and super.onDestroy still run.
        try {
            if (isServiceBound) {
                context.unbindService(serviceConnection);
                isServiceBound = false;
            }
        } catch (Exception e) {
        }
        // Stops whatever a row started on the shared player when the fragment goes away.
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean isLoadingEnabled() {
        // Always reports true to the base fragment's loading hook.
        return true;
    }

    /**
     * Handler runs on the main thread and its body is empty, so any event delivered to it has no
     * effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }
}
