/*
 * Shows one phrase with its translation and memory strength, plays its audio and asks the learner
 * whether they remembered it correctly. onCreateView runs initData, initViews and showContent in
 * that order, because showContent needs both the task map taken from the host activity and the
 * bound views. A tap on right or wrong writes the answer into the shared params map, records a
 * mark code on the host and switches step: right goes to the memory card step and wrong goes to
 * the test card step. A one-second Handler timer counts the seconds spent on the page, and
 * onDestroyView adds that count to the host's elapsed and total durations.
 */
package cn.garvevel.phone.page.study_v4.phrase.test.card;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

/**
 * 记忆判断（记对／记错）
 */
public class PhraseImpressFragment extends BaseFragment implements OnClickListener {

    /**
     * 定义测试结果的常量
     */
    public final static String IMPRESS_RESULT_KEY = "impressResult";
    /**
     * RESULT_NONE is written into params when the fragment is created, so params holds a value
     * under IMPRESS_RESULT_KEY before either button is pressed; RESULT_RIGHT and RESULT_WRONG
     * replace it on a tap.
     */
    public final static int RESULT_NONE = -1;
    public final static int RESULT_RIGHT = 0;
    public final static int RESULT_WRONG = 1;

    private View rootView;
    private StudyPhraseTestMemory testActivity;
    private TextView wordView, translationView;
    private ImageView playButton;

    private TextView degreeView;
    private ProgressBar progressBar;
    private Button wrongButton, rightButton;

    private Map<String, Object> taskData = null;  //记忆题资料数据
    private Map<String, Object> params = null;

    /**
     * Starts at 1, not 0, and timerTask adds one each second. The task stops re-posting once the
     * value passes 600, so the count tops out at 601.
     */
    private int studySeconds = 1;           //定义计时器的总时长 单位：秒钟
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * timerTask runs on that thread.
     */
    Handler handler = new Handler();

    /**
     * Re-posts itself every 1000 ms, which makes it a self-repeating one-second tick until the 600
     * limit is passed or onDestroyView removes it.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            studySeconds++;
            if (studySeconds <= 10 * 60) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(timerTask);   //删除计时器
            }
        }
    };

    /**
     * 初始化数据
     */
    private void initData() {
        // The cast requires the host activity to be StudyPhraseTestMemory; any other host throws
        // ClassCastException here.
        testActivity = (StudyPhraseTestMemory) activity;

        // currentTask is read once when the view is created; if it is null, showContent does
        // nothing and the page stays empty.
        taskData = testActivity.currentTask;

        Bundle bundle = getArguments();
        if (bundle != null) {

            // The arguments must carry "paramsMap", because onClick writes into params without a
            // null check.
            params = (Map<String, Object>) bundle.getSerializable("paramsMap");
            params.put(IMPRESS_RESULT_KEY, RESULT_NONE);                                //初始化一个默认值
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        wordView = (TextView) rootView.findViewById(R.id.pname);
        playButton = (ImageView) rootView.findViewById(R.id.studyPlayer);
        translationView = (TextView) rootView.findViewById(R.id.translation);
        progressBar = (ProgressBar) rootView.findViewById(R.id.studyDegreeProgress);
        degreeView = (TextView) rootView.findViewById(R.id.studyDegree);
        rightButton = (Button) rootView.findViewById(R.id.studyRight);
        wrongButton = (Button) rootView.findViewById(R.id.studyWrong);

        playButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        wrongButton.setOnClickListener(this);
    }

    /**
     * 加载内容
     */
    private void showContent() {
        if (taskData != null) {
            testActivity.setToolbarTitle("记忆判断");

            //开启记忆进度
            testActivity.setStudyProgress(rootView);

            wordView.setText("" + taskData.get("pname"));
            translationView.setText("" + taskData.get("translation"));
            // memoryStrength must be stored as a Double for this unboxing cast. For example, 72.5
            // sets the progress bar to 72, while the text below shows "72.5%".
            progressBar.setProgress((int)(((double)taskData.get("memoryStrength"))));
            degreeView.setText(taskData.get("memoryStrength")+"%");

            //启动定时器
            handler.postDelayed(timerTask, 1000);

            //开始播放发音
            playAudio(taskData);
        }
    }

    /**
     * 播放音频文件
     * @param dataMap
     */
    private void playAudio(Map<String, Object> dataMap) {
        if (dataMap != null) {
            // The URL is built by string concatenation. enAudio and audioCode are URL-encoded, and
            // a missing key becomes the text "null".
            String path = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId + "&filePath="
                    + Uri.encode(String.valueOf(dataMap.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(dataMap.get("audioCode")));
            //传入音频地址，开始播放
            AudioPlayer.getInstance().play(path);

            // The listener puts the static play image back when playback stops or fails, which
            // ends the animation started below.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }
            });

            //开始播放动画
            playButton.setImageResource(R.drawable.play_anim_btn);
            // The cast requires play_anim_btn to be an animation-list drawable; any other drawable
            // type throws ClassCastException.
            AnimationDrawable drawable = (AnimationDrawable) playButton.getDrawable();
            drawable.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.studyPlayer:  //读音按钮
                playAudio(taskData);
                break;

            case R.id.studyRight:
                params.put(IMPRESS_RESULT_KEY, RESULT_RIGHT);
                // The code "3" marks a correct recollection here and "4" marks a wrong one below;
                // the report fragment gives markType 3 and 4 the matching labels.
                testActivity.recordTaskResult(taskData, "3", null, null, null, null, null);
                testActivity.switchFragment(StudyPhraseTestMemory.STEP_MEMORY_CARD, params);
                break;

            case R.id.studyWrong:
                params.put(IMPRESS_RESULT_KEY, RESULT_WRONG);
                testActivity.recordTaskResult(taskData, "4", null, null, null, null, null);
                testActivity.switchFragment(StudyPhraseTestMemory.STEP_TEST_CARD, params);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the layout's root layout parameters are not applied
        // by a container.
        rootView = inflater.inflate(R.layout.study_phrase_test_memory_impress_v4, null);

        initData();
        initViews();
        showContent();

        return rootView;
    }

    @Override
    public void onDestroyView(){
        //累加所有阶段的耗时。
        testActivity.addElapsedTime(studySeconds);
        testActivity.addTotalDuration(studySeconds);

        // Stops the shared AudioPlayer so the phrase audio does not keep playing after the page is
        // gone.
        AudioPlayer.getInstance().stop();

        if (handler != null) {
            // Removing the pending tick stops the timer from counting after the view is destroyed.
            handler.removeCallbacks(timerTask);
        }

        super.onDestroyView();
    }
}
