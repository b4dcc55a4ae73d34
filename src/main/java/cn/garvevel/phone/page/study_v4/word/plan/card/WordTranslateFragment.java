/*
 * Runs one multiple-choice step of word study: the current word is played as audio, and the user
 * picks its translation from three or four options. onCreateView reads the task and a shared
 * params map from the arguments, binds the views, starts a one-second study timer with the first
 * playback, and builds the options. With at least four words in the host's task list, the options
 * are built locally; otherwise they are fetched from the server. A click on an option records its
 * taskId and text. Submit compares that taskId with the task's, saves a report through the host
 * activity, writes the outcome into params and hands params to the next step, in mode 3 only after
 * a server update succeeds.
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
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordTranslateFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Key in params for the first-translation outcome: initArguments stores 0, a wrong submit
     * stores 1, and sendWrongResult reads it back.
     */
    public static final String FIRST_TRANSLANT_KEY = "isFirstTranslant";
    /**
     * Key in params under which submitAnswer stores the trimmed text of the chosen translation for
     * the next step.
     */
    public static final String TRANSLANT_SELECT_KEY = "translantSelectStr";

    public static final int MARK_NONE = 0;
    public static final int MARK_DEFAULT = 1;

    private View rootView;//根布局

    private StudyWordMemory studyWordMemory;
    private LoadDataLayout loadDataLayout;
    private ImageView playerImage;
    private LinearLayout translateGroup;
    private CardView option1Card;
    private TextView option1Code;
    private TextView option1Name;
    private CardView option2Card;
    private TextView option2Code;
    private TextView option2Name;
    private CardView option3Card;
    private TextView option3Code;
    private TextView option3Name;
    private CardView option4Card;
    private TextView option4Code;
    private TextView option4Name;
    private Button submitButton;

    /**
     * Map of the word being studied, with keys such as taskId, lessonId, translation and audio
     * names; numeric values are read with (int)(double) casts, which throw ClassCastException
     * unless the stored object is a Double.
     */
    private Map<String, Object> learningTask = null;//学习任务
    /**
     * Argument map that this fragment changes and then passes unchanged to
     * studyWordMemory.switchStep, so what the next step sees depends on the keys written here.
     */
    private Map<String, Object> params = null;

    /**
     * Options in display order: index i feeds card i+1, and each map holds taskId and translation.
     */
    private List<Map<String, Object>> translateOptions = null;//释义选项列表

    /**
     * -1 means no option is chosen yet; submitAnswer refuses to submit while it stays -1.
     */
    private int selectedTaskId = -1;//选择单词的taskId
    private String selectedText = "";//选择释义的文本
    /**
     * Seconds counted by timerTask and added to the host total in onDestroyView.
     */
    private int studyTotalTime = 1; //学习时长
    Handler handler = new Handler();
    //每秒累加学习时长，最多计到600
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Starting from 1, the tick that raises the count to 601 is the first that does not
            // reschedule, so the value passed to addStudyTime tops out at 601.
            studyTotalTime++;
            if(studyTotalTime <= 600){
                handler.postDelayed(timerTask,1000);
            }else {
                handler.removeCallbacks(timerTask);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Option cases reset all four cards and then highlight the clicked one, so only one card
        // is ever green. Card n reads translateOptions index n-1, and a hidden fourth card cannot
        // be clicked.
        switch (v.getId()) {
            case R.id.question01:
                resetOptionColors();
                option1Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                option1Code.setTextColor(context.getResources().getColor(R.color.white));
                option1Name.setTextColor(context.getResources().getColor(R.color.white));
                // The taskId is unboxed from a Double, the form JSON numbers arrive in, and this
                // is the value submitAnswer compares with the task's own taskId.
                selectedTaskId = (int) (double) translateOptions.get(0).get("taskId");
                selectedText = option1Name.getText().toString();
                break;
            case R.id.question02:
                resetOptionColors();
                option2Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                option2Code.setTextColor(context.getResources().getColor(R.color.white));
                option2Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int) (double) translateOptions.get(1).get("taskId");
                selectedText = option2Name.getText().toString();
                break;
            case R.id.question03:
                resetOptionColors();
                option3Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                option3Code.setTextColor(context.getResources().getColor(R.color.white));
                option3Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int) (double) translateOptions.get(2).get("taskId");
                selectedText = option3Name.getText().toString();
                break;
            case R.id.question04:
                resetOptionColors();
                option4Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                option4Code.setTextColor(context.getResources().getColor(R.color.white));
                option4Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int) (double) translateOptions.get(3).get("taskId");
                selectedText = option4Name.getText().toString();
                break;

            case R.id.studyPlayer: //播放单词
                playAudio();
                break;

            case R.id.submit: //提交答案
                submitAnswer();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_word_momory_translate_v4, null);

        // Order matters: initArguments sets studyWordMemory and learningTask, which startStudy and
        // setupOptions use, and bindViews must run before startStudy and setupOptions touch the
        // views.
        initArguments(); //初始化相关参数

        bindViews();//视图绑定

        startStudy();//开始学习

        //构建释义选项
        setupOptions(studyWordMemory.tasks,learningTask);

        return rootView;
    }




    /**
     * Adds the counted time to the host, releases the shared audio player and removes pending
     * timer ticks, so the runnable stops counting once the view is gone.
     */
    @Override
    public void onDestroyView() {
        //添加计时
        studyWordMemory.addStudyTime(studyTotalTime);
        //释放音频
        AudioPlayer.getInstance().release();
        if(handler != null){
            handler.removeCallbacks(timerTask);
        }
        super.onDestroyView();
    }

    //初始化参数
    private void initArguments(){
        // The hosting activity must be a StudyWordMemory; any other host fails here with
        // ClassCastException.
        studyWordMemory = (StudyWordMemory) activity;
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Without a bundle, params and learningTask stay null; the methods guarded by
            // learningTask checks then do nothing.
            params =(Map<String, Object>) bundle.getSerializable("paramsMap");
            // The value under "learningTasks" is a single task map, and it becomes the word tested
            // on this page.
            learningTask = (Map<String, Object>)params.get("learningTasks");

            //首译与否
            params.put(FIRST_TRANSLANT_KEY, 0);
        }
    }

    //View绑定
    private void bindViews(){
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // Retry always refetches from the server, including when the first options were built
        // locally.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadTranslateOptions();
            }
        });

        playerImage = rootView.findViewById(R.id.studyPlayer);
        translateGroup = rootView.findViewById(R.id.studyTranslateGp);
        option1Card = rootView.findViewById(R.id.question01);
        option1Code = rootView.findViewById(R.id.question01Code);
        option1Name = rootView.findViewById(R.id.question01Name);
        option2Card = rootView.findViewById(R.id.question02);
        option2Code = rootView.findViewById(R.id.question02Code);
        option2Name = rootView.findViewById(R.id.question02Name);
        option3Card = rootView.findViewById(R.id.question03);
        option3Code = rootView.findViewById(R.id.question03Code);
        option3Name = rootView.findViewById(R.id.question03Name);
        option4Card = rootView.findViewById(R.id.question04);
        option4Code = rootView.findViewById(R.id.question04Code);
        option4Name = rootView.findViewById(R.id.question04Name);

        submitButton = rootView.findViewById(R.id.submit);

        // All six registrations route to onClick, which dispatches on the view id.
        playerImage.setOnClickListener(this);
        option1Card.setOnClickListener(this);
        option2Card.setOnClickListener(this);
        option3Card.setOnClickListener(this);
        option4Card.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    //显示选项
    private void showOptions(){
        // The first three entries are read with no size check, so every caller must supply at
        // least three options. The local path always gives four and the server path checks for
        // three. Concatenating with "" shows a missing translation as the text null.
        option1Name.setText(""+ translateOptions.get(0).get("translation"));
        option2Name.setText(""+ translateOptions.get(1).get("translation"));
        option3Name.setText(""+ translateOptions.get(2).get("translation"));
        // With exactly three options the fourth card is GONE, which also removes it from the click
        // targets.
        if(translateOptions.size() >= 4){
            option4Card.setVisibility(View.VISIBLE);
            option4Name.setText(""+ translateOptions.get(3).get("translation"));
        }else {
            option4Card.setVisibility(View.GONE);
        }
        submitButton.setEnabled(true);

        translateGroup.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);

        // SUCCESS replaces the LOADING, EMPTY or ERROR view that loadTranslateOptions may have
        // shown.
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置选项值
     * @param wordList 单词列表
     * @param studyTask 该关单词任务
     */
    public void setupOptions(List<Map<String, Object>> wordList,Map<String, Object> studyTask){
        // Fewer than four words cannot supply three distractors plus the answer, so the server is
        // asked instead. For example, a ten-word list shuffled locally yields three distractors
        // plus the target, which makes four options.
        if(wordList.size() < 4){//服务端获取单词释义选项
            loadTranslateOptions();
        }else {//本地构建单词释义选项
            // Shuffling a copy leaves the order of the host's tasks list untouched.
            List<Map<String, Object>> srcList = new ArrayList();
            srcList.addAll(wordList);
            List<Map<String, Object>> selectList = new ArrayList();
            Collections.shuffle(srcList);

            // num starts at 1 and grows by one for each distractor taken, so the loop breaks once
            // three are collected.
            int num = 1;
            for(Map<String, Object> options:srcList){
                if(num >= 4){
                    break;
                }

                // Entries whose taskId equals the studied task's are skipped, so the correct
                // translation appears only once, as the entry added below.
                if((int)(double) options.get("taskId") != (int)(double) studyTask.get("taskId")){
                    Map<String, Object> optionMap = new HashMap();
                    optionMap.put("taskId",options.get("taskId"));
                    optionMap.put("translation",options.get("translation"));
                    selectList.add(optionMap);
                    num++;
                }
            }

            // The target is appended last, and the second shuffle gives it a random position among
            // the options.
            Map<String, Object> taskMap = new HashMap();
            taskMap.put("taskId",studyTask.get("taskId"));
            taskMap.put("translation",studyTask.get("translation"));
            selectList.add(taskMap);

            Collections.shuffle(selectList);

            // Options are kept as fresh maps holding only taskId and translation, so onClick never
            // reads the host's word maps.
            translateOptions = selectList;

            showOptions();
        }
    }

    /**
     * 开始学习
     */
    private void startStudy() {

        // Progress, the timer and autoplay start only when a task was passed; the first timer tick
        // comes one second after the view is created.
        if(learningTask != null){
            //初始化标题任务和进度
            studyWordMemory.setReportTitle(learningTask);

            studyWordMemory.setExamProgress(rootView);

            //开启计时
            handler.postDelayed(timerTask,1000);

            //播放音频
            playAudio();
        }

    }

    //播放音频
    private void playAudio(){
        if(learningTask != null){
            // lessonId is converted to an int string, and getAudioPath uses it to find the audio
            // file.
            String lessonId = "" + (int)(double)learningTask.get("lessonId");
            String audio;
            // Sound mode 0 picks the usAudio0 file and any other mode picks enAudio0.
            if(UserSession.getInstance().getSoundMode() == 0){//美音
                audio = "" + learningTask.get("usAudio0");
            }else {//英音
                audio = "" + learningTask.get("enAudio0");
            }

           // Concatenating with "" turns a missing key into the text "null", which this blank
           // check also catches.
           if(!TextUtils2.isBlank(audio)){

               // A blank path means no local file; the method shows a toast and returns before
               // playback or animation starts.
               String audioPath = AudioPlayer.getInstance().getAudioPath(lessonId, 0, audio);

               if(TextUtils2.isBlank(audioPath)){
                   ToastUtils.showShortToast(context, "音频文件不存在!");
                   return;
               }

               //进行播放
               AudioPlayer.getInstance().play(audioPath);
               // Both stop and error put the static icon back, ending the animation started below.
               AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener(){
                   @Override
                   public void onStop() {
                       playerImage.setImageResource(R.mipmap.playbtn_02);
                   }

                   @Override
                   public void onError() {
                       ToastUtils.showShortToast(context, "音频文件播放失败!");
                       playerImage.setImageResource(R.mipmap.playbtn_02);
                   }
               });

               // The animated drawable is set before the cast, so getDrawable returns it and start
               // can run the frames.
               playerImage.setImageResource(R.drawable.play_anim_btn);
               ((AnimationDrawable)playerImage.getDrawable()).start();


           }
        }
    }

    //获取单词释义选项
    private void loadTranslateOptions(){
        // Without a task nothing is requested, so the loading state is never shown.
        if(learningTask != null){
            String taskId = "" + (int)(double)learningTask.get("taskId");

            loadDataLayout.setStatus(LoadDataLayout.LOADING);

            // The options and submit button stay hidden until showOptions makes them visible
            // again.
            translateGroup.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);

            // Asks for four options for this taskId without cache; tag(this) ties the request to
            // this fragment.
            com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordShorthand/translateList")).tag(this)
                    .params("num","4")
                    .params("taskId",taskId)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
            request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                    com.orhanobut.logger.Logger.d("失败-->" + response.getException());
                    // Passes the layout so that the failure is shown on it.
                    handleRequestError(loadDataLayout, response);
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                    Resp<List<Map<String, Object>>> resp = response.body();
                    // Only code "0" counts as success; any other code shows the server message and
                    // the ERROR state.
                    if ("0".equals(resp.getCode())) {
                        translateOptions = resp.getData();
                        // Three is the least showOptions can display, because it reads indexes 0
                        // to 2 unconditionally; null or shorter data shows EMPTY.
                        if(translateOptions != null && translateOptions.size() >= 3){
                            showOptions();
                        }else {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        }
                    } else {
                        ToastUtils.showShortToast(context, resp.getMsg());
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            });
        }

    }

    //提交学习目标结果并切换页面
    private void submitAnswer() {
        // Nothing happens without a task; otherwise selection, reporting and navigation run in
        // that order.
        if (learningTask != null) {
            int targetTaskId = (int)(double) learningTask.get("taskId");
            // Blocks submission until an option has been clicked.
            if (selectedTaskId == -1) {
                ToastUtils.showShortToast(context, "请选择该单词的中文翻译！");
                return;
            }

            //保存学习汇报
            if(targetTaskId != selectedTaskId){
                //首译错误
                params.put(FIRST_TRANSLANT_KEY, 1);
                // The third report argument is "0" for a wrong choice and "1" for a right one,
                // with the trimmed option text. The first-translation flag is set to 1 on a wrong
                // choice and never reset here, so a later right choice on the same page keeps it
                // at 1.
                studyWordMemory.saveTaskReport(learningTask, null, "0", selectedText.trim(), null, null);
            }else {
                studyWordMemory.saveTaskReport(learningTask, null, "1", selectedText.trim(), null, null);
            }
            //记录所选释义
            params.put(TRANSLANT_SELECT_KEY, selectedText.trim());

            // In initial mode 3 a second report with the result in the fifth argument is saved,
            // and the page changes only after the server call succeeds. Every other mode goes
            // straight to STEP_TEST_TYPE.
            if(studyWordMemory.initialStudyMode == 3){
                if (targetTaskId != selectedTaskId) {
                    studyWordMemory.saveTaskReport(learningTask, null, null, null, "0", null);
                    sendWrongResult();
                }else {
                    studyWordMemory.saveTaskReport(learningTask, null, null, null, "1", null);
                    sendRightResult();
                }
            }else {
                studyWordMemory.switchStep(StudyWordMemory.STEP_TEST_TYPE, params);
            }
        }
    }

    //服务器端更新结果（正确）
    private void sendRightResult(){
        // Mark mapping for markType: 4 gives "5", 3 gives "3" when impressResult is 0 and "4"
        // otherwise, 2 and unknown values give "2", and 1 gives "1". For example, markType 3 with
        // impressResult 1 sends "4".
        if (learningTask != null) {

            String taskId = "" + (int)(double)learningTask.get("taskId");
            String mark;
            // Unboxing needs an Integer under markType; a missing key throws NullPointerException.
            int markType = (int)params.get("markType");
            switch (markType) {
                case 4:
                    mark = "5";
                    break;
                case 3:
                    mark = (int)params.get("impressResult") == 0 ? "3" : "4";
                    break;
                case 2:
                    mark = "2";
                    break;
                case 1:
                    mark = "1";
                    break;
                default:
                    mark = "2";
                    break;
            }

            com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordShorthand/updateForRight")).tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("taskId",taskId)
                    .params("markType", mark);

            // The result is reported as correct, and the page switches to STEP_WORD_CARD only on
            // code "0". On any other code a toast is shown and the user stays on this page and can
            // submit again.
            request.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    if ("0".equals(resp.getCode())) {
                        studyWordMemory.switchStep(StudyWordMemory.STEP_WORD_CARD, params);
                    } else {
                        ToastUtils.showShortToast(context, resp.getMsg());
                    }
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    // A null layout is passed because this request does not use the load layout.
                    handleRequestError(null, response);
                }
            });

        }
    }

    //服务器端更新结果（错误）
    private void sendWrongResult(){
        // Same mark mapping as sendRightResult, sent to the wrong-answer endpoint together with
        // trans and spell flags.
        if (learningTask != null) {

            String taskId = "" + (int)(double)learningTask.get("taskId");
            String mark;
            int markType = (int)params.get("markType");
            switch (markType) {
                case 4:
                    mark = "5";
                    break;
                case 3:
                    mark = (int)params.get("impressResult") == 0 ? "3" : "4";
                    break;
                case 2:
                    mark = "2";
                    break;
                case 1:
                    mark = "1";
                    break;
                default:
                    mark = "2";
                    break;
            }


            // trans is "1" only while the first-translation flag is 0. The only caller,
            // submitAnswer, has just stored 1 for a wrong choice, so from there trans is always
            // "0".
            String trans = (int)params.get(FIRST_TRANSLANT_KEY) == 0?"1":"0";
            // spell always carries the same value as trans.
            String spell = trans;

            com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordShorthand/updateForWrong")).tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("taskId",taskId)
                    .params("markType", mark)
                    .params("trans",trans)
                    .params("spell",spell);

            request.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    if ("0".equals(resp.getCode())) {
                        // Like the right-answer path, this moves to STEP_WORD_CARD only on code
                        // "0"; otherwise it shows a toast and stays on this page.
                        studyWordMemory.switchStep(StudyWordMemory.STEP_WORD_CARD, params);
                    } else {
                        ToastUtils.showShortToast(context, resp.getMsg());
                    }
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    handleRequestError(null, response);
                }
            });

        }

    }

    //重置选项背景色
    private void resetOptionColors(){

        // All four cards are reset, including a hidden fourth, so a card shown again later starts
        // unhighlighted.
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
}
