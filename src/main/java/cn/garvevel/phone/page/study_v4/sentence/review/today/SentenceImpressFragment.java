/*
 * Shows the activity's current sentence task, plays its audio and shows its memory strength, then
 * asks the learner whether they remembered it. onCreateView runs initData, initView and
 * bindStudyPresent in that order, because binding needs both the task map and the views. The
 * params map from the arguments is marked unset on entry, then set to right or wrong in onClick
 * before the activity moves on to the learn or test stage. A one-second handler tick counts time
 * on screen, which onDestroyView reports to the activity.
 */
package cn.garvevel.phone.page.study_v4.sentence.review.today;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import session.UserSession;
import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

public class SentenceImpressFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private StudySentenceTodayMemory memory;
    private Map<String, Object> data = null; //数据
    private Map<String, Object> params = null;

    private TextView sname;
    private TextView translation;
    private ImageView studyPlayer;
    private ProgressBar studyDegreeProgress;
    private TextView studyDegree;
    private Button studyRight;
    private Button studyWrong;

    //总用时
    private int studyTime = 1;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            studyTime++;
            if (studyTime <= 600) {
                handler.postDelayed(this, 1000); //每秒执行一次runnable.
            } else {
                handler.removeCallbacks(runnable);
            }
        }
    };

    private void initData() {
        memory = (StudySentenceTodayMemory) activity;
        data = memory.currentTask;
        //数据
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments must carry "paramsMap". This map receives the judgement result and is
            // handed to showStage, so the next stage reads what this screen wrote.
            params = (Map<String, Object>) bundle.getSerializable("paramsMap");
            // Starting at RESULT_UNSET lets a reader of the map tell that neither button has been
            // pressed yet.
            params.put(KEY_IMPRESS_RESULT, RESULT_UNSET);
        }
    }

    private void initView() {
        sname = (TextView) view.findViewById(R.id.sname);
        studyPlayer = (ImageView) view.findViewById(R.id.studyPlayer);
        translation = (TextView) view.findViewById(R.id.translation);
        //记忆强度
        studyDegreeProgress = (ProgressBar) view.findViewById(R.id.studyDegreeProgress);
        studyDegree = (TextView) view.findViewById(R.id.studyDegree);
        //正确错误
        studyRight = (Button) view.findViewById(R.id.studyRight);
        studyWrong = (Button) view.findViewById(R.id.studyWrong);
        //添加事件
        studyPlayer.setOnClickListener(this);
        studyRight.setOnClickListener(this);
        studyWrong.setOnClickListener(this);
    }

    private void bindStudyPresent() {
        if (data != null) {
            memory.setTitleText("记忆判断");
            memory.setStudyProgress(view);
            TextUtil.adjustTextSize("" + data.get("sname"), sname);
            TextUtil.adjustTextSize("" + data.get("sname"), translation);
            sname.setText("" + data.get("sname"));
            translation.setText("" + data.get("translation"));
            //记忆强度
            studyDegreeProgress.setProgress((int) (double) (Double) data.get("memoryStrength"));
            studyDegree.setText(data.get("memoryStrength") + "%");
            //开始记录时间
            handler.postDelayed(runnable, 1000);
            //自动播放声音
            playEnVoice(data);
        }
    }

    //播放句子声音
    private void playEnVoice(Map<String, Object> data) {
        String audioName = "" + data.get("enAudio");
        if (!TextUtils2.isBlank(audioName)) {
            // lessonId also arrives as a Double. Casting it to int first turns 12.0 into "12"
            // instead of the "12.0" that plain concatenation would give.
            String lessonId = "" + (int) ((double) (Double) data.get("lessonId"));
            String filePath = AudioPlayer.getInstance().getAudioPath(lessonId, 1, audioName);
            if (TextUtils2.isBlank(filePath)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }
            String wordCode = "" + data.get("audioCode");
            //设置数据源
            String listenSpeed = UserSession.getInstance().getListenSpeed();
            // An empty speed setting means normal speed 1. Otherwise the stored text is parsed, so
            // "1.25" gives 1.25f, and non-numeric text throws NumberFormatException.
            float speedFloat = TextUtils2.isBlank(listenSpeed) ? 1 : Float.parseFloat(listenSpeed);
            AudioPlayer.getInstance().play(filePath, audioName, wordCode, speedFloat);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    studyPlayer.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    studyPlayer.setImageResource(R.mipmap.playbtn_02);
                }
            });

            studyPlayer.setImageResource(R.drawable.play_anim_btn);

            AnimationDrawable animationDrawable = (AnimationDrawable) studyPlayer.getDrawable();
            animationDrawable.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyPlayer:
                playEnVoice(data);
                return;
            case R.id.studyRight: //记对了
                // The result goes into params before showStage so the next stage receives it.
                // "Right" leads to the learn stage and "wrong" to the test stage, each after
                // saveTaskResult records code "3" or "4" for this task.
                params.put(KEY_IMPRESS_RESULT, RESULT_RIGHT);
                //反馈结果
                memory.saveTaskResult(data, "3", null, null, null);
                memory.showStage(StudySentenceTodayMemory.STAGE_SENTENCE_LEARN, params);
                return;
            case R.id.studyWrong: //记错了
                params.put(KEY_IMPRESS_RESULT, RESULT_WRONG);
                //反馈结果
                memory.saveTaskResult(data, "4", null, null, null);
                memory.showStage(StudySentenceTodayMemory.STAGE_SENTENCE_TEST, params);
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.study_sentence_today_memory_impress_v4, null);
        initData();
        initView();
        bindStudyPresent();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The same count is added both as study time and as memory duration. The callbacks are
        // removed afterwards so no tick keeps running once the view is gone.
        memory.addStudyTime(studyTime);
        memory.addMemoryDuration(studyTime);
        AudioPlayer.getInstance().stop();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroyView();
    }

    public static final String KEY_IMPRESS_RESULT = "impressResult"; //记忆结果，数据格式参考下面的 RESULT_*

    public static final int RESULT_UNSET = -1;
    public static final int RESULT_RIGHT = 0;//记对了
    public static final int RESULT_WRONG = 1;//记错了
}
