/*
 * Runs the translation-choice exercise for the current word: the learner hears the word, picks one
 * of three or four Chinese translations and submits. Options are normally built locally by
 * populateOptions from the activity's task list, with the correct translation mixed among shuffled
 * distractors; when fewer than four tasks exist, requestTranslations fetches the options from the
 * server and shows loading, error or empty states through LoadDataLayout, whose retry calls the
 * request again. Each option carries the taskId of the word it came from, so an answer is right
 * when the chosen taskId equals the current task's. A correct submit moves the activity to
 * STEP_LEARN, and skipAnswer moves it to STEP_STUDY_TYPE, both with the same params map. A
 * one-second timer counts study time, which is handed to the activity when the view is destroyed.
 */
package cn.garvevel.phone.page.study_v4.word.plan.card;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import session.UserSession;
import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.SoundPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyWordTranslateFragment extends BaseFragment implements View.OnClickListener {
    private StudyWordMemory studyActivity;
    /**页面 加载状态布局*/
    private LoadDataLayout loadLayout;
    //视图
    /** - 学习（播放器控制按钮） */
    private ImageView playerView;
    /** - 学习（翻译选择列表） */
    private LinearLayout translateGroup;
    /** - 学习（题1） */
    private CardView option1Card;
    /** - 学习（题1，选项编号） */
    private TextView option1Code;
    /** - 学习（题1，翻译文本） */
    private TextView option1Name;
    /** - 学习（题2） */
    private CardView option2Card;
    /** - 学习（题2，选项编号） */
    private TextView option2Code;
    /** - 学习（题2，翻译文本） */
    private TextView option2Name;
    /** - 学习（题3） */
    private CardView option3Card;
    /** - 学习（题3，选项编号） */
    private TextView option3Code;
    /** - 学习（题3，翻译文本） */
    private TextView option3Name;
    /** - 学习（题4） */
    private CardView option4Card;
    /** - 学习（题4，选项编号） */
    private TextView option4Code;
    /** - 学习（题4，翻译文本） */
    private TextView option4Name;
    /** - 学习（提交答案） */
    private Button submitButton;
    /**
     * The current word's task map, taken from the "learningTasks" entry of paramsMap; its taskId
     * is the correct answer.
     */
    private Map<String, Object> taskParams = null;
    /**
     * The map received in the arguments; it is passed unchanged to switchStep on a correct submit
     * or a skip.
     */
    private Map<String, Object> paramsMap = null;
    /**
     * The options being shown, in display order: index 0 fills option 1, index 3 fills option 4.
     * Each entry holds at least "taskId" and "translation".
     */
    private List<Map<String, Object>> translations = null;
    /**
     * taskId of the option the learner tapped; -1 means nothing is selected yet, which
     * submitAnswer checks before comparing.
     */
    private int selectedTaskId = -1;
    /**
     * Starts at 1 so a view closed before the first tick still adds one second.
     */
    private int elapsedSeconds = 1;

    /**
     * 初始化参数
     */
    private void loadArguments() {
        studyActivity = (StudyWordMemory) activity;

        Bundle args = getArguments();
        if (args != null) {
            paramsMap = (Map<String, Object>) args.getSerializable("paramsMap");
            taskParams = (Map<String, Object>) paramsMap.get("learningTasks");
        }
    }

    /**
     * 取消记忆选项的选中状态
     */
    private void resetOptionColors() {
        // Sets all four cards back to the unselected grey and black colours, so that after onClick
        // highlights one card, only that card is green.
        option1Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        option1Code.setTextColor(context.getResources().getColor(R.color.text_black));
        option1Name.setTextColor(context.getResources().getColor(R.color.text_black));
        option2Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        option2Code.setTextColor(context.getResources().getColor(R.color.text_black));
        option2Name.setTextColor(context.getResources().getColor(R.color.text_black));
        option3Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        option3Code.setTextColor(context.getResources().getColor(R.color.text_black));
        option3Name.setTextColor(context.getResources().getColor(R.color.text_black));
        option4Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        option4Code.setTextColor(context.getResources().getColor(R.color.text_black));
        option4Name.setTextColor(context.getResources().getColor(R.color.text_black));
    }

    /** 页面加载失败之后，重试回调 */
    private void onLoadRetry(View v, int action) {
        // The retry button re-runs the server request; it never rebuilds options locally.
        requestTranslations();
    }

    /**
     * 显示题目和选项
     */
    private void showTranslations() {
        // Needs at least three entries; the server path checks that before calling, and the local
        // path always supplies four.
        option1Name.setText(""+ translations.get(0).get("translation"));
        option2Name.setText(""+ translations.get(1).get("translation"));
        option3Name.setText(""+ translations.get(2).get("translation"));
        // With exactly three options the fourth card is hidden, so it cannot be tapped and
        // translations.get(3) is not read.
        if(translations.size() >= 4){
            option4Card.setVisibility(View.VISIBLE);
            option4Name.setText(""+ translations.get(3).get("translation"));
        }else{
            option4Card.setVisibility(View.GONE);
        }
        submitButton.setEnabled(true);
        /*
         * 页面加载成功
         */
        translateGroup.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        // Switches the load layout to its success state, so the options become visible instead of
        // the loading or error view.
        loadLayout.setStatus(LoadDataLayout.SUCCESS);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * 学习报表标题行、进度、及计时器
     */
    private void startStudy(){
        if(taskParams != null){
            studyActivity.setReportTitle(taskParams);
            studyActivity.setExamProgress(rootView);
            // Starts the study timer and plays the word before the options are shown, whether they
            // come from the server or are built locally.
            handler.postDelayed(tickRunnable, 1000);
            playAudio();
        }

    }

    /**
     * 查看答案 （`o`） ~☆
     */
    private void submitAnswer(){
        if(taskParams != null){
            // taskId is stored as a Double in the map; both sides are compared as ints, e.g. 105.0
            // becomes 105.
            int taskId = (int) ((double)((Double)taskParams.get("taskId")));
            if(selectedTaskId == -1){
                ToastUtils.showShortToast(context, "请选择该单词的中文翻译！");
            }else if(taskId != selectedTaskId){
                // A wrong pick only plays a sound; the selection stays and the learner can pick
                // another option and submit again.
                SoundPlayer.play(1);
            }else{
                // Only a matching taskId moves on, passing the original paramsMap to the learn
                // step.
                studyActivity.switchStep(StudyWordMemory.STEP_LEARN, paramsMap);
            }
        }
    }


    /**
     * 请求服务器获取翻译题
     */
    private void requestTranslations() {
        if(taskParams == null){
            return;
        }
        String taskId = ""+ ((int) ((double)((Double)taskParams.get("taskId"))));
        loadLayout.setStatus(LoadDataLayout.LOADING);
        //响应视图
        translateGroup.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.INVISIBLE);
        // The request is tagged with this fragment and uses NO_CACHE, so every call goes to the
        // server for fresh options.
        com.lzy.okgo.request.PostRequest<Resp<List<Map<String, Object>>>> request = com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl("studyWordShorthand/translateList")).tag(this);
        // Asks for four options for this taskId; the server may still return fewer.
        request.params("num", "4");
        request.params("taskId", taskId);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                com.orhanobut.logger.Logger.d("失败-->" + response.getException());
                // Network or parse failures go to the BaseFragment error handler with the load
                // layout, which decides what state to show.
                handleRequestError(loadLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                // Any code other than "0" counts as a failure: the server message is shown and the
                // layout goes to its error state, which offers retry.
                if (!"0".equals(resp.getCode())) {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    // -- 页面加载失败重试
                    loadLayout.setStatus(LoadDataLayout.ERROR);
                } else {
                    //服务器通讯成功
                    translations = resp.getData();
                    // Fewer than three options cannot fill the first three cards, so the empty
                    // state is shown instead.
                    if(translations==null || translations.size()<3){
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                    }else{
                        showTranslations();
                    }
                }
            }
        });
    }
    /**
     * 播放语音
     */
    private void playAudio(){
        if(taskParams == null){
            return;
        }
        final Map<String, Object> firstTr = taskParams;
        //查询本地缓存是否有该音频资源？有时，直接播放；否则，提示"音频文件不存在"；
        final String lessonId = ""+ ((int) ((double)((Double) firstTr.get("lessonId"))));
        String audioSrc = "";
        // Sound mode 0 picks usAudio0, any other mode picks enAudio0; a missing key becomes the
        // text "null", which is not blank and goes on to the path lookup.
        if(UserSession.getInstance().getSoundMode()==0){
            audioSrc = ""+ firstTr.get("usAudio0");
        }else{
            audioSrc = ""+ firstTr.get("enAudio0");
        }
        if(!TextUtils2.isBlank(audioSrc)){
            // A blank path means no cached audio file was found for this lesson, so nothing plays
            // and a toast is shown.
            String path = AudioPlayer.getInstance().getAudioPath(lessonId, 0, audioSrc);
            if(TextUtils2.isBlank(path)){
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }
            AudioPlayer.getInstance().play(path);
            // Both callbacks restore the static play icon that the animation below replaced.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playerView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playerView.setImageResource(R.mipmap.playbtn_02);
                }
            });

            //音频播放动画
            playerView.setImageResource(R.drawable.play_anim_btn);
            // The cast relies on play_anim_btn being an animation-list drawable.
            AnimationDrawable ad = (AnimationDrawable) playerView.getDrawable();
            ad.start();

        }
    }
    /**
     * 跳过当前翻译题
     */
    public void skipAnswer(){
        // Leaves the exercise without checking any selection.
        studyActivity.switchStep(StudyWordMemory.STEP_STUDY_TYPE, paramsMap);
    }
    @Override
    public void onClick(View v) {
         switch (v.getId()){
             case R.id.question01: // - 学习（选项）： 题1
                 // Each option branch first clears every highlight, then marks its own card and
                 // records that option's taskId as the answer.
                 resetOptionColors();
                 option1Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                 option1Code.setTextColor(context.getResources().getColor(R.color.white));
                 option1Name.setTextColor(context.getResources().getColor(R.color.white));
                 selectedTaskId = (int) ((double)((Double)translations.get(0).get("taskId")));
                 break;
             case R.id.question02: // - 学习（选项）： 题2
                 resetOptionColors();
                 option2Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                 option2Code.setTextColor(context.getResources().getColor(R.color.white));
                 option2Name.setTextColor(context.getResources().getColor(R.color.white));
                 selectedTaskId = (int) ((double)((Double)translations.get(1).get("taskId")));
                 break;
             case R.id.question03: // - 学习（选项）： 题3
                 resetOptionColors();
                 option3Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                 option3Code.setTextColor(context.getResources().getColor(R.color.white));
                 option3Name.setTextColor(context.getResources().getColor(R.color.white));
                 selectedTaskId = (int) ((double)((Double)translations.get(2).get("taskId")));
                 break;
             case R.id.question04: // - 学习（选项）： 题4
                 resetOptionColors();
                 option4Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                 option4Code.setTextColor(context.getResources().getColor(R.color.white));
                 option4Name.setTextColor(context.getResources().getColor(R.color.white));
                 selectedTaskId = (int) ((double)((Double)translations.get(3).get("taskId")));
                 break;
             case R.id.studyPlayer: // - 播放器控制按钮
                 playAudio();
                 break;
             case R.id.submit: // - 查看答案
                 submitAnswer();
                 break;
         }
    }

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before loadArguments and bindViews, because both read rootView and the fields
        // they set are used by startStudy and populateOptions.
        rootView = inflater.inflate(R.layout.study_word_momory_exer_for_translate_v4, null);
        loadArguments();
        bindViews();
        startStudy();
        // Runs last, after the views are bound, because both of its branches write into the option
        // views and the load layout.
        populateOptions(studyActivity.tasks, taskParams);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Hands the counted seconds to the activity, then stops audio and removes the pending tick
        // so it cannot fire after the view is gone.
        studyActivity.addStudyTime(elapsedSeconds);
        AudioPlayer.getInstance().release();
        if(handler!=null){
            handler.removeCallbacks(tickRunnable);
        }
        super.onDestroyView();
    }

    /**
     * 绑定所有视图元素
     */
    private void bindViews() {
        /**
         * 加载布局控制
         */
        loadLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        // Retry from the error state calls requestTranslations again through onLoadRetry.
        loadLayout.setOnRetryListener((view, action) -> {
            onLoadRetry(view, action);
        });
        //视图
        playerView = (ImageView) rootView.findViewById(R.id.studyPlayer);
        translateGroup = (LinearLayout) rootView.findViewById(R.id.studyTranslateGp);
        option1Card = (CardView) rootView.findViewById(R.id.question01);
        option1Code = (TextView) rootView.findViewById(R.id.question01Code);
        option1Name = (TextView) rootView.findViewById(R.id.question01Name);
        option2Card = (CardView) rootView.findViewById(R.id.question02);
        option2Code = (TextView) rootView.findViewById(R.id.question02Code);
        option2Name = (TextView) rootView.findViewById(R.id.question02Name);
        option3Card = (CardView) rootView.findViewById(R.id.question03);
        option3Code = (TextView) rootView.findViewById(R.id.question03Code);
        option3Name = (TextView) rootView.findViewById(R.id.question03Name);
        option4Card = (CardView) rootView.findViewById(R.id.question04);
        option4Code = (TextView) rootView.findViewById(R.id.question04Code);
        option4Name = (TextView) rootView.findViewById(R.id.question04Name);
        submitButton = (Button) rootView.findViewById(R.id.submit);

        /**
         * 注册事件
         */
        playerView.setOnClickListener(this);
        option1Card.setOnClickListener(this);
        option2Card.setOnClickListener(this);
        option3Card.setOnClickListener(this);
        option4Card.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * 学习计时，每秒加一，超过600秒后停止
     */
    Handler handler = new Handler();
    Runnable tickRunnable = new Runnable(){
        @Override
        public void run() {
            elapsedSeconds++;
            // Counting from 1, the 600th tick makes the value 601, which stops the rescheduling,
            // so at most 601 seconds are reported for one exercise.
            if(elapsedSeconds<=600){
                handler.postDelayed( tickRunnable, 1000);
            }else{
                handler.removeCallbacks( tickRunnable);
            }
        }
    } ;


    /**
     * 从任务列表中挑出3个干扰选项，加上正确答案组成选项
     * 任务不足4个时，改为请求服务器获取选项
     */
    public void populateOptions(List<Map<String, Object>> task, Map<String, Object> myTask){
        // Below four tasks there are not enough words to draw three distractors locally, so the
        // server is asked for the options instead.
        if(task.size() < 4){
            //请求服务器下载干扰选项&正确答案选项；
            requestTranslations();
            return;
        }else{
            //从内部 筛选个3个干扰题
            //排除本次的正确单词
            //拷贝干扰项的副本
            final List<Map<String, Object>> task1Clone = new ArrayList<>();
            // Shuffling a copy leaves the activity's own task list in its original order.
            task1Clone.addAll(task);
            //最终的选项（4个）
            final List<Map<String, Object>> options = new ArrayList<>();
            //洗牌
            Collections.shuffle(task1Clone);
            // count starts at 1 and the loop stops when it reaches 4, so at most three distractors
            // are taken; e.g. with tasks [A, B, C, D] and current C, the shuffled copy is scanned,
            // C is skipped and the other three are added.
            int count = 1;
            //开始选择3个干扰选项，count达到4，说明，干扰选项已满
            for(Map<String, Object> candidate : task1Clone){
                if(count >= 4){
                    break;
                }
                //确保  当前数据 不是 正确答案
                if((int)((double)((Double)candidate.get("taskId")))
                        == (int)((double)((Double)myTask.get("taskId")))){
                    continue;
                }else{
                    //添加干扰项
                    final Map<String, Object> op = new HashMap<>();
                    op.put("taskId", candidate.get("taskId"));//选项的任务id
                    op.put("translation", candidate.get("translation"));//选项的翻译
                    options.add(op);
                    count++;
                }
            }
            //加入正确答案选项
            final Map<String, Object> op = new HashMap<>();
            // The correct option is added last and then shuffled with the rest, so its card
            // position changes each time.
            op.put("taskId", myTask.get("taskId"));
            op.put("translation", myTask.get("translation"));
            options.add(op);
            //洗牌
            Collections.shuffle(options);
            // Replaces any earlier option list, so onClick indexes into the list that is now on
            // screen.
            translations = options;
            //显示
            this.showTranslations();
        }
    }
}
