/*
 * Runs the English-to-Chinese translation step of a word test inside a host activity that must
 * implement StudyWordTestMemory. On view creation it reads the shared parameter map from the
 * arguments and binds four option cards. It then starts a one-second study timer, plays the word's
 * audio and requests translation options for the task from the translateList endpoint. Tapping a
 * card highlights it and records that option's taskId and text. Submitting compares the chosen
 * taskId with the task's own, records the result with the host, writes the outcome into paramsMap
 * and switches to the match step. Elapsed seconds go to the host in onDestroyView.
 */
package cn.garvevel.phone.page.study_v4.word.test.card;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.ToastUtils;
import session.UserSession;

import java.util.List;
import java.util.Map;

public class StudyWordTranslateFragment extends BaseFragment implements View.OnClickListener {

    //翻译选项标识
    public static final int TRANSLANT_OPTION_NONE = 0;
    //第一次翻译错误
    public static final int TRANSLANT_OPTION_FIRST = 1;
    /**
     * paramsMap key for the first-attempt flag: initArguments sets it to TRANSLANT_OPTION_NONE,
     * and submitAnswer sets it to TRANSLANT_OPTION_FIRST when the chosen option is wrong. It then
     * travels with paramsMap into the match step.
     */
    public static final String FIRST_TRANSLANT_KEY = "isFirstTranslant";
    /**
     * paramsMap key under which submitAnswer stores the trimmed text of the chosen translation
     * before switching step.
     */
    public static final String TRANSLANT_SELECT_KEY = "translantSelectStr";

    private View rootView;
    private LoadDataLayout loadDataLayout;
    private ImageView playerButton;
    private LinearLayout translateGroup;

    private CardView question01Card;
    private TextView question01Code;
    private TextView question01Name;

    private CardView question02Card;
    private TextView question02Code;
    private TextView question02Name;

    private CardView question03Card;
    private TextView question03Code;
    private TextView question03Name;

    private CardView question04Card;
    private TextView question04Code;
    private TextView question04Name;

    private Button submitButton;

    /**
     * The "learningTasks" entry of paramsMap, read for "taskId" (cast to Double) and "enAudio0".
     * It stays null when there are no arguments, and then startExam, loadTranslateList,
     * submitAnswer and playAudio all do nothing.
     */
    private Map<String, Object> taskParams = null;

    /**
     * Map taken from the arguments; keys written here go to the next step because the same map is
     * passed to switchStep.
     */
    private Map<String, Object> paramsMap = null;
    // 翻译列表已经存储
    private List<Map<String, Object>> translateOptions = null;
    // 被选中的taskId
    private int selectedTaskId = -1;
    private String selectedText = "";

    /**
     * The host activity cast to StudyWordTestMemory; the cast throws if the activity does not
     * implement it.
     */
    private StudyWordTestMemory studyMemory;

    // how many time has past since the beginning of the exam.
    private int elapsedSeconds = 1;
    Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms; for example, the first tick one second after startExam raises
     * the count from 1 to 2.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                //每隔1秒执行一次
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Must run before startExam and loadTranslateList, which both depend on taskParams. The put
     * calls require the deserialized map to be mutable.
     */
    private void initArguments() {
        studyMemory = (StudyWordTestMemory) activity;
        Bundle bundle = getArguments();
        if (bundle != null) {
            paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            taskParams = (Map<String, Object>) paramsMap.get("learningTasks");
            // Cleared on every view creation, so only a wrong submit from this view can raise the
            // flag.
            paramsMap.put(FIRST_TRANSLANT_KEY, TRANSLANT_OPTION_NONE);
        }
    }

    /**
     * 恢复翻译选项颜色
     */
    private void resetOptionColors() {
        // Resets all four cards before one is highlighted, so only the latest selection stays
        // green.
        question01Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        question01Code.setTextColor(context.getResources().getColor(R.color.text_black));
        question01Name.setTextColor(context.getResources().getColor(R.color.text_black));

        question02Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        question02Code.setTextColor(context.getResources().getColor(R.color.text_black));
        question02Name.setTextColor(context.getResources().getColor(R.color.text_black));

        question03Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        question03Code.setTextColor(context.getResources().getColor(R.color.text_black));
        question03Name.setTextColor(context.getResources().getColor(R.color.text_black));

        question04Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        question04Code.setTextColor(context.getResources().getColor(R.color.text_black));
        question04Name.setTextColor(context.getResources().getColor(R.color.text_black));
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        loadDataLayout = (LoadDataLayout)rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retry from the error or empty state simply repeats the options request.
                loadTranslateList();
            }
        });
        playerButton = (ImageView) rootView.findViewById(R.id.studyPlayer);
        translateGroup = (LinearLayout)rootView.findViewById(R.id.studyTranslateGp);
        question01Card = (CardView)rootView.findViewById(R.id.question01);
        question01Code = (TextView)rootView.findViewById(R.id.question01Code);
        question01Name = (TextView)rootView.findViewById(R.id.question01Name);

        question02Card = (CardView)rootView.findViewById(R.id.question02);
        question02Code = (TextView)rootView.findViewById(R.id.question02Code);
        question02Name = (TextView)rootView.findViewById(R.id.question02Name);

        question03Card = (CardView)rootView.findViewById(R.id.question03);
        question03Code = (TextView)rootView.findViewById(R.id.question03Code);
        question03Name = (TextView)rootView.findViewById(R.id.question03Name);

        question04Card = (CardView)rootView.findViewById(R.id.question04);
        question04Code = (TextView)rootView.findViewById(R.id.question04Code);
        question04Name = (TextView)rootView.findViewById(R.id.question04Name);

        submitButton = (Button)rootView.findViewById(R.id.submit);

        // The fragment is the single click listener for the player, the four cards and submit;
        // onClick dispatches by view id.
        playerButton.setOnClickListener(this);
        question01Card.setOnClickListener(this);
        question02Card.setOnClickListener(this);
        question03Card.setOnClickListener(this);
        question04Card.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    /**
     * 展示翻译内容
     */
    private void showTranslations(){
        // Card n shows translateOptions entry n-1, and onClick reads taskId from the same index.
        // Entries 0 to 2 are read without a check because onSuccess calls this method only when
        // the list has at least three items.
        question01Name.setText(translateOptions.get(0).get("translation")+"");
        question02Name.setText(translateOptions.get(1).get("translation") + "");
        question03Name.setText(translateOptions.get(2).get("translation")+"");
        //第四个选项仅在有数据时显示
        if (translateOptions.size() >= 4) {
            question04Card.setVisibility(View.VISIBLE);
            question04Name.setText(translateOptions.get(3).get("translation") + "");
        } else {
            question04Card.setVisibility(View.GONE);
        }

        // Re-shows the option group and submit button that loadTranslateList hid while loading.
        submitButton.setEnabled(true);
        translateGroup.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);

        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        submitButton.setVisibility(View.VISIBLE);
    }


    /**
     * 考试计时开始
     */
    private void startExam() {
        // Timer and audio start only when task data exists; playAudio needs playerButton, so
        // bindViews must already have run.
        if (taskParams != null) {
            //计时开始
            studyMemory.setTitleText("测评考核");
            studyMemory.setExamProgress(rootView);
            //1秒计时开始
            handler.postDelayed(timerRunnable, 1000);
            //播放音频
            playAudio(taskParams);
        }
    }

    /**
     * 提交答案
     */
    private void submitAnswer(){
        //判断是否正确，再跳转页面
        if (taskParams != null) {
            // taskId arrives as a Double and is truncated to int, e.g. 12.0 becomes 12, to compare
            // with the option's id.
            int taskId = (int) ((Double) taskParams.get("taskId")).doubleValue();
            //选择选项后，方可提交
            if (selectedTaskId == -1) {
                ToastUtils.showShortToast(context, "请选择该单词的中文翻译！");
            } else {
                // The correct option is the one whose taskId equals the task's own. A mismatch
                // records result "0" and raises the first-attempt flag; a match records "1". Both
                // pass the trimmed chosen text.
                if (taskId != selectedTaskId) {
                    paramsMap.put(FIRST_TRANSLANT_KEY, TRANSLANT_OPTION_FIRST);
                    //记录第一次识记错误
                    studyMemory.saveTaskResult(taskParams,null,"0",selectedText.trim(),null,null,null);
                }else {
                    studyMemory.saveTaskResult(taskParams,null,"1",selectedText.trim(),null,null,null);
                }
                //将翻译结果存储在参数中
                paramsMap.put(TRANSLANT_SELECT_KEY,selectedText.trim());
                // Hands the updated paramsMap, carrying the flag and the chosen text, to the match
                // step.
                studyMemory.switchStep(StudyWordTestMemory.STEP_MATCH,paramsMap);
            }
        }
    }

    /**
     * 获取英译汉的翻译接口
     */
    private void loadTranslateList(){
        if(taskParams != null) {
            // Converts the Double id to a whole-number string, e.g. 12.0 to "12", for the request
            // parameter.
            String taskId = (int)((Double)taskParams.get("taskId")).doubleValue()+ "";
            String num = "4";
            //学段为0时，减少考试的选项个数
            if ("0".equals(UserSession.getInstance().getStudyGrade())) {
                num = "3";
            }
            // Options and submit stay invisible until a response arrives; invisible views receive
            // no clicks, so cards cannot be tapped before translateOptions is set.
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
            translateGroup.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
            //获取翻译选项
            com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordShorthand/translateList"))
                    .tag(this)
                    .params("num", num)
                    .params("taskId", taskId)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
                        @Override
                        public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                            com.orhanobut.logger.Logger.d("失败-->" + response.getException());
                            handleRequestError(loadDataLayout, response);
                        }

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                            Resp<List<Map<String, Object>>> resp = response.body();
                            // Code "0" means success. A null list or one with fewer than three
                            // entries shows EMPTY, since showTranslations reads indexes 0 to 2.
                            if ("0".equals(resp.getCode())) {
                                translateOptions = resp.getData();
                                if(translateOptions != null && translateOptions.size() >= 3) {
                                    showTranslations();
                                }else {
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                }
                            } else {
                                // Any other code shows the server message and the ERROR state,
                                // from which the retry listener reloads.
                                ToastUtils.showShortToast(app, resp.getMsg());
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    });
        }
    }


    /**
     * 播放音频
     */
    private void playAudio(Map<String,Object> dataMap){
        if(dataMap != null) {
            // Builds the streaming URL from the user id and the URL-encoded "enAudio0" path; a
            // missing entry becomes the text "null" through String.valueOf.
            String audioUrl = ApiEndpoints.buildApiUrl("download/playMP3") + "?userId=" + HttpConfig.userId +
                    "&filePath=" + Uri.encode(String.valueOf(dataMap.get("enAudio0")));
            AudioPlayer.getInstance().play(audioUrl);
            // The listener restores the static play icon when playback fails or stops.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudyWordTranslateFragment.this.context, "音频文件播放失败!");
                    playerButton.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playerButton.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // Switches the icon to the animated drawable while audio plays; the cast requires
            // play_anim_btn to be an AnimationDrawable.
            playerButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) playerButton.getDrawable();
            animationDrawable.start();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question01:
                resetOptionColors();
                question01Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question01Code.setTextColor(context.getResources().getColor(R.color.white));
                question01Name.setTextColor(context.getResources().getColor(R.color.white));
                // Index 0 matches the first card filled in showTranslations; each card case below
                // follows the same pattern with its own index.
                selectedTaskId = (int) ((Double)translateOptions.get(0).get("taskId")).doubleValue();
                selectedText = question01Name.getText().toString();
                break;
            case R.id.question02:
                resetOptionColors();
                question02Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question02Code.setTextColor(context.getResources().getColor(R.color.white));
                question02Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int) ((Double)translateOptions.get(1).get("taskId")).doubleValue();
                selectedText = question02Name.getText().toString();
                break;
            case R.id.question03:
                resetOptionColors();
                question03Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question03Code.setTextColor(context.getResources().getColor(R.color.white));
                question03Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int) ((Double)translateOptions.get(2).get("taskId")).doubleValue();
                selectedText = question03Name.getText().toString();
                break;
            case R.id.question04:
                resetOptionColors();
                question04Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question04Code.setTextColor(context.getResources().getColor(R.color.white));
                question04Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int) ((Double)translateOptions.get(3).get("taskId")).doubleValue();
                selectedText = question04Name.getText().toString();
                break;
            // The player button replays the task's audio and restarts the icon animation.
            case R.id.studyPlayer:
                playAudio(taskParams);
                break;
            case R.id.submit:
                submitAnswer();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initArguments sets taskParams, bindViews sets the views that startExam
        // and loadTranslateList use, and then the timer and request start.
        rootView = inflater.inflate(R.layout.study_word_test_momory_translate_v4, null);
        initArguments();
        bindViews();
        startExam();
        loadTranslateList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        //保存学习计时
        studyMemory.addTotalSeconds(elapsedSeconds);
        studyMemory.addStepSeconds(elapsedSeconds);

        // Stops playback and removes any pending tick so the runnable does not keep posting after
        // the view is gone.
        AudioPlayer.getInstance().stop();
        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
        }
        super.onDestroyView();
    }

}
