/*
 * Shows one sentence card in the memory-screening step. It reads the current task from the hosting
 * StudySentenceTestMemory, shows the sentence and its memory strength, plays its audio and starts
 * two one-second Handler loops. One loop counts down a ten-second window on screen. The other
 * counts the seconds the card is shown, which onDestroyView adds to the host's learn and test
 * time. Each answer button writes a mark type into the shared params map and calls the host's
 * switchStep, so the host decides which screen comes next.
 */
package cn.garvevel.phone.page.study_v4.sentence.test.card;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

public class StudySentenceMemoryCardFragment extends BaseFragment implements View.OnClickListener {

    private StudySentenceTestMemory parentActivity;
    /**
     * Map passed in by the host under "paramsMap"; this card writes its markType into it and hands
     * the same map back to switchStep.
     */
    private Map<String, Object> params;

    /**
     * Mark types stored under MARK_TYPE_KEY: this card writes NONE when it is created and
     * REMEMBER, IMPRESSION or NEVER when a button is pressed; VIEWED is not written here.
     */
    public static final int MARK_NONE = 0;
    public static final int MARK_VIEWED = 1;
    public static final int MARK_REMEMBER = 2;
    public static final int MARK_IMPRESSION = 3;
    public static final int MARK_NEVER = 4;
    public static final String MARK_TYPE_KEY = "markType";
    private Map<String, Object> task = null;

    private View rootView;
    private ProgressBar strengthBar;
    private TextView strengthText;
    private TextView nameView;
    private ImageView playButton;
    private Button rememberButton;
    private Button impressionButton;
    private Button neverButton;
    private TextView countDownView;
    private TextView countDownMsgView;

    private void readArguments() {
        // The cast requires the host to be StudySentenceTestMemory, and currentTask must already
        // be set; switchStep sets it before it commits this fragment.
        parentActivity = (StudySentenceTestMemory) activity;
        task = parentActivity.currentTask;
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            params = (Map<String, Object>) bundle.getSerializable("paramsMap");
            // Resets the mark because the map can be reused: after "remember", the same map that
            // held MARK_REMEMBER is passed to the next card and starts again at MARK_NONE.
            params.put(MARK_TYPE_KEY, MARK_NONE);
        }
    }

    private void bindViews() {
        strengthBar = (ProgressBar) rootView.findViewById(R.id.studyDegreeProgress);
        strengthText = (TextView) rootView.findViewById(R.id.studyDegree);
        nameView = (TextView) rootView.findViewById(R.id.sname);
        playButton = (ImageView) rootView.findViewById(R.id.studyPlayer);
        rememberButton = (Button) rootView.findViewById(R.id.studyRemember);
        impressionButton = (Button) rootView.findViewById(R.id.studyImpression);
        neverButton = (Button) rootView.findViewById(R.id.studyNever);
        countDownView = (TextView) rootView.findViewById(R.id.studyCountDown);
        countDownMsgView = (TextView) rootView.findViewById(R.id.studyCountdownMsg);
        playButton.setOnClickListener(this);
        rememberButton.setOnClickListener(this);
        impressionButton.setOnClickListener(this);
        neverButton.setOnClickListener(this);
    }

    private void initCardContent() {
        //学习进度信息
        if (task != null) {
            parentActivity.setToolbarTitle("记忆筛选");
            parentActivity.setStudyProgress(rootView);
            TextUtil.adjustTextSize(task.get("sname") + "", nameView);
            nameView.setText(task.get("sname") + "");
            // The cast only works if memoryStrength is stored as a Double; it is unboxed and
            // truncated, so 72.0 gives a bar value of 72.
            strengthBar.setProgress((int) (double)task.get("memoryStrength"));
            // The raw value is concatenated, so 72.0 is shown as "72.0%".
            strengthText.setText(task.get("memoryStrength") + "%");
            //倒计时开启
            countDownHandler.postDelayed(countDownRunnable, 1000);
            timerHandler.postDelayed(timerRunnable, 1000);
            playAudio(task);
        }
    }

    private void playAudio(Map<String,Object> task) {
        if (task == null) return;
        //开始播放音频
        String url = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId
                +"&filePath="+ Uri.encode(String.valueOf(task.get("enAudio")))+"&code="+ Uri.encode(String.valueOf(task.get("audioCode")));
        // The file path and code are URI-encoded so that characters such as & or spaces cannot
        // break the query string.
        AudioPlayer.getInstance().play(url);
        // Puts the static play icon back when playback stops or fails, ending the animation
        // started below.
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onStop() {
                playButton.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onError() {
                ToastUtils.showShortToast(context, "音频文件播放失败!");
                playButton.setImageResource(R.mipmap.playbtn_02);
            }
        });
        playButton.setImageResource(R.drawable.play_anim_btn);
        // The cast requires play_anim_btn to be an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) playButton.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onDestroyView() {
        // elapsedSeconds starts at 1 and stops rising at 601, so each card adds between 1 and 601
        // seconds to both totals.
        parentActivity.addLearnTime(elapsedSeconds);
        parentActivity.addTestTime(elapsedSeconds);
        AudioPlayer.getInstance().release();
        // Removing the callbacks stops both loops from touching this card's views after they are
        // destroyed.
        if (countDownHandler!=null){
            countDownHandler.removeCallbacks(countDownRunnable);//关闭计时
        }
        if (timerHandler!=null){
            timerHandler.removeCallbacks(timerRunnable);//关闭计时
        }
        super.onDestroyView();
    }

    private void markNever() {
        params.put(MARK_TYPE_KEY, MARK_NEVER);
        // "5" is the mark code stored for a sentence the user does not know; it goes into the
        // host's taskReports for this task.
        parentActivity.saveTaskResult(task, "5", null, null, null);
        parentActivity.switchStep(parentActivity.STEP_NEVER, params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.studyPlayer:
                playAudio(task);
                break;
            case R.id.studyRemember:
                // Ignores a rapid repeat tap, so a double tap cannot save a result and move on
                // twice.
                if (FastClickGuard.isFastClick()) return;
                //记住了按钮
                params.put(MARK_TYPE_KEY, MARK_REMEMBER);
                // Stores mark code "2", then asks for STEP_CARD, which loads the next task or ends
                // the card pass.
                parentActivity.saveTaskResult(task, "2", null, null, null);
                parentActivity.switchStep(parentActivity.STEP_CARD, params);
                break;
            case R.id.studyImpression:
                //有印象按钮
                if (FastClickGuard.isFastClick()) return;
                params.put(MARK_TYPE_KEY, MARK_IMPRESSION);
                // Nothing is saved here; the judge step gets the mark through params.
                parentActivity.switchStep(parentActivity.STEP_IMPRESSION, params);
                break;
            case R.id.studyNever:
                //没印象
                if (FastClickGuard.isFastClick()) return;
                markNever();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_sentence_test_memory_card_v4, null);
        // Order matters: initCardContent needs both the task from readArguments and the views from
        // bindViews.
        readArguments();
        bindViews();
        //初始化卡片信息
        initCardContent();
        return rootView;
    }

    //滞留时间
    private int countDownSeconds = 10;//筛选题目滞留倒计时
    private int elapsedSeconds = 1;//已学习的时长

    Handler countDownHandler = new Handler();
    Runnable countDownRunnable=new Runnable() {
        @Override
        public void run() {
            // Trace: it starts at 10, so the first tick shows "9s" and the tenth shows "0s". The
            // eleventh tick reaches -1, hides the counter and shows the timeout message. No answer
            // is chosen on timeout.
            countDownSeconds--;
            if (countDownSeconds >=0){
                countDownHandler.postDelayed(this,1000);//一秒后调用
                countDownView.setText(countDownSeconds +"s");
            }else {
                countDownHandler.removeCallbacks(this);//关闭计时
                countDownView.setVisibility(View.GONE);
                countDownMsgView.setText("超时了，下次快点选择哦!");
            }
        }
    };

    //记录总设备时间
    Handler timerHandler = new Handler();
    Runnable timerRunnable=new Runnable() {
        @Override
        public void run() {
            //判断是否超时十分钟
            elapsedSeconds++;
            // elapsedSeconds goes up by one each second and stops after the tick that takes it
            // from 600 to 601.
            if (elapsedSeconds <=600){
                timerHandler.postDelayed(this,1000);//一秒后调用
            }else {
                timerHandler.removeCallbacks(this);//关闭计时
            }
        }
    };
}
