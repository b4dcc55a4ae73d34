/*
 * Runs the step where the user picks a phrase's Chinese translation. On view creation it reads the
 * task from the fragment arguments, starts a one-second counter, plays the phrase audio and posts
 * for 3 or 4 candidate translations. Tapping a card records that option's taskId and text; submit
 * compares the recorded taskId with the task's own, reports right or wrong to the hosting
 * StudyPhraseTodayMemory activity and passes paramsMap on to the spell step. The task and params
 * maps, the fetched list, the selection and the second counter are shared across these methods,
 * and onDestroyView adds the counter into the host's durations.
 */
package cn.garvevel.phone.page.study_v4.phrase.review.today;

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
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.TextUtils2;

import java.util.List;
import java.util.Map;

/**
 * 短语中文翻译选择页面
 */
public class PhraseTranslateFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Written into paramsMap: initArguments stores 0 and submitAnswer overwrites it with 1 when
     * the chosen option is wrong.
     */
    public static final String IS_FIRST_TRANSLANT_KEY = "isFirstTranslant";    //用户第一个是否就选中了正确答案
    public static final String TRANSLANT_SELECT_KEY = "translantSelectStr";    //用户选择的中译内容
    public static final int STATE_NONE = 0;
    public static final int STATE_SELECTED = 1;

    /**
     * The hosting activity, cast in initArguments; a host of any other type throws
     * ClassCastException there.
     */
    private StudyPhraseTodayMemory memoryHost;

    /**
     * 加载状态布局
     */
    private LoadDataLayout loadLayout;

    /**
     * 显示内容对象
     */
    private View rootView;
    private ImageView playerIcon;
    private LinearLayout translateGroup;

    private CardView card01;
    private TextView code01;
    private TextView name01;

    private CardView card02;
    private TextView code02;
    private TextView name02;

    private CardView card03;
    private TextView code03;
    private TextView name03;

    private CardView card04;
    private TextView code04;
    private TextView name04;
    private Button submitButton;


    /**
     * The "learningTasks" entry of paramsMap; its numbers arrive as Double, so taskId and lessonId
     * are cast through Double to int.
     */
    private Map<String, Object> taskMap = null;
    private Map<String, Object> paramsMap = null;
    /**
     * Each entry holds a "translation" text and the "taskId" of the task it belongs to; entries 0
     * to 3 feed cards 01 to 04.
     */
    private List<Map<String, Object>> translations = null;     //数据对象



    /**
     * -1 means no card has been tapped yet, and submitAnswer refuses to submit in that state.
     */
    private int selectedTaskId = -1;
    private String selectedTranslation = "";



    /**
     * Starts at 1 and gains one per timer tick, so after 5 ticks it reads 6.
     */
    private int elapsedSeconds = 1;
    Handler timerHandler = new Handler();
    /**
     * Each run adds one second and reposts itself one second later while the count is at most 600;
     * the run that lifts it to 601 stops reposting, so the count never goes above 601.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // 每1秒更新一次
            elapsedSeconds++;
            // 重新执行任务
            if (elapsedSeconds <= 600) {
                timerHandler.postDelayed(this, 1000);
            } else {
                timerHandler.removeCallbacks(timerTask);
            }
        }
    };

    /**
     * 初始化参数
     */
    private void initArguments() {
        //强制类型转换
        this.memoryHost = (StudyPhraseTodayMemory) activity;

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The arguments must carry a "paramsMap" entry that itself holds "learningTasks";
            // without it paramsMap is null and the next line throws.
            this.paramsMap = (Map<String, Object>) arguments.getSerializable("paramsMap");
            this.taskMap = (Map<String, Object>) paramsMap.get("learningTasks");
            // Every new view starts with 0 here, so a value of 1 can only come from a wrong
            // submission in this view.
            paramsMap.put(IS_FIRST_TRANSLANT_KEY, 0);
        }
    }


    /**
     * 重置选项颜色
     */
    private void resetOptionColors() {
        // All four cards are returned to grey with black text before one is highlighted, so at
        // most one card shows green at a time.
        card01.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        code01.setTextColor(context.getResources().getColor(R.color.text_black));
        name01.setTextColor(context.getResources().getColor(R.color.text_black));

        card02.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        code02.setTextColor(context.getResources().getColor(R.color.text_black));
        name02.setTextColor(context.getResources().getColor(R.color.text_black));

        card03.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        code03.setTextColor(context.getResources().getColor(R.color.text_black));
        name03.setTextColor(context.getResources().getColor(R.color.text_black));

        card04.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        code04.setTextColor(context.getResources().getColor(R.color.text_black));
        name04.setTextColor(context.getResources().getColor(R.color.text_black));
    }


    /**
     * 绑定View
     */
    private void bindViews() {

        loadLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // After an error or empty result the retry action simply repeats the translation request.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int id) {
                loadTranslations();
            }
        });

        playerIcon = this.rootView.findViewById(R.id.studyPlayer);
        translateGroup = this.rootView.findViewById(R.id.studyTranslateGp);

        card01 = rootView.findViewById(R.id.question01);
        code01 = rootView.findViewById(R.id.question01Code);
        name01 = rootView.findViewById(R.id.question01Name);

        card02 = rootView.findViewById(R.id.question02);
        code02 = rootView.findViewById(R.id.question02Code);
        name02 = rootView.findViewById(R.id.question02Name);

        card03 = rootView.findViewById(R.id.question03);
        code03 = rootView.findViewById(R.id.question03Code);
        name03 = rootView.findViewById(R.id.question03Name);

        card04 = rootView.findViewById(R.id.question04);
        code04 = rootView.findViewById(R.id.question04Code);
        name04 = rootView.findViewById(R.id.question04Name);

        submitButton = this.rootView.findViewById(R.id.submit);

        playerIcon.setOnClickListener(this);
        card01.setOnClickListener(this);
        card02.setOnClickListener(this);
        card03.setOnClickListener(this);
        card04.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    /**
     * 呈现选项内容
     */
    private void showTranslations(){
        // onSuccess only calls this with at least three entries; string concatenation turns a
        // missing "translation" into the text "null".
        name01.setText(translations.get(0).get("translation") + "");
        name02.setText(translations.get(1).get("translation") + "");
        name03.setText(translations.get(2).get("translation") + "");
        // With three options the fourth card is hidden, so it cannot be tapped and
        // translations.get(3) is never read.
        if(translations.size()>=4) {
            card04.setVisibility(View.VISIBLE);
            name04.setText(translations.get(3).get("translation") + "");
        }else{
            card04.setVisibility(View.GONE);
        }

        // Options and the submit button stay hidden until here, so no answer can be submitted
        // before the list has loaded.
        submitButton.setEnabled(true);

        translateGroup.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        loadLayout.setStatus(LoadDataLayout.SUCCESS);
        submitButton.setVisibility(View.VISIBLE);
    }



    /**
     * 正式开始测试
     */
    private void startExam() {
        // With no task, no title, progress, timer or audio is set up.
        if (taskMap != null) {
            //设置TitleBar
            memoryHost.setToolbarTitle("测评考核");
            //显示进度条和选项按钮
            memoryHost.setExamProgress(rootView);
            //启动计时器
            timerHandler.postDelayed(timerTask, 1000);
            //播放音频
            playAudio(taskMap);
        }
    }


    /**
     * 加载翻译选项
     */
    private void loadTranslations() {
        if (taskMap != null) {
            // The Double id becomes an integer string, e.g. 42.0 becomes "42".
            String taskIdStr = "" + (int) ((Double) taskMap.get("taskId")).doubleValue();
            String num = "4";
            String grade = UserSession.getInstance().getStudyPhraseGrade();   //用户选择的学习档位
            // Grade "0" asks for three options; any other grade, including null, asks for four.
            if("0".equals(grade)) num = "3";
            String uri = "studyPhraseShorthand/translateList";

            // Options are hidden while loading so stale choices from an earlier load cannot be
            // tapped.
            loadLayout.setStatus(LoadDataLayout.LOADING);
            translateGroup.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);

            // The request is tagged with this fragment and skips the cache, so every load or retry
            // fetches fresh options.
            com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl(uri)).tag(this)
                    .params("num", num)
                    .params("taskId", taskIdStr)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {

                        @Override
                        public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                            com.orhanobut.logger.Logger.d("失败-->" + response.getException());
                            handleRequestError(loadLayout, response);
                        }

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                            Resp<List<Map<String, Object>>> resp = response.body();
                            String code = resp.getCode();
                            if ("0".equals(code)) {
                                translations = resp.getData();
                                // Fewer than three options, or no data, leaves the options hidden
                                // and shows the empty state, so this step cannot be answered.
                                if (translations != null && translations.size() >= 3) {
                                    showTranslations();
                                } else {
                                    //选项不够，直接跳过
                                    loadLayout.setStatus(LoadDataLayout.EMPTY);
                                }
                            } else {
                                // Any code other than "0" shows the server message and the error
                                // state, from which the retry listener can reload.
                                ToastUtils.showShortToast(context, resp.getMsg());
                                loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    });
        }
    }


    /**
     * 用户作答完毕，交卷评判
     */
    private void submitAnswer() {
        if (taskMap != null) {
            int taskId = (int) ((Double) taskMap.get("taskId")).doubleValue();
            // The selection check comes before any report, so tapping submit with nothing chosen
            // only shows a toast.
            if (selectedTaskId == -1) {
                ToastUtils.showShortToast(context, "请选择该短语的中文翻译！");
                return;
            }
            // Total answer time is the host's stored memory duration plus this step's seconds,
            // e.g. 30 + 12 gives "42".
            String lastElapsedSeconds = (memoryHost.memoryDuration + elapsedSeconds) + "";    //全局总作答时长（包含复习记忆的累加时长）

            // The correct option is the one whose taskId equals the current task's taskId; any
            // other pick is reported with result "0" and marks paramsMap with 1.
            if (taskId != selectedTaskId) {
                paramsMap.put(IS_FIRST_TRANSLANT_KEY, 1);  //选择失败，设置first为1
                //选错直接提交答案交卷
                memoryHost.saveTaskReport(taskMap, null, null, null, lastElapsedSeconds, "0", selectedTranslation.trim());

            } else {
                //选对直接提交答案交卷
                memoryHost.saveTaskReport(taskMap, null, null, null, lastElapsedSeconds, "1", selectedTranslation.trim());
            }
            // The trimmed chosen text travels with paramsMap to the spell step whether the answer
            // was right or wrong.
            paramsMap.put(TRANSLANT_SELECT_KEY, selectedTranslation.trim());
            memoryHost.switchStep(StudyPhraseTodayMemory.STEP_SPELL, paramsMap);      //切换到下一步骤
        }
    }


    /**
     * 播放对应音频
     */
    private void playAudio(Map<String, Object> dataMap) {
        String enAudio = dataMap.get("enAudio") + "";    //音频文件名
        if (!TextUtils2.isBlank(enAudio)) {

            // lessonId and the audio file name locate the file through AudioPlayer; a blank path
            // shows a toast and plays nothing.
            String lessonId = "" + (int) ((Double) dataMap.get("lessonId")).doubleValue();
            String audioPath = AudioPlayer.getInstance().getAudioPath(lessonId, 3, enAudio);
            if (TextUtils2.isBlank(audioPath)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }

            String audioCode = dataMap.get("audioCode") + "";
            String playSpeedStr = UserSession.getInstance().getListenSpeed();    //播放配速
            // Speed defaults to 1.0 when the session has no setting; a stored value must parse as
            // a float.
            float playSpeed = 1.0f;
            if (!TextUtils2.isBlank(playSpeedStr)) {
                playSpeed = Float.parseFloat(playSpeedStr);
            }
            AudioPlayer.getInstance().play(audioPath, enAudio, audioCode, playSpeed);
            // Error and stop both swap the animated icon back to the static play image.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {

                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playerIcon.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playerIcon.setImageResource(R.mipmap.playbtn_02);
                }
            });

            // The icon switches to the animation drawable, which is started only after play has
            // been requested.
            playerIcon.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable) playerIcon.getDrawable()).start();
        }
    }


    @Override
    public void onClick(View v) {
        // Cards 01 to 04 map to translations indexes 0 to 3; the player and submit ids replay
        // audio and submit.
        switch (v.getId()) {
            case R.id.question01:
                resetOptionColors();
                card01.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                code01.setTextColor(context.getResources().getColor(R.color.white));
                name01.setTextColor(context.getResources().getColor(R.color.white));
                // The chosen option's taskId and its displayed text are kept for submitAnswer to
                // compare and report.
                selectedTaskId = (int) ((Double) translations.get(0).get("taskId")).doubleValue();
                selectedTranslation = name01.getText().toString();
                break;
            case R.id.question02:
                resetOptionColors();
                card02.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                code02.setTextColor(context.getResources().getColor(R.color.white));
                name02.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int) ((Double) translations.get(1).get("taskId")).doubleValue();
                selectedTranslation = name02.getText().toString();
                break;
            case R.id.question03:
                resetOptionColors();
                card03.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                code03.setTextColor(context.getResources().getColor(R.color.white));
                name03.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int) ((Double) translations.get(2).get("taskId")).doubleValue();
                selectedTranslation = name03.getText().toString();
                break;
            case R.id.question04:
                resetOptionColors();
                card04.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                code04.setTextColor(context.getResources().getColor(R.color.white));
                name04.setTextColor(context.getResources().getColor(R.color.white));
                // Reachable only when four options loaded, since card04 is hidden otherwise.
                selectedTaskId = (int) ((Double) translations.get(3).get("taskId")).doubleValue();
                selectedTranslation = name04.getText().toString();
                break;
            case R.id.studyPlayer:
                //播放音频，并开启动画
                playAudio(this.taskMap);
                break;
            case R.id.submit:
                //判断答案对错，并提交答题记录
                submitAnswer();
                break;
            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without a parent, so the container's layout parameters are not
        // applied to the root.
        this.rootView = inflater.inflate(R.layout.study_phrase_today_memory_translate_v4, null);

        // initArguments must come first because the later calls read memoryHost and taskMap;
        // bindViews must precede startExam and loadTranslations, which use the bound views.
        this.initArguments();
        this.bindViews();
        this.startExam();
        this.loadTranslations();

        return this.rootView;
    }


    /**
     * The step's seconds are added to both the study and memory totals, the shared player is
     * released and the timer stops, so the counter no longer grows once the view is gone.
     */
    @Override
    public void onDestroyView() {
        //累计学习时长
        memoryHost.addStudyDuration(elapsedSeconds);
        //累计记忆时长
        memoryHost.addMemoryDuration(elapsedSeconds);
        //停止并释放播放器
        AudioPlayer.getInstance().release();
        //停止记录时长
        if (timerHandler != null) timerHandler.removeCallbacks(timerTask);
        super.onDestroyView();
    }
}
